/*
 * Stand-in for NoHttp's rest.Request (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not served: a
 * request's url, method and JSON body; the queue sends it.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public class Request<T> {

    final String url;
    final RequestMethod method;
    String jsonBody;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setDefineRequestBodyForJson(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    /** Only string requests are made (NoHttp.createStringRequest), so the body is the result. */
    @SuppressWarnings("unchecked")
    T parse(String body) {
        return (T) body;
    }
}
