/*
 * Stand-in for NoHttp's Request (com.yanzhenjie.nohttp.rest, not served): url, method and a JSON
 * body; parse turns the response body into the request's result type.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    String jsonBody;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setDefineRequestBodyForJson(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    protected abstract T parse(byte[] body);
}
