/*
 * Callback that receives a WebView's loading progress each time it changes.
 */
package com.garretix.waicproject.view.weight.web.interfaces;

import android.webkit.WebView;

public interface WebProgressChangedLinsener {
    /**
     * 页面加载进度
     */
    void onProgressChanged(WebView view, int newProgress);
}
