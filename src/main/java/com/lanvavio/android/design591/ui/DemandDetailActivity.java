/*
 * Shows one demand's details in a WebView and, once the page finishes loading, fetches the
 * demand's bidding state in a background task to set up the bid button, the contact panel and the
 * dial button. onCreate reads the intent extras into fields, builds the page URL and calls
 * initViews, which wires the listeners and starts the load. Each onPageFinished starts a
 * DemandDetailTask, whose onPostExecute fills mDemandData and the view tags that the bid and dial
 * click handlers read later. The extras demand_id, isGebotRecord, is_show and jump control which
 * views are visible and where the back button leads.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;

/**
 * 需求訊息－我要競標
 * 
 */
public class DemandDetailActivity extends BaseActivity {
	/**
	 * Tag passed to Logger when the detail request URL is logged.
	 */
	final static String TAG = "DemandDetailActivity";

	private Context mContext = null;
	private BaseDesignApplication mApp = null;
	
	/**
	 * With "1", the back button also opens MainActivity with selectedid "2"; it defaults to "0"
	 * when the extra is absent.
	 */
	private String jump;
	
	// view
	private LinearLayout mBodyLoadingLayout = null;
	private ImageButton headLeftBtn = null;
	private Button bidCaseDetaild = null;
	private RelativeLayout paneLayout = null;
	private Button doTelBtn = null;
	private TextView linkmanTv = null;
	private TextView mobileTv = null;
	private RelativeLayout bidCaseLayout = null;
	private Button bidCaseBt = null;
	private WebView mDetailList = null;
	
	/**
	 * Filled only when gebot_status is "1", and read by the bid button to pass four values on to
	 * BidCaseConfirmActivity.
	 */
	private HashMap<String, String> mDemandData = new HashMap<String, String>();
	// data
	private String demand_id;
	
	/**
	 * Caller's is_show extra, default "1"; "0" hides the contact panel whatever the server
	 * returns.
	 */
	private String isShow;
	/**
	 * "1" shows the bid-record button; default "0".
	 */
	private String isGebotRecord;
	
