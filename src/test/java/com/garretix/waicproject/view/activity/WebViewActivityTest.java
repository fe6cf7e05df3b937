/*
 * Opens the web view screen on a module page and checks that it loaded the url with JavaScript
 * enabled. It then fetches the same page itself and replays every bridge call found in the page's
 * script against the object registered as "native". All three bridge methods must be reached, and
 * the last toast must carry the page's text.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garretix.waicproject.AppTestBase;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job A10: the module's web page loads in the configured WebView and its script's calls reach the "native" bridge. */
public class WebViewActivityTest extends AppTestBase {
    /**
     * Matches native.name() and native.name('text'). Group 1 is the method name; group 3 is the
     * argument without its quotes and is null when there is none. For example, native.showLog('x')
     * gives showLog and x.
     */
    private static final Pattern BRIDGE_CALL = Pattern.compile("native\\.(\\w+)\\(('([^']*)')?\\)");

    @Test
    public void pageLoadsAndItsCallsReachTheBridge() throws Exception {
        String url = "https://api.example/app/files/food.html";
        WebViewActivity activity = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "美食节介绍"));
        WebView webView = activity.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // the page as the WebView fetches it; its script's bridge calls made as the WebView makes them
        String page;
        // The page is fetched with the shared HTTP client; try-with-resources closes the response
        // after the body is read.
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            page = r.body().string();
        }
        Object bridge = shadowOf(webView).getJavascriptInterface("native");
        Set<String> called = new HashSet<>();
        // The method name is added after each call runs, and the set merges repeated calls to the
        // same method.
        for (Matcher call = BRIDGE_CALL.matcher(page); call.find(); called.add(call.group(1))) {
            boolean withText = call.group(3) != null;
            // The overload is chosen by whether an argument was matched. getMethod throws if the
            // bridge lacks it, which fails the test.
            Method method = withText ? bridge.getClass().getMethod(call.group(1), String.class)
                    : bridge.getClass().getMethod(call.group(1));
            // A WebView exposes only methods annotated with @JavascriptInterface to script, so a
            // method without it would not be callable from the page.
            assertNotNull(method.getAnnotation(JavascriptInterface.class));
            method.invoke(bridge, withText ? new Object[]{call.group(3)} : new Object[0]);
        }
        assertEquals(Set.of("showLog", "actionFromJs", "actionFromJsWithParam"), called);
        assertEquals("美食广场在B1层", ShadowToast.getTextOfLatestToast());
    }
}
