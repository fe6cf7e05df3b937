/*
 * Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest, not served): the parsed result, or
 * the exception of a failed request.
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
