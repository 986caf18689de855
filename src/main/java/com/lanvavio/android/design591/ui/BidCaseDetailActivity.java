/*
 * Lists the companies that have bid on one published demand, whose demand_id comes from the
 * launching intent. onCreate starts BidCaseDetailTask when a network is available. The task GETs
 * the detail URL with the demand id appended and returns the raw response. onPostExecute parses it
 * as JSON, appends the items to the list the adapter displays, and fills a footer with the bid
 * count and the number of bids still needed. Tapping a row opens CompanyDetailActivity for that
 * company when the row has a company_id and its company_state is "1".
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已经发布的需求接案详情
 */
public class BidCaseDetailActivity extends BaseActivity {

	static final String TAG = "BidCaseDetailActivity";

	private Context mContext;
	private BaseDesignApplication mApp;

	private ImageButton headLeftBtn;

	private LinearLayout mBodyLoadingLayout;
	private LinearLayout listEmptyLayout;

	private ListView bidCaseDetail;
	private SimpleAdapter bidCaseAdapter;
	/**
	 * This is the same list the SimpleAdapter holds, so rows appended here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mHashMaps = new ArrayList<HashMap<String, String>>();

	private String demandId;
	private TextView footView;

	private String bidNum;
	private String bidRemainNum;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_bid_case_detail);
		//变量初始化
		mContext = this;
		mApp = ((BaseDesignApplication) this.getApplication());
		//初始化控件
		initViews();
		//检测是否有网络
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
		} else {
			//获取服务器数据
			new BidCaseDetailTask().execute();
		}
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 返回到上一个Activity
				BidCaseDetailActivity.this.finish();
			}
		});
		//如果有传递值，则将需求id取出
		if (this.getIntent().getExtras() != null) {
			Bundle bunde = this.getIntent().getExtras();
			demandId = bunde.getString("demand_id");
		}

		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		listEmptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
		// The loading layout stays visible until onPostExecute runs with a network available.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		listEmptyLayout.setVisibility(View.GONE);
        //初始化adapter
		bidCaseDetail = (ListView) findViewById(R.id.bid_case_detail);
		// Each row binds the item's company_name and post_time to the row's name and time views.
		bidCaseAdapter = new SimpleAdapter(mContext, mHashMaps, R.layout.design_item_bidcase_detail,
				new String[] { "company_name", "post_time" }, new int[] {
						R.id.company_name, R.id.bid_time });

		bidCaseDetail.setAdapter(bidCaseAdapter);
		// The footer is a plain TextView added below the list rows and filled once the response
		// arrives.
		footView = new TextView(mContext);
		footView.setPadding(0, 20, 0, 0);
		footView.setTextSize(16);
		footView.setGravity(Gravity.RIGHT);
        //添加listview的底部统计文字
		bidCaseDetail.addFooterView(footView);
		
		bidCaseDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is also a clickable list position, equal to mHashMaps.size(). With 3
				// items it is position 3, and this bound skips it.
				if(position<mHashMaps.size()&&position>=0){
					HashMap<String,String> eachItem = mHashMaps.get(position);
					if(eachItem.containsKey("company_id")){
						String companyId = eachItem.get("company_id");
						if(!TextUtils.isEmpty(companyId)&&!companyId.equals("")){
							String companyState = "";
							if(eachItem.containsKey("company_state")){
								companyState = eachItem.get("company_state");
							}
							// Only companies whose state is "1" open a detail screen. A missing
							// state counts as "" and is ignored.
							if(companyState.equals("1")){
								Intent intent = new Intent();
								intent.setClass(BidCaseDetailActivity.this, CompanyDetailActivity.class);
								Bundle b = new Bundle();
								b.putString("company_id", companyId);
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
	}

	public class BidCaseDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(final String... params) {
			String result = null;

			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);

			if (!isNetworkAvailable) {
			} else {
                // The demand id is appended as a query parameter to a URL that already has a query
                // string.
                String url=Urls.URL_DESIGN_BIDCASEDETAIL + "&demand_id=" + demandId;
				result = HttpUtils.GetContentFromUrl(url);
			}
			return result;

		}

		@Override
		protected void onPostExecute(final String response) {
			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);

			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				mBodyLoadingLayout.setVisibility(View.GONE);
				HashMap<String, Object> mapData = JsonUtils.mapperJson(response);
				// A null parse result, for example when the request was skipped, shows a
				// fetch-failure toast and leaves the list empty.
				if (mapData == null || mapData.equals("null") || mapData.equals("")) {
					Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
                } else {
                    // A response without a status key hides the loading layout and shows neither
                    // rows nor the empty layout.
                    if (mapData.containsKey("status")) {
                        String status = (String) mapData.get("status");
                        HashMap<String, Object> data = null;
                        if (mapData.containsKey("data"))
                            data = (HashMap<String, Object>) mapData.get("data");
                        else
                            data = new HashMap<String, Object>();
                        // Status "1" with no items shows the empty layout.
                        if (status.equals("1")) {
                            List<HashMap<String, String>> itemsList = (List<HashMap<String, String>>) data.get("items");

                            if (itemsList != null && itemsList.size() > 0) {
                                    // Items are appended, not replaced, so running the task twice
                                    // on this screen would add the rows twice.
                                    for(int i=0;i<itemsList.size();i++){
                                        HashMap<String,String> item = itemsList.get(i);
                                        mHashMaps.add(item);
                                    }

                                // gebot_num and gebot_remain_num fill the footer, for example "3"
                                // and "2" give "3 companies bidding, 2 still needed", with each
                                // number in orange-red.
                                bidNum = (String) data.get("gebot_num");
                                bidRemainNum = (String) data.get("gebot_remain_num");
                                footView.setText(Html.fromHtml("已有<font color=#FF4400>"+ bidNum + "</font>家公司競標，還差<font color=#FF4400>"+ bidRemainNum + "</font>家"));
                                bidCaseAdapter.notifyDataSetChanged();
                                // Returning here keeps the empty layout hidden when rows were
                                // added.
                                return;
                            }
                            listEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        else{
                            // Any status other than "1" also shows the empty layout, so errors
                            // look the same as no bids.
                            listEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
              }
			}

		@Override
		protected void onCancelled() {
			// Only calls super, so no view state is reset when the task is cancelled.
			super.onCancelled();
		}
	}
}
