/*
 * Replaces a page's JavaScript alert() with a native AlertDialog built on the given context, so
 * that context must be able to show dialogs.
 */
package com.lanvavio.android.baselib.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * @Description： WebChromeClient類，用於處理js對話框
 */
public class XWebChromeClient extends WebChromeClient {

	static final String TAG = XWebChromeClient.class.getSimpleName();
	private Context mContext;
	private WebView mWebView;

	public XWebChromeClient(Context c, WebView w) {
		mContext = c;
		mWebView = w;
	}

	/**
	 * Returning true tells the WebView the alert is handled here; both the button and cancelling
	 * the dialog call result.cancel(), which releases the waiting script.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

		new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setTitle("溫馨提示")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.setNegativeButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).show();

		return true;
	}

}
