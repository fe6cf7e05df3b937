/*
 * Callback contract for background network loads, reporting a success result, a failure cause or
 * progress.
 */
package com.garretix.waicproject.occlient.net;

public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFail(Throwable throwable);

    void onProgress(String what, float percentage);
}
