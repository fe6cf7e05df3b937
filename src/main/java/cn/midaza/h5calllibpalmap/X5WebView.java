/*
 * A WebView from the X5 SDK that turns on JavaScript and DOM storage in its settings as it is
 * built, whichever constructor is used.
 */
package cn.midaza.h5calllibpalmap;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核的WebView，开启页面脚本，供H5地图与原生互调
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
