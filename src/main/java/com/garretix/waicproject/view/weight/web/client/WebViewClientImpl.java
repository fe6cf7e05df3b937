/*
 * Controls navigation inside a WebView and reports page start and finish to an optional listener.
 * Each URL the page tries to open goes through options. A listed app scheme is handed to another
 * app with an ACTION_VIEW intent. An http or https URL is loaded into the same WebView, and
 * anything else is swallowed. An exception while launching is printed, and the URL still counts as
 * handled.
 */
package com.garretix.waicproject.view.weight.web.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretix.waicproject.view.weight.web.interfaces.IPageLoadListener;

/**
 * 用于处理Html页面加载显示过程中的回调事件
 */
public class WebViewClientImpl extends WebViewClient {

    private IPageLoadListener mIPageLoadListener;

    public WebViewClientImpl(IPageLoadListener iPageLoadListener) {
        mIPageLoadListener = iPageLoadListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return options(view, url);
    }

    /**
     * 跳转其它应用
     */
    private boolean options(WebView webView, String url){
        boolean result = true;
        // A null URL returns false, so the WebView handles it itself.
        if (url == null) return false;
        try{
            //微信和支付宝支付
            if(url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")
                    || url.startsWith("dianping://") || url.startsWith("baiduboxapp://")){//其他自定义的scheme
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));//打开第三方应用
                // The cast expects the WebView to have been built with an Activity context; a
                // ClassCastException here lands in the catch below.
                Activity currentActivity = (Activity) webView.getContext();
                currentActivity.startActivity(intent);
                result = true;
            }else if (!URLUtil.isJavaScriptUrl(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
                // The URL is loaded explicitly while result stays true, so this call drives the
                // load instead of the WebView's default handling.
                webView.loadUrl(url);
            }else {
                // javascript: URLs and unlisted schemes are blocked: returning true with no action
                // means nothing loads.
                result = true;
            }
        }catch (Exception e){ //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("WebDebug", "页面开始加载");
        if (mIPageLoadListener != null)
            mIPageLoadListener.onLoadStart();
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("WebDebug", "页面加载完成");
        if (mIPageLoadListener != null)
            mIPageLoadListener.onLoadEnd();
    }
}
