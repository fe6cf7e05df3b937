/*
 * Owns one WebView and lets subclasses configure it through the abstract init hooks, which
 * initWebView calls from onCreate in a fixed order. Pause and resume are passed on to the WebView,
 * the back key walks its history before leaving the activity, and onDestroy detaches and destroys
 * it. callJs runs script in the page, choosing evaluateJavascript or loadUrl by API level.
 */
package com.garretix.waicproject.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class BaseWebViewActivity extends BaseActivity {
    private WebView mWebView = null;
    /**
     * Set once the WebView is configured and cleared in onDestroy; getWebView returns null while
     * it is false.
     */
    private boolean mIsWebViewAvailable = false;
    private final ReferenceQueue<WebView> WEB_VIEW_QUEUE = new ReferenceQueue<WebView>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run inside onCreate, before any subclass code that follows its super.onCreate
        // call, so they cannot rely on fields set there.
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // On the first call mWebView is null, so the else branch builds and configures it.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        } else {
            // get() is read at once and stored in the field, so the WebView is held strongly from
            // here on.
            mWebView = new WeakReference<WebView>(new WebView(this), WEB_VIEW_QUEUE).get();
            // The hook's return value replaces the field, so it must return a non-null WebView for
            // the calls below.
            mWebView = initWebView(mWebView);
            mWebView.setWebViewClient(initWebViewClient());
            mWebView.setWebChromeClient(initWebChromeClient());
            mWebView.setOnLongClickListener(initOnLongClickLisener());
            mWebView.addJavascriptInterface(initJsInterface(), initJsInterfaceName());
            mIsWebViewAvailable = true;
        }
    }

    /**
     * Throws when no WebView exists and returns null when it is marked unavailable.
     */
    public WebView getWebView() {
        if (mWebView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }
        return mIsWebViewAvailable ? mWebView : null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void callJs(String js) {
        // Does nothing without a WebView; from KITKAT on the result reaches the callback and is
        // logged, while older versions run the script through loadUrl and get no result.
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("yanjin" , "调用js返回来的数据=" + value);
                    }
                });
                Log.d("yanjin" , "evaluateJavascript方式调用js");
            } else {
                mWebView.loadUrl("javascript:" + js);
                Log.d("yanjin" , "loadUrl方式调用js");
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // BaseActivity cleanup runs first; the WebView is then removed from its parent before it
        // is destroyed.
        super.onDestroy();

        mIsWebViewAvailable = false;

        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();

            mWebView.clearView();
            mWebView.removeAllViews();

            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract WebView initWebView(WebView webView);

    protected abstract WebViewClient initWebViewClient();

    protected abstract WebChromeClient initWebChromeClient();

    protected abstract Object initJsInterface();

    protected abstract String initJsInterfaceName();

    protected abstract View.OnLongClickListener initOnLongClickLisener();
}
