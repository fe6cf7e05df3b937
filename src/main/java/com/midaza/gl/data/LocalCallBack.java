/*
 * Like CallBack, but a success carries both the parsed value and the raw text it was parsed from.
 */
package com.midaza.gl.data;

/**
 * Result of a data request made to be stored locally: the parsed value and the raw response text.
 */
public interface LocalCallBack<T> {
    void onResponse(T t, String raw);

    void onFailure(Exception e);
}
