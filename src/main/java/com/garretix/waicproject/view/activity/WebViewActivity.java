/*
 * Shows a web page whose URL and title come from the launching intent's "url" and "title" extras,
 * under a title bar with a back button. The init overrides give BaseWebViewActivity the WebView
 * setup, the page and chrome clients, the JavaScript interface object and its name, and the
 * long-click listener. onCreate then takes the prepared view from getWebView, adds it to the root
 * layout and loads the URL, and the chrome client's progress callback drives the progress bar.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.weight.web.WebViewInitializer;
import com.garretix.waicproject.view.weight.web.client.JsInterfaceImp;
import com.garretix.waicproject.view.weight.web.client.OnLongClickLisenerImp;
import com.garretix.waicproject.view.weight.web.client.WebChromeClientImpl;
import com.garretix.waicproject.view.weight.web.client.WebViewClientImpl;
import com.garretix.waicproject.view.weight.web.interfaces.WebProgressChangedLinsener;

public class WebViewActivity extends BaseWebViewActivity implements View.OnClickListener {

   private ProgressBar mProgressBar;
   private String mUrl = null;
   private RelativeLayout mRootView;
   private WebView mWebView;

   /**
    * Returned from initJsInterfaceName as the name paired with the JsInterfaceImp object from
    * initJsInterface.
    */
   private final String JS_INTERFACE_NAME = "native";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_web_view);

      mProgressBar = findViewById(R.id.progressbar);
      CustomTitleBarLayout title = findViewById(R.id.title);
      title.getIvLeftIcon().setVisibility(View.VISIBLE);
      title.getIvLeftIcon().setOnClickListener(this);
      title.getTvTitle().setVisibility(View.VISIBLE);

      Intent intent = getIntent();
      // The caller must supply both extras; the URL is loaded unchanged once the view is attached.
      mUrl = intent.getStringExtra("url");
      String titleText = intent.getStringExtra("title");

      title.getTvTitle().setText(titleText);
      mRootView = findViewById(R.id.root_view);
      mWebView = getWebView();
      // The WebView is created in code rather than in the layout, so it is added here to fill the
      // root view in both directions.
      mRootView.addView(mWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

      mWebView.loadUrl(mUrl); //加载url
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Dark status bar font is set up again on each resume, when the base class provides
      // immersionBar.
      if (immersionBar != null)
         immersionBar.statusBarDarkFont(true).init();
   }

   @Override
   protected String initJsInterfaceName() {
      return JS_INTERFACE_NAME;
   }

   @Override
   protected WebView initWebView(WebView webView) {
      //初始化本地配置
      return new WebViewInitializer().createWebView(webView);
   }

   @Override
   protected WebChromeClient initWebChromeClient() {
      //根据加载进度更新进度条
      return new WebChromeClientImpl()
              .setProgressChanged(new WebProgressChangedLinsener() {
                 @Override
                 public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden; any lower value shows it again if hidden and sets
                    // it, e.g. a later page load reporting 10 brings the bar back at 10.
                    if (newProgress == 100) {
                       //加载完毕进度条消失
                       mProgressBar.setVisibility(View.GONE);
                    } else {
                       if (mProgressBar.getVisibility() == View.GONE) {
                          //显示进度条
                          mProgressBar.setVisibility(View.VISIBLE);
                       }
                       mProgressBar.setProgress(newProgress);
                    }
                 }
              })
              ;
   }

   @Override
   protected WebViewClient initWebViewClient() {
      return new WebViewClientImpl(null);
   }

   @Override
   protected Object initJsInterface() {
      //与js交互的类对象
      return new JsInterfaceImp(this);
   }

   @Override
   protected View.OnLongClickListener initOnLongClickLisener() {
      return new OnLongClickLisenerImp();
   }


   @Override
   protected void onDestroy() {
      super.onDestroy();
   }


   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.m_iv_left_icon:
            finish();
            break;
      }
   }
}