	/**
	 * Page URL loaded into the WebView; unlike the task's JSON URL, it carries the access token.
	 */
	private String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.design_activity_demand_detail);
		
		mContext = DemandDetailActivity.this;
		mApp = (BaseDesignApplication) getApplication();

		Bundle bunde = getIntent().getExtras();
		if (getIntent().getExtras() != null) {
			readExtras(bunde);
		}
		// Without a demand_id no URL is built and initViews is never called, so the activity stays
		// open with only this toast.
		if (demand_id == null) {
			Toast.makeText(mContext, "參數錯誤", Toast.LENGTH_SHORT).show();
			return;
		}
		
		url = Urls.URL_DESIGN_DEMANDDETAIL_LIST;
		url += "&demand_id=" + demand_id;
		// The token comes from the application's user info, so the page is requested as the
		// current user.
		url += "&access_token=" + mApp.getUserInfo().getAccessToken();
		
		initViews();
		
		// 判斷網路的連狀態
		boolean isNetwork = NetworkUtils.isNetworkConnected(mContext);
		// This check only warns; initViews has already started loading the page.
		if (!isNetwork) {
			Toast.makeText(mContext, R.string.sys_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Missing extras get defaults, so isGebotRecord, isShow and jump are never null afterwards;
	 * demand_id stays null if absent, which onCreate tests.
	 */
	private void readExtras(Bundle bunde) {
		demand_id = bunde.getString("demand_id");
		isGebotRecord = (bunde.getString("isGebotRecord") == null) ? "0" : bunde.getString("isGebotRecord");
		isShow = (bunde.getString("is_show") == null) ? "1" : bunde.getString("is_show");
		jump = (bunde.getString("jump") == null) ? "0" : bunde.getString("jump");
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// body loading layout
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		// header
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With jump "1", MainActivity is opened with selectedid "2" after this activity
				// finishes; with any other value the button only closes this screen.
				finish();
				if (jump.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(DemandDetailActivity.this, MainActivity.class);
					Bundle bunde = new Bundle();
					bunde.putString("selectedid", "2");
					intent.putExtras(bunde);
					startActivity(intent);
				}
			}
		});
		bidCaseDetaild = (Button) findViewById(R.id.bid_case_detail);
		if (isGebotRecord.equals("1")) {
			bidCaseDetaild.setVisibility(View.VISIBLE);
		} else {
			bidCaseDetaild.setVisibility(View.GONE);
		}
		bidCaseDetaild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bunde = new Bundle();
				bunde.putString("demand_id", demand_id);
				intent.putExtras(bunde);
				intent.setClass(DemandDetailActivity.this, BidCaseDetailActivity.class);
				startActivity(intent);
			}
		});
		
		bidCaseLayout = (RelativeLayout)findViewById(R.id.bid_case);
		bidCaseBt = (Button)findViewById(R.id.bid_case_bt);
		
		mDetailList = (WebView)findViewById(R.id.detail_list);
		
		WebSettings webSettings = mDetailList.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		
		// The cache is disabled and cleared so each load fetches the page anew.
		mDetailList.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mDetailList.loadUrl(url);
		mDetailList.clearCache(true);
		mDetailList.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView itself follow links inside the page rather than
				// handing them to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading overlay is shown and the bid area hidden at every page start;
				// onPostExecute then decides again what to show.
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				bidCaseLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A fresh task is needed each time because an AsyncTask instance runs only once;
				// every page finish, including in-page navigation, refetches the JSON.
				DemandDetailTask demandDetail = new DemandDetailTask();
				demandDetail.execute(new String[] {});
			}
			
		});
		
		bidCaseBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag is set in onPostExecute: "1" opens the confirm screen with the stored
				// data, "2" opens the case list, and any other tag does nothing.
				if(bidCaseBt.getTag().equals("1")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("demand_need", mDemandData.get("demand_need"));
					bundle.putString("demand_cost", mDemandData.get("demand_cost"));
					bundle.putString("jat_cost", mDemandData.get("jat_cost"));
					bundle.putString("buy_coin", mDemandData.get("buy_coin"));
					bundle.putString("demand_id", demand_id);
					intent.putExtras(bundle);
					intent.setClass(mContext, BidCaseConfirmActivity.class);
					startActivity(intent);
				}else if(bidCaseBt.getTag().equals("2")){
					Intent intent = new Intent();
					intent.setClass(mContext, DemandCaseListActivity.class);
					startActivity(intent);
				}
				
			}
			
		});
		
		// pane layout
		paneLayout = (RelativeLayout) findViewById(R.id.panel_layout);
		doTelBtn = (Button) findViewById(R.id.do_tel_btn);
		linkmanTv = (TextView) findViewById(R.id.linkman_text_view);
		mobileTv = (TextView) findViewById(R.id.mobile_text_view);
		if (isShow.equals("0")) {			
			isShow = "0";
			paneLayout.setVisibility(View.GONE);
			doTelBtn.setVisibility(View.GONE);
			linkmanTv.setVisibility(View.GONE);
			mobileTv.setVisibility(View.GONE);
		}
		doTelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dialling uses the tag, not the shown text; the tag is set only when the
						// server sent a non-empty tel.
						String tel = (String) mobileTv.getTag();
						if (tel != null && !tel.equals("")) {
							tel = tel.replace("-", "");
							int beforeLen = tel.length();
							tel = tel.replace("轉", "");
							int afterLen = tel.length();
							// Example: "02-1234-5678轉123" loses its dashes to give
							// "0212345678轉123" (14 chars), then loses 轉 to give "0212345678123"
							// (13). The length changed and exceeds 10, so it is cut to
							// "0212345678", dropping the extension. Without 轉, the number is kept
							// whole at any length.
							if(beforeLen != afterLen && afterLen>10){
								tel = tel.substring(0, 10);
							}
							
							tel = "tel:" + tel;
							// ACTION_DIAL opens the dialler with the number filled in; no call is
							// placed.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
							startActivity(intent);
						}
					}
				});
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's demand is shown: its extras are read as in onCreate, then the views
        // are rebuilt and the page reloaded.
        setIntent(intent);
        Bundle bunde = intent.getExtras();
        // If the new intent has no demand_id, the previous demand and URL are kept, so initViews
        // reloads the old page.
        if (bunde != null && bunde.getString("demand_id") != null) {
            readExtras(bunde);
            url = Urls.URL_DESIGN_DEMANDDETAIL_LIST + "&demand_id=" + demand_id
                    + "&access_token=" + mApp.getUserInfo().getAccessToken();
        }
        // initViews registers the listeners again and reloads url, which in turn starts a new
        // task.
        initViews();
    }
	
	/**
	 * doInBackground returns the raw response text, or null when offline; onPostExecute parses it
	 * on the main thread and updates the views.
	 */
	public class DemandDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 判斷網路的連狀態
			boolean isNetwork = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetwork) {
				// onPostExecute checks the network again instead of testing for this null.
				return null;
			} else {
				// 產生URL
				String demandUrl = Urls.URL_DESIGN_DEMANDDETAIL;
				demandUrl += "&demand_id=" + demand_id;
				
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, demandUrl);
				
				// 取得 response文字
				return HttpUtils.GetContentFromUrl(demandUrl);
			}
		}
		
		@Override
		protected void onPostExecute(String response) {
			// 判斷網路的連狀態
			boolean isNetwork = NetworkUtils.isNetworkConnected(mContext);
			// 判斷是否產生loading之外的畫面
			mBodyLoadingLayout.setVisibility(View.GONE);
			
			if (!isNetwork) {
				// 產生無法顯示網路連線錯誤訊息
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {				
				// json 分析
				HashMap<String, Object> mapper = JsonUtils.mapperJson(response);
				if (mapper == null || mapper.equals("null") || mapper.equals("")) {
					// 產生 toast
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
				} else {
					// A response without status leaves the views unchanged after the overlay is
					// hidden; only status "1" updates them.
					if (mapper.containsKey("status")) {
						String status = (String) mapper.get("status");
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						// dataMap stays an empty map when data is missing.
						if (mapper.containsKey("data"))
							dataMap = (HashMap<String, Object>) mapper.get("data");
						
						if (status.equals("1")) {
							
							// 是否已經投過標
							if(dataMap.get("gebot_status").equals("1")){
								bidCaseBt.setTag("1");
								mDemandData.put("demand_need", (String) dataMap
										.get("demand_need"));
								mDemandData.put("demand_cost", (String) dataMap
										.get("demand_cost"));
								mDemandData.put("jat_cost", (String) dataMap
										.get("jat_cost"));
								mDemandData.put("buy_coin", (String) dataMap
										.get("buy_coin"));
							}else if(dataMap.get("gebot_status").equals("2")){
								bidCaseBt.setText("查看其它優秀標案");
								bidCaseBt.setTag("2");
							}
							
							// is_show
							String is_show = "0";
							if(dataMap.get("gebot_already").equals("1"))
								is_show = "1";
							// 如果是0的時候 私照片 聯絡訊息
							if (isShow.equals("0"))
								is_show = "0";
							
							// 是否有顯示資料
							if(is_show.equals("1")){
								if (dataMap.get("linkman") != null && !dataMap.get("linkman").equals(""))
									linkmanTv.setText((String) dataMap.get("linkman"));
								else
									linkmanTv.setText("暫無聯繫人");
			
								if (dataMap.get("tel") != null && !dataMap.get("tel").equals("")) {
									mobileTv.setText((String) dataMap.get("tel"));
									mobileTv.setTag((String) dataMap.get("tel"));
								}
							}
							
							mBodyLoadingLayout.setVisibility(View.GONE);
							
							// Three outcomes: if the caller hid contacts, both the panel and the
							// bid area are hidden; if contacts are shown, the panel appears;
							// otherwise the bid area appears so the user can bid.
							if (isShow.equals("0")) {
								paneLayout.setVisibility(View.GONE);
								bidCaseLayout.setVisibility(View.GONE);
							} else if (is_show.equals("1")) {
								paneLayout.setVisibility(View.VISIBLE);
							} else {
								bidCaseLayout.setVisibility(View.VISIBLE);
							}
							
						}
					}
				}
			}
		}
	}
}
