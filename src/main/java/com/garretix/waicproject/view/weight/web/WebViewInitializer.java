/*
 * Applies the settings to a WebView the caller already owns: JavaScript, DOM storage, a wide
 * viewport with overview zoom, and no horizontal scrollbar.
 */
package com.garretix.waicproject.view.weight.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's local WebView settings: JavaScript on (the page talks to the "native" bridge), DOM
 * storage, pages fitted to the screen.
 */
public class WebViewInitializer {

    /**
     * Changes the WebView passed in and returns that same instance; no new WebView is created.
     */
    public WebView createWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return webView;
    }
}
