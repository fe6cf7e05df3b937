/*
 * Stand-in for NoHttp's rest.OnResponseListener (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not
 * served. Called on the main thread by RequestQueue.
 */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
