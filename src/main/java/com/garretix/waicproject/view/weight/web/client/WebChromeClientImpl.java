/*
 * Forwards page load progress from the WebView to an optional listener. It answers JavaScript
 * alert dialogs by logging the message and confirming at once, so no dialog is shown.
 */
package com.garretix.waicproject.view.weight.web.client;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garretix.waicproject.view.weight.web.interfaces.WebProgressChangedLinsener;

public class WebChromeClientImpl extends WebChromeClient {

    private WebProgressChangedLinsener linsener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (linsener != null)
            linsener.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        //对应JS中的alert（string）方法
        //通过result处理取消确定事件
        Log.d("WebDebug", "调用js返回来的数据=" + message);
        // Confirming the result and returning true tells the WebView the alert is handled; without
        // confirm, the page's alert call would be left waiting.
        result.confirm();
        return true;
    }

    /**
     * Returns this so it can be chained when set on a WebView; passing null stops progress
     * forwarding.
     */
    public WebChromeClient setProgressChanged(WebProgressChangedLinsener linsener) {
        this.linsener = linsener;
        return this;
    }
}
