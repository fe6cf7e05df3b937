/*
 * Callback contract for async network tasks: success, failure and progress reports.
 */
package cn.garretix.navi.occlient.net;

public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFail(Throwable error);

    void onProgress(String message, float progress);
}
