/*
 * Stand-in for NoHttp's rest.Response (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not served:
 * the parsed result of a request, or the exception that ended it.
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
