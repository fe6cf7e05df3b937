/*
 * Generic over the result type; a failure arrives as an Exception instead of a value.
 */
package com.midaza.gl.data;

/**
 * Result of a data request, delivered on the main thread.
 */
public interface CallBack<T> {
    void onResponse(T t);

    void onFailure(Exception e);
}
