package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garretix.waicproject.view.weight.web.client.JsInterfaceImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job A10: the web page loads in the configured WebView and a JS call reaches the "native" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageLoadsAndJsReachesTheBridge() {
        String url = "https://api.example/app/files/food.html";
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "美食节介绍");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        JsInterfaceImp bridge = (JsInterfaceImp) shadowOf(webView).getJavascriptInterface("native");
        bridge.actionFromJsWithParam("来自页面");
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
    }
}
