/*
 * No-op implementation of every AsyncCallback method, so callers can subclass it and override only
 * the events they care about.
 */
package com.garretix.waicproject.occlient.net;

public class AsyncCallbackImp<T> implements AsyncCallback<T> {
    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onFail(Throwable throwable) {

    }

    @Override
    public void onProgress(String what, float percentage) {

    }
}
