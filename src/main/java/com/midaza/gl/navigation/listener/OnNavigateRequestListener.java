/*
 * Callback for a navigation request: it reports success, or failure with a NavigateException that
 * carries the failure code.
 */
package com.midaza.gl.navigation.listener;

import com.midaza.gl.navigation.exception.NavigateException;

/**
 * 导航请求监听
 */
public interface OnNavigateRequestListener {

    //请求成功
    void onRequestSucceed();

    //请求失败
    void onRequestFailed(NavigateException exception);

    void onRequestPassSucceed();

}
