/*
 * Shows one web page in a WebView under a toolbar whose title follows the page title. onCreate
 * reads the target URL from the launching Intent's "url" extra and sets the layout. initViews then
 * wires the toolbar, clients and settings and loads that URL, so the extra must be read before
 * initViews runs. Links inside the page stay in the same WebView, and both the toolbar arrow and
 * the hardware back key step back through its history before closing. The user agent also carries
 * the app's request headers from HttpUtils.buildHeaders.
 */
package com.lanvavio.android.design591.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.AntsAppCompatActivity;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.StatusBarUtils.StatusBarCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 外链资讯页
 */
public class CommWebViewActivity extends AntsAppCompatActivity {
    private WebView webView;

    private Toolbar toolbar;

    private WebChromeClient chromeClient;

    private WebViewClient webViewClient;

    /**
     * 网页加载的url
     */
    private String url;


    /**
     * Holds the activity as a Context for anonymous callbacks and helper calls.
     */
    private Context context = CommWebViewActivity.this;

    /**
     * [初始化数据]
     */
    private void readIntentUrl() {
        //读取传入URL
        Intent intent = getIntent();
        // Stored for initViews. It stays null if the launcher omitted the extra.
        url = intent.getStringExtra("url");
    }

    /**
     * Back behaviour shared by the toolbar arrow and the back key: step back one page in the
     * WebView history, or finish once there is no history left.
     */
    private void handleBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitleTextColor(Color.parseColor("#666666"));
        toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.svg_to_left);
        toolbar.setNavigationOnClickListener(this::handleBack);

        webView = (WebView) findViewById(R.id.web_webView);



        // Copies each page's title into the toolbar as soon as the WebView reports it.
        chromeClient = new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                toolbar.setTitle(title);
            }
        };
        webView.setWebChromeClient(chromeClient);

        // Loading the request URL here and returning true keeps every navigation inside this
        // WebView instead of handing it to another app.
        webViewClient = new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        HashMap<String, String> headers = HttpUtils.buildHeaders(context);

        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        // Appends the map's toString form, e.g. "{version=..., time=..., User-Agent=...}", after
        // the default agent. The time value is fixed at the moment the view is built.
        settings.setUserAgentString(userAgent + " " + headers.toString());
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport combined with overview mode makes desktop-width pages fit the screen width
        // when they load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.loadUrl(this.url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed on both ACTION_DOWN and ACTION_UP, but only the down event
            // navigates. A single press therefore moves back once, and onBackPressed is never
            // reached through the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Only reachable by paths other than the hardware back key, since dispatchKeyEvent
        // consumes that key.
        super.onBackPressed();
    }

    /**
     * [Activity生命周期]
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, which loads this.url.
        readIntentUrl();

        // The layout must be set before initViews looks up the toolbar and the WebView.
        setContentView(R.layout.web_comm_main);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));

        initViews();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

    }


    @Override
    protected void onDestroy() {
        //回收webView
        webView.removeAllViews();
        // Child views are removed before destroy. The client fields are then cleared so the
        // activity no longer holds the anonymous clients that capture it.
        webView.destroy();
        chromeClient = null;
        webViewClient = null;
        super.onDestroy();
    }


    /**
     * 友盟统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //[umeng]
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //[umeng]
        // Reports this screen to Firebase Analytics each time it comes to the foreground.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"CommWebViewActivity","外部链接");
    }
}
