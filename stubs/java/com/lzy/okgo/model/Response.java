/* Stand-in for OkGo's com.lzy.okgo.model.Response (see com.lzy.okgo.OkGo). */
package com.lzy.okgo.model;

/**
 * Holds only a body and an exception; OkGo's Response also gives the HTTP code, headers,
 * isSuccessful and the raw call and response.
 */
public final class Response<T> {
    private T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public Throwable getException() {
        return exception;
    }
}
