/*
 * Routes links opened in a WebView: tel: goes to the dialer, mailto: to a mail chooser, Play Store
 * detail pages to a market app, newtab: links to the host package's ui.BrowserActivity, and other
 * http(s) links load in the same view. onPageFinished injects script that rewrites anchors marked
 * scheme='newtab' into the newtab: form that shouldOverrideUrlLoading parses. Load errors swap in
 * a bundled 404 page.
 */
package com.lanvavio.android.baselib.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * @Description： WebViewClient類，處理WebView的各種事件。比如url的攔截和跳轉、錯誤頁面等
 */
public class XWebViewClient extends WebViewClient {

	static final String TAG = XWebViewClient.class.getSimpleName();
	private Context mContext;
	private WebView mWebView;

	public XWebViewClient(Context c, WebView w) {
		mContext = c;
		mWebView = w;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean ismarket = false;
		if (url != null) {
			if (url.contains("play.google.com/store/apps/details")) {
				String package_name = url.substring(url.indexOf("id=") + 3);
				if (package_name != null) {
					ismarket = true;
				}
			}
		}

		if (url.startsWith("tel:")) {

			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			mContext.startActivity(intent);
			return true;

		} else if (url.startsWith("mailto:")) {

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{android.net.MailTo.parse(url).getTo()});
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "");
			mContext.startActivity(Intent.createChooser(i, "Send mail..."));
			return true;

		} else if (ismarket) {

			String package_name = url.substring(url.indexOf("id=") + 3);
			String market_url = "market://details?id=" + package_name;
			Logger.initialize(mContext).debug(true).i("", url);

			Uri uri = Uri.parse(market_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If no activity can handle the market URI, control falls through to return false and
			// the WebView loads the Play Store page itself.
			List<ResolveInfo> localList = mContext.getPackageManager().queryIntentActivities(intent, 32);
			if (localList != null && localList.size() > 0) {
				mContext.startActivity(intent);
				return true;
			}

		} else if (url.startsWith("newtab:")) {
			// format: newtab:<link>|#|<url-encoded title>

			String new_url = url.replace("newtab:", "");
			String[] aData = new_url.split("\\|#\\|");
			String title = "";
			if (new_url.indexOf("|#|") != -1 && aData.length == 2) {
				new_url = aData[0];
				title = aData[1];

				try {
					title = URLDecoder.decode(title, "utf-8");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}

			Intent intent = new Intent();
			// The activity is named inside the host app's package, so that app must declare
			// ui.BrowserActivity.
			intent.setClassName(mContext, mContext.getPackageName() + ".ui.BrowserActivity");
			Bundle bundle = new Bundle();
			bundle.putString("url", new_url);
			bundle.putString("title", title);
			bundle.putString("isHideToolBar", "1");
			intent.putExtras(bundle);
			mContext.startActivity(intent);

			return true;
		}

		else if (url.startsWith("http:") || url.startsWith("https:")) {
			// using internal browser
			view.loadUrl(url);
			return true;
		}

		// Returning false lets the WebView handle any other scheme itself.
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// init 404 page
		String url_404 = "file:///android_asset/webapp/404.html".replace("file:///android_asset/", "");
		String html_404 = CommonUtils.getStringFromAssets(mContext, url_404);

		html_404 = html_404.replace("#versionName#", "v" + InfoUtils.getInstance().getVersionName());
		html_404 = html_404.replace("<!--error code-->", errorCode + "");

		// Loads into the view passed to the constructor, not the one given to this callback.
		mWebView.loadDataWithBaseURL("", html_404, "text/html", "utf-8", null);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    
	    super.onPageStarted(view, url, favicon);
	}

	/**
	 * The link rewrite is what produces the newtab: form parsed in shouldOverrideUrlLoading; the
	 * title is appended as written in the title attribute and is URL-decoded there.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		// show version name in the element with id 'versionName'
		view.loadUrl("javascript: var ver = document.getElementById('versionName'); if (ver) {ver.innerHTML = 'v" + InfoUtils.getInstance().getVersionName() + "';}");

		// rewrite links with scheme='newtab' to the newtab: format
		view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i]; var scheme = link.getAttribute('scheme'); var scheme = link.getAttribute('scheme'); var title = link.getAttribute('title'); if (scheme && scheme=='newtab') {var url = 'newtab:'+link.href; link.href = title ? url+'|#|'+title : url;}}}");

		super.onPageFinished(view, url);
	}
}
