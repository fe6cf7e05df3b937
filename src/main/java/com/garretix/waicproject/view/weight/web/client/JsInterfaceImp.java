/*
 * Exposes methods that page JavaScript can call through a WebView bridge: one writes a debug log
 * line under the WebDebug tag, and two show short toasts, one with fixed text and one with the
 * text the page passes.
 */
package com.garretix.waicproject.view.weight.web.client;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * 本类用于定义与JS交互接口的事件响应内容
 */
public class JsInterfaceImp {

    private Context mContext;

    public JsInterfaceImp(Context context) {
        // Only the application context is stored, so the bridge does not keep the passed context
        // referenced.
        mContext = context.getApplicationContext();
    }


    /**
     * 此处定义JS的回调接口方法，JS端可直接调用
     *
     * @param msg
     */
    @JavascriptInterface
    public void showLog(String msg) {
        Log.d("WebDebug", msg);
    }

    @JavascriptInterface
    public void actionFromJs() {
        Toast.makeText(mContext, "actionFromJs", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void actionFromJsWithParam(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


}
