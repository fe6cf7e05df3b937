/*
 * Request builders shared by the data-source classes. GET requests accept cached responses up to
 * twelve hours old, even when stale, and POST requests up to five minutes. createJsonBody wraps a
 * string as an application/json body.
 */
package com.midaza.gl.data.impl;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class Utils {

    static Request buildGetRequest(String url) {
        CacheControl.Builder builder = new CacheControl.Builder();
        builder.maxAge(12, TimeUnit.HOURS)
                .maxStale(12, TimeUnit.HOURS);
        CacheControl cacheControl = builder.build();
        return new Request.Builder().get().url(url).cacheControl(cacheControl).build();
    }

    static Request buildPostRequest(String url, RequestBody requestBody) {
        CacheControl.Builder builder = new CacheControl.Builder();
        builder.maxAge(5, TimeUnit.MINUTES)
                .maxStale(5, TimeUnit.MINUTES);
        CacheControl cacheControl = builder.build();
        return new Request.Builder().post(requestBody).url(url).cacheControl(cacheControl).build();
    }

    static RequestBody createJsonBody(String body) {
        // The string is sent unchanged under the JSON media type, so the caller must supply valid
        // JSON, as searchPoi does by quoting its values.
        return RequestBody.create(MediaType.parse("application/json"), body);
    }
}
