/*
 * Shows a web page in a WebView, taking its URL, title and display switches from string extras on
 * the starting Intent. onCreate first calls initViews, which wires the header, toolbar, favourite,
 * merchant and free-post buttons and installs the WebView clients. onCreate then reads the extras,
 * hides or shows layouts, and loads the page. If an http(s) URL is requested with no network, a
 * bundled offline page is loaded instead. Each finished page refreshes the forward and back icons,
 * hides the loading layout, and may reveal the bottom bar with its share button. The favourite
 * button posts through AddFavTask, whose reply swaps the favourite icon.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.browser.XBrowser;
import com.lanvavio.android.baselib.browser.XWebChromeClient;
import com.lanvavio.android.baselib.browser.XWebViewClient;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.browser.JavaScriptinterface;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The gesture listener interface is implemented, but every callback below returns false or does
 * nothing, so no gesture is consumed here.
 */
public class BrowserActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	static final String TAG = "BrowserActivity";

	private ImageButton headLeftBtn;
	protected WebView mWebView;
	public String url = null;
	public String title = null;
	/**
	 * The display switches hold the strings read from the extras and are only ever compared with
	 * "1" or "0".
	 */
	public String isHideActionBar;
	public String isHideToolBar;
	public String isHideBottomLayout;
	public String isConfirmBack;
	public String isShowFreeDesign;
	private TextView headTitleText;
	int mWebViewHeight;
	int mWebViewWidth;
	private BaseDesignApplication mApp;
	private Context mContext;
	private LinearLayout bodyLoadingLayout;

	private ImageButton webviewForwardBtn;
	private ImageButton webviewBackBtn;
	private ImageButton webviewFreshBtn;

	private TextView bottomRightbtn;
	/**
	 * active and hasCollect are read from the extras in both initViews and onCreate, because
	 * initViews runs first and already needs them for the favourite icon and the merchant button.
	 */
	private String active;
	private String hasCollect;
	private String companyId;

	private TextView favorTv;
	private TextView shareTv;
	private String knowledgeId;

	/**
	 * onActivityResult matches this code before it calls the page's login callback.
	 */
	protected static final int REQUEST_CODE = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This keeps the screen awake for as long as the activity's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.design_activity_browser);
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		// headTitleText, bodyLoadingLayout and mWebView are created in here and used later in this
		// method, so initViews must run before the extras are applied.
		initViews();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
			// When a key is missing, the defaults are: action bar and toolbar shown ("0"), bottom
			// layout hidden ("1"), free-post button hidden ("0"), and the ids set to "0".
			isHideActionBar = bundle.containsKey("isHideActionBar") ? bundle
					.getString("isHideActionBar") : "0";
			isHideToolBar = bundle.containsKey("isHideToolBar") ? bundle
					.getString("isHideToolBar") : "0";
			isHideBottomLayout = bundle.containsKey("isHideBottomLayout") ? bundle
					.getString("isHideBottomLayout") : "1";
			isShowFreeDesign = bundle.containsKey("isShowFreeDesign") ? bundle
					.getString("isShowFreeDesign") : "0";
			knowledgeId = bundle.containsKey("knowledgeId") ? bundle
					.getString("knowledgeId") : "0";
			// / 增加商家传值
			companyId = bundle.containsKey("companyId") ? bundle
					.getString("companyId") : "0";
			hasCollect = bundle.containsKey("has_collect") ? bundle
					.getString("has_collect") : "0";
			active = bundle.containsKey("active") ? bundle.getString("active")
					: "0";

			if (isHideActionBar.equals("1")) {
				RelativeLayout headLayout = (RelativeLayout) this
						.findViewById(R.id.head_layout);
				headLayout.setVisibility(View.GONE);
			}
			if (isHideToolBar.equals("1")) {
				View mView = (View) this.findViewById(R.id.toolbar_line);
				mView.setVisibility(View.GONE);

				RelativeLayout toolbarLayout = (RelativeLayout) this
						.findViewById(R.id.toolbar_layout);
				toolbarLayout.setVisibility(View.GONE);
			}
			//如果是自由发布就显示自由发布按钮
			if (isShowFreeDesign.equals("1")) {
				LinearLayout linearLayout = (LinearLayout) this
						.findViewById(R.id.free_design_layout);
				linearLayout.setVisibility(View.VISIBLE);
			}

			// The title "fullscreen" is a keyword, not a label: it hides the whole header in the
			// same way that isHideActionBar "1" does.
			if (title != null && !title.equals("")) {
				if (title.equals("fullscreen")) {
					RelativeLayout headLayout = (RelativeLayout) this
							.findViewById(R.id.head_layout);
					headLayout.setVisibility(View.GONE);
				} else {
					headTitleText.setText(title);
				}
			}
		}

		boolean is_http = true;
		if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
			is_http = false;
		}

		// 判斷網絡是否可用
		boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
		// isNetErr is true when a network is connected, so !isNetErr is the offline case. Offline
		// web URLs get the bundled offline page, an immediate hide of the loading layout, and a
		// toast.
		if (is_http) {
			if (!isNetErr) {
				bodyLoadingLayout.setVisibility(View.GONE);
				mWebView.loadUrl("file:///android_asset/webapp/offline.html");
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				mWebView.loadUrl(url);
			}
		} else {
			mWebView.loadUrl(url);
		}
	}

	private void initViews() {
		// 返回上一页:left_btn
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		// The header back button shares goBack with the hardware back key, so both step through
		// WebView history first.
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				goBack();
			}
		});
		// 收藏:bottom_center_btn
		favorTv = (TextView) findViewById(R.id.bottom_center_btn);
		favorTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// The favourite request carries the user's access token, the knowledgeId as
				// fav_id, and the type "10".
				Map<String, String> map = CommonUtils.getPostParams(
						"http://www.decoportal.example/api.php", Urls.DO_USER_FAVOR);
				map.put("access_token", mApp.getUserInfo().getAccessToken());
				map.put("fav_id", knowledgeId);
				map.put("type", "10");
				// The request runs off the UI thread, and AddFavTask.onPostExecute updates favorTv
				// with the result.
				new BrowserActivity.AddFavTask().execute(new Map[] { map });
			}
		});
		// 商家:bottom_right_btn
		bottomRightbtn = (TextView) findViewById(R.id.bottom_right_btn);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			active = bundle.containsKey("active") ? bundle
					.getString("active") : "0";
			hasCollect = bundle.containsKey("has_collect") ? bundle
					.getString("has_collect") : "0";
		}
		// A has_collect of "0" shows the company_fav icon, and any other value shows company_fav2.
		// setBounds is needed because setCompoundDrawables draws with the drawable's existing
		// bounds.
		if (hasCollect.equals("0")) {
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.company_fav);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
					drawableTop.getMinimumHeight());
			favorTv.setCompoundDrawables(drawableTop, null, null, null);
		} else {
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.company_fav2);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
					drawableTop.getMinimumHeight());
			favorTv.setCompoundDrawables(drawableTop, null, null, null);
		}
		// The merchant button is visible only when active is exactly "1".
		if (active.equals("1")) {
			bottomRightbtn.setVisibility(View.VISIBLE);// 显示
		} else {
			bottomRightbtn.setVisibility(View.GONE);// 不显示
		}
		bottomRightbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// companyId is filled in by onCreate after this listener is attached. If it is
				// null or empty when the button is clicked, nothing happens.
				if (companyId != null && !companyId.equals("")) {
					Intent intent = new Intent();
					intent.setClass(BrowserActivity.this,
							CompanyDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("company_id", companyId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 标题栏字段:head_title_text
		headTitleText = (TextView) findViewById(R.id.head_title_text);

		// 网络请求中布局:body_loading_layout
		bodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		// The loading layout stays visible until onPageFinished or the offline branch in onCreate
		// hides it.
		bodyLoadingLayout.setVisibility(View.VISIBLE);

		// 前进:webview_forward_img
		webviewForwardBtn = (ImageButton) findViewById(R.id.webview_forward_img);
		webviewForwardBtn.setOnClickListener(new View.OnClickListener() {
			// 前进
			public void onClick(View paramView) {
				// Forward and back act only when the history allows it. Their icons are updated
				// separately in onPageFinished.
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});

		// 后退:webview_back_img
		webviewBackBtn = (ImageButton) findViewById(R.id.webview_back_img);
		webviewBackBtn.setOnClickListener(new View.OnClickListener() {
			// 后退
			public void onClick(View paramView) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		// 刷新:webview_fresh_img
		webviewFreshBtn = (ImageButton) findViewById(R.id.webview_fresh_img);
		webviewFreshBtn.setOnClickListener(new View.OnClickListener() {
			// 刷新
			public void onClick(View paramView) {
				// Refresh repeats the web-URL test from onCreate. An offline web URL only gets a
				// toast and a hidden loader, with no reload. Every other case shows the loader and
				// reloads the current page.
				boolean is_http = true;
				if (url.indexOf("http://") == -1
						&& url.indexOf("https://") == -1) {
					is_http = false;
				}

				// 判斷網絡是否可用
				boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
				if (is_http && !isNetErr) {
					bodyLoadingLayout.setVisibility(View.GONE);
					Toast.makeText(mApp, R.string.sys_network_error,
							Toast.LENGTH_SHORT).show();
				} else {
					bodyLoadingLayout.setVisibility(View.VISIBLE);
					mWebView.reload();
				}
			}
		});

		// WebView初始化
		mWebView = (WebView) findViewById(R.id.webview);
		// The WebView returned by init replaces the one found in the layout, so every later call
		// goes to the configured instance.
		mWebView = XBrowser.getInstance(mContext, mWebView).init();

		// 加入JavaScript接口
		mWebView.addJavascriptInterface(new JavaScriptinterface(mContext,
				mWebView), "LanvavioJSBridge");

		// WebChromeClient 处理js的alert框等等
		mWebView.setWebChromeClient(new XWebChromeClient(mContext, mWebView) {

		});

		// WebViewClient 处理页面载入状态及新打开的URL可加入页面状态文字提示等等
		mWebView.setWebViewClient(new XWebViewClient(mContext, mWebView) {
			// 处理网络异常
			public void onReceivedError(WebView view, int error_code,
					String description, String url) {
				super.onReceivedError(view, error_code, description, url);
				// Load errors are only logged after the base handling; the page and the loader are
				// left as they are.
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
						.i(TAG, view.toString() + "##" + error_code + "##" + description +
								"##" + url);
			}

			// 处理WEB相关加载完成
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// History changes only after a navigation, so the loader and the forward and back
				// icons are refreshed on every finished page.
				bodyLoadingLayout.setVisibility(View.GONE);

				// 前进按钮
				if (mWebView.canGoForward()) {
					webviewForwardBtn
							.setImageResource(R.drawable.webview_forward_selector);
				} else {
					webviewForwardBtn
							.setImageResource(R.drawable.webview_toolbar_btn_forward_disable);
				}
				// 后退按钮
				if (mWebView.canGoBack()) {
					webviewBackBtn
							.setImageResource(R.drawable.webview_back_selector);
				} else {
					webviewBackBtn
							.setImageResource(R.drawable.webview_toolbar_btn_back_disable);
				}
				// 底部按钮栏目:bottom_layout
				if (isHideBottomLayout.equals("0")) {
					RelativeLayout bottomlayout = (RelativeLayout) findViewById(R.id.bottom_layout);
					bottomlayout.setVisibility(View.VISIBLE);
					shareTv = (TextView) findViewById(R.id.bottom_left_btn); //分享
					shareTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BrowserActivity.this.shareWorks();
						}

					});
				}
			}
		});
		
		// free_design lives inside free_design_layout, which onCreate shows only when
		// isShowFreeDesign is "1".
		TextView freeDesign = (TextView) findViewById(R.id.free_design);
		freeDesign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DesignPostActivity.class);
				startActivity(mIntent);
			}
		});
	}

	// 分享知识文章链接
	public void shareWorks() {
		// The share link is built from knowledgeId plus the app version name. For example, id "42"
		// gives a link ending in "knowledge_id=42&v=" followed by the version.
		String href = "http://m.decoportal.example/mobile-designArticleDetail.html?"
				+ "knowledge_id=" + knowledgeId + "&v="
				+ InfoUtils.getInstance().getVersionName();
		String msg = "分享很讚的裝潢知識！鏈接：" + href
				+ " （分享自DecoPortalAndroid版）";

		//传的是分享文本（带有链接）
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"分享資訊");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		mContext.startActivity(Intent.createChooser(intent,
				"分享給好友"));
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
				.i(TAG, requestCode);
		// Only a RESULT_OK for REQUEST_CODE triggers the callback. It runs doUserLoginCallBack in
		// the page, passing the current user id as a quoted string.
		if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
			mWebView.loadUrl("javascript:doUserLoginCallBack('"
					+ BaseDesignApplication.getDesignApplication()
							.getUserInfo().getUserId()
					+ "')");
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * If the WebView has history, this steps back one page and stays. Otherwise it finishes, first
	 * opening KnowledgeListActivity unless isHideToolBar is "1".
	 */
	private void goBack() {
		if (this.mWebView.canGoBack()) {
			this.mWebView.goBack();
			return;
		}
		if (!isHideToolBar.equals("1")) {
			this.startActivity(new Intent(this, KnowledgeListActivity.class));
		}
		finish();
	}

	// /////// 添加收藏 ///////////
	public class AddFavTask extends AsyncTask<Map<?, ?>, Integer, String> {

		@Override
		protected String doInBackground(Map<?, ?>... params) {
			boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetErr) {
				return null;
			}
			Map<String, String> postParam = (Map<String, String>) params[0];
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
					.i(TAG, "http://www.decoportal.example/api.php");
			String jsons = HttpUtils.GetContentFromPostParams(
					"http://www.decoportal.example/api.php", postParam);
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
					.i(TAG, jsons + "");
			return jsons;
		}

		@Override
		protected void onPostExecute(String jsons) {
			boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetErr) {
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> jsonMap = JsonUtils.mapperJson(jsons);
				// A reply that JsonUtils cannot map gives a null map, which shows the data-error
				// toast and stops.
				if (jsonMap == null || jsonMap.equals("null")
						|| jsonMap.equals("")) {
					Toast.makeText(BrowserActivity.this.mContext, "數據加載異常！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A reply without a "status" key changes nothing on screen. A missing "data" or
				// "msg" leaves msg as "".
				if (jsonMap.containsKey("status")) {
					HashMap<String, Object> dataItem = new HashMap<String, Object>();

					if (jsonMap.containsKey("data")) {
						dataItem = (HashMap<String, Object>) jsonMap.get("data");
					}
					String msg = "";
					if (dataItem.containsKey("msg")) {
						msg = (String) dataItem.get("msg");
					}

					// The filled icon is shown only when msg equals the success text exactly. Any
					// other text, including "", restores the plain icon, and msg is toasted in
					// both cases.
					if (msg.equals("收藏成功")) {
						Drawable drawableTop = getResources().getDrawable(
								R.drawable.company_fav2);
						drawableTop.setBounds(0, 0,
								drawableTop.getMinimumWidth(),
								drawableTop.getMinimumHeight());
						favorTv.setCompoundDrawables(drawableTop, null, null,
								null);
					} else {
						Drawable drawableTop = getResources().getDrawable(
								R.drawable.company_fav);
						drawableTop.setBounds(0, 0,
								drawableTop.getMinimumWidth(),
								drawableTop.getMinimumHeight());
						favorTv.setCompoundDrawables(drawableTop, null, null,
								null);
					}
					Toast.makeText(mApp, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
