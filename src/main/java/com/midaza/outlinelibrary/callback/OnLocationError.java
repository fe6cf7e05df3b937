/*
 * Single-method callback that receives the location error as a message string.
 */
package com.midaza.outlinelibrary.callback;

/**
 * 定位error回调参数
 */

public interface OnLocationError {
    void locationError(String msg);
}
