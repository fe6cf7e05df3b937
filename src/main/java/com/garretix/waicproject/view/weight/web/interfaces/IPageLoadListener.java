/*
 * Callbacks a WebView client fires when a page starts loading and when it finishes.
 */
package com.garretix.waicproject.view.weight.web.interfaces;

/**
 * 用于监听页面加载状态事件
 */
public interface IPageLoadListener {

    void onLoadStart();
    void onLoadEnd();
}
