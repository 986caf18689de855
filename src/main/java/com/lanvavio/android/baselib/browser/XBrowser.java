package com.lanvavio.android.baselib.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a WebView for the app's pages: JavaScript and DOM storage on, the X clients as defaults.
 */
public class XBrowser {

	private static XBrowser instance;
	private Context mContext;
	private WebView mWebView;

	private XBrowser(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}

	public static XBrowser getInstance(Context context, WebView webView) {
		if (instance == null || instance.mWebView != webView) {
			instance = new XBrowser(context, webView);
		}
		return instance;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public WebView init() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new XWebViewClient(mContext, mWebView));
		mWebView.setWebChromeClient(new XWebChromeClient(mContext, mWebView));
		instance = null;
		return mWebView;
	}
}
