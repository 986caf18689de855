/*
 * Shows a paged list of bid cases loaded over HTTP, with pull-to-refresh and load-more through an
 * XListView. onCreate checks connectivity and starts the first DoHttpTask; onRefresh and
 * onLoadMore each start a new task. Each task fetches the JSON off the UI thread. On the UI thread
 * it then parses the response into BidCase entries, replaces any adapter row with the same case
 * id, and passes the rest to the adapter. The shared currentPage counter moves forward only after
 * a successful non-refresh load. Tapping a row opens the demand detail for that row's BidCase.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.BidCaseAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.BidCase;
import com.lanvavio.android.design591.util.HttpUtils;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 案子清單
 *
 */
public class BidCaseListActivity extends BaseActivity 
	implements XListView.IXListViewListener{
	
	static final String TAG = "BidCaseListActivity";
	
	private BaseDesignApplication mApp;
	private Context mContext;
	private BaseBaseAdapter<BidCase> mAdapter;
	private XListView mListView;
	
	private LinearLayout mBodyLoadingLayout;
	private LinearLayout listEmptyLayout;
	private ImageButton headLeftBtn;
	
	/**
	 * 页码
	 */
	int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_bid_case_list);
		
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		initViews();

		// When offline no task runs, so the loading layout set in initViews stays visible and the
		// list stays hidden.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The first load uses the non-refresh path, so it requests p=1 (currentPage) and, on
			// success, moves currentPage to 2.
			new DoHttpTask(false).execute();
		}
	}

	

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and opens MainActivity with a selectedid string extra.
				finish();
				Intent intent = new Intent(); 
			      intent.setClass(BidCaseListActivity.this, MainActivity.class);
			      Bundle bundle = new Bundle();
			      bundle.putString("selectedid", "2");
			      intent.putExtras(bundle);
			      startActivity(intent);
			}
		});
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		listEmptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
		
		mListView = (XListView) findViewById(R.id.xListView);
		
		//設定界面
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		// The list stays hidden until the first task's onPostExecute shows it.
		listEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		
		mAdapter = new BidCaseAdapter(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setCanRefresh(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				  // A click does nothing unless the row has a case_need view whose tag holds a
				  // BidCase; that entity's demand id is passed to DemandDetailActivity.
				  TextView tv = (TextView)view.findViewById(R.id.case_need);
				   if(tv != null)
				   {
					   BidCase entity = (BidCase)tv.getTag();
					   if(entity != null)
					   {  
						   String demand_id = entity.getDemandId();
						   
						   
						   Intent intent = new Intent(); 
						      intent.setClass(BidCaseListActivity.this, DemandDetailActivity.class);
						      Bundle bundle = new Bundle();
						      bundle.putString("demand_id", demand_id);
						      intent.putExtras(bundle);
						      startActivity(intent);
					   
					   }
				   }
			}
		
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
    }


	@Override
	public void onRefresh() {
		new DoHttpTask(true).execute();
	}


	@Override
	public void onLoadMore() {
		new DoHttpTask(false).execute();
	}

	
	/**
	 * One task per request. isRefresh picks the page to request and decides whether new rows go
	 * through insertList or addList.
	 */
	public class DoHttpTask extends AsyncTask<String, Integer, String> {
		
		boolean isRefresh = true;
		
		public DoHttpTask(boolean refresh) {
			this.isRefresh = refresh;
			// Keeps currentPage at least 1 before it is read in doInBackground.
			currentPage = currentPage > 1 ? currentPage : 1;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns null when offline; onPostExecute checks connectivity again and shows the
			// network error instead of parsing.
			boolean res = NetworkUtils.isNetworkConnected(mContext);
			if(!res){
				return null;
			}
			
			// A refresh always asks for p=0 and leaves currentPage alone. A load more asks for
			// currentPage, so after two successful loads it asks for p=3.
			int page = isRefresh ? 0 : currentPage;
			String url = Urls.URL_DESIGN_BIDCASE_LIST + "&p=" + page;
			Logger.initialize(mContext)
		 		.debug(Constants.SYS_IS_DEBUG).i(TAG,url);
			return HttpUtils.GetContentFromUrl(url);
		}

		@Override
		protected void onPostExecute(String response) {
			boolean res = NetworkUtils.isNetworkConnected(mContext);
			// The loading view and both pull indicators are reset before any branch, so they also
			// clear on failure or on unparseable responses.
			mBodyLoadingLayout.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setVisibility(View.VISIBLE);
			if(!res){
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				
			}else {
				
				HashMap<String, Object> _map =  JsonUtils.mapperJson(response);
				if(_map != null && !_map.equals("null") && !_map.equals("")){
					
					if(_map.containsKey("status")) {
						String status = (String) _map.get("status");
						HashMap<String, Object> data = _map.containsKey("data") ? 
												(HashMap<String, Object>)_map.get("data") : new HashMap<String, Object>();
						
						// Status "1" is handled as success and "0" as failure; any other status
						// value gets only the resets done above.
						if(status.equals("1")){
							// 加载成功
							
							if(!isRefresh){
								// The page advances as soon as the status is "1", even if the
								// response carries no items.
								currentPage++;
							}
							
							List<HashMap<String, String>> items = (List<HashMap<String, String>>)data.get("items");
							String records = (String) data.get("records");
							
							
							List<BidCase> listtemp = new ArrayList<BidCase>();
							if(items != null && items.size() > 0){
								
								List<BidCase> lts = mAdapter.getList();
								for(int i = 0; i < items.size(); i++)
								{
									HashMap<String, String> item = items.get(i);
									BidCase entity = new BidCase();
									entity.setCaseId(item.get("case_id"));
									entity.setDemandId(item.get("demand_id"));
									entity.setCaseNeed(item.get("case_need"));
									entity.setCaseCost(item.get("case_cost"));
									entity.setCaseTime(item.get("case_time"));
									
									// Each incoming entry is checked against every current adapter
									// row. On a matching case id the row is replaced in place with
									// setList, the loop stops, and the entry is not added again.
									// An entry with an empty case id never matches, so it is
									// always added as new. For example, incoming ids A and C
									// against rows A and B replace row A and leave only C in
									// listtemp.
									boolean isExist = false;
									for(int m = 0; m < lts.size(); m++)
									{
										BidCase lt = lts.get(m);
										if(entity.getCaseId().equals(""))
										    isExist = false;
										else
										{
											if(lt.getCaseId().equals(entity.getCaseId()))
											    isExist = true;
										    else
											    isExist = false;
										}

										if(isExist)
										{
											mAdapter.setList(m, entity);
											break;
										}
									}
									
									if(!isExist){
										listtemp.add(entity);
									}
								}
								
								// The refresh toast counts only the rows that were not already
								// listed. On load more, the total records toast appears only when
								// currentPage has just become 2, which is after the first page.
								if(isRefresh){
									if(listtemp.size() > 0){
										Toast.makeText(mContext, "新增"+listtemp.size()+"筆資訊", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
								} else {
									if(currentPage == 2){
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}
								}
								
								// Rows that only replaced existing entries never reach the
								// adapter's insert or add calls.
								if(listtemp.size() > 0){
									if(isRefresh){
										mAdapter.insertList(listtemp);
									}else{
										mAdapter.addList(listtemp);
									}
								}
							} else {
								// This is shown when a successful response has no items and the
								// list holds no rows.
								listEmptyLayout.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
							}
							
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							
							Logger.initialize(mContext)
				 		.debug(Constants.SYS_IS_DEBUG).i(TAG,records+"#"+mAdapter.getCount());
							// records, when present, must be a decimal string. The footer is hidden once the
							// adapter holds at least records rows, or when records is 0.
							if(records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))){
								mListView.setVisibilityFooterView(false);
							}
							
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}else if(status.equals("0")){
							
							// Uses the server's msg from data when present, or a fixed failure
							// text otherwise.
							String msg = data.containsKey("msg") ? (String)data.get("msg") : "獲取資訊失敗！";
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							
							mBodyLoadingLayout.setVisibility(View.GONE);
							
							// Hides the footer after a failed response so load more is not offered
							// again from it.
							mListView.setVisibilityFooterView(false);
							mListView.setVisibility(View.VISIBLE);
							
						}
					}else{
						// A response that parses but has no status key shows this notice and keeps
						// the list as it is.
						Toast.makeText(mContext, "暫無競標記錄", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The full-screen loading layout is shown only when the list view reports no items, so
			// a refresh or load more keeps existing rows on screen.
			if(mListView.getCount() == 0){
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
