/*
 * Shows a paged list of demand cases fetched from a server URL in a pull-to-refresh XListView,
 * filtered by one of four status tabs. onCreate builds the views and starts a DoHttpTask; the tab
 * buttons, pull-to-refresh and load-more each start another task. Tasks share the activity's
 * currentPage, gebot_status and queryGen: the page and status shape the request URL, and queryGen
 * lets a task drop its result if a tab was switched after it began. Parsed items are merged into
 * the adapter by demand id, and tapping a row opens DemandDetailActivity for that demand.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.MineDemandCaseAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.DemandCase;
import com.lanvavio.android.design591.util.HttpUtils;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 我的需求
 * */
public class MineDemandManageActivity extends BaseActivity implements XListView.IXListViewListener{
	final static String TAG = "MineDemandManageActivity";
	private BaseDesignApplication mApp;
	private Context mContext;
	private ImageButton headLeftBtn;
	private LinearLayout mBodyLoadingLayout;
	private XListView mListView;
	/**
	 * Next page to request on load-more; it goes up by one after each successful non-refresh load,
	 * so a value of 2 means the first page has just arrived.
	 */
	int currentPage = 1;
	/**
	 * Generation counter bumped on every tab switch; each task keeps the value it saw when built
	 * and ignores its response if the counter has moved on.
	 */
	private int queryGen = 0;
	private BaseBaseAdapter<DemandCase> mAdapter;
	private Button bDemandAll,bDemanding,bDemandFull,bDemandOverDue;
	/**
	 * Status code of the selected tab, "0" to "3", sent as gebot_status in the list URL.
	 */
	private String gebot_status = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_mine_demand_manage);
		
		mContext = this;
		mApp = (BaseDesignApplication) this.getApplication();
		
		initViews();
		// With no network only a toast is shown and the loading layout stays visible until a tab
		// or pull gesture starts a task.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if(isNetworkAvailable == false){
			Toast.makeText(mContext, R.string.sys_network_error,Toast.LENGTH_SHORT).show();
		}else{
			DoHttpTask task = new DoHttpTask(false);
			task.execute();
		}
	}
	
	
	private void initViews(){
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
				
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and opens MainActivity with selectedid "2" in place of a
				// plain back navigation.
				finish();
				// 重定向
				Intent intent = new Intent();
				intent.setClass(MineDemandManageActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("selectedid", "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		mListView = (XListView) findViewById(R.id.xListView);
		
		// The spinner is shown and the list hidden until the first response arrives; onPostExecute
		// swaps them back.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		//Init Adapter
		mAdapter = new MineDemandCaseAdapter(this);
		
		mListView.setPullLoadEnable(true);
    	mListView.setPullRefreshEnable(true);
    	mListView.setCanRefresh(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		//標籤控制
		bDemandAll = (Button) findViewById(R.id.demand_all);
		bDemanding = (Button) findViewById(R.id.demanding);
		bDemandFull = (Button) findViewById(R.id.demand_full);
		bDemandOverDue = (Button) findViewById(R.id.demand_over_due);
		bDemandAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The four tab handlers differ only in the status code. Each one bumps queryGen
				// before clearing so that any task still running for the old tab is ignored, then
				// restarts from page 1 with an empty adapter.
				gebot_status = "0";
				queryGen++;
				
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				DoHttpTask task = new DoHttpTask(false);
    			
    			task.execute();
			}
			
		});
		
		bDemanding.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				gebot_status = "1";
				queryGen++;
				
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				DoHttpTask task = new DoHttpTask(false);
    			
    			task.execute();
			}
			
		});
		
		bDemandFull.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				gebot_status = "2";
				queryGen++;
				
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				DoHttpTask task = new DoHttpTask(false);
    			
    			task.execute();
			}
			
		});
		
		bDemandOverDue.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				gebot_status = "3";
				queryGen++;
				
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				DoHttpTask task = new DoHttpTask(false);
    			
    			task.execute();
			}
			
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's DemandCase is read from the tag on its title view, so rows without
				// that view or tag do nothing when tapped.
				TextView tv = (TextView) view.findViewById(R.id.demand_title);
				if(tv!=null){
					DemandCase entity = (DemandCase)tv.getTag();

					if(entity!=null){
						String demand_id = entity.getDemandId();
						// 重定向
						Intent intent = new Intent();
						intent.setClass(MineDemandManageActivity.this, DemandDetailActivity.class);
						Bundle bundle = new Bundle();
						// The detail screen receives the demand id, the row's isGebotRecord value
						// and is_show "0".
						bundle.putString("isGebotRecord", entity.getIsGebotRecord());
						bundle.putString("demand_id", demand_id);
						bundle.putString("is_show", "0");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			
		});
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
    public void onRefresh() {
    	// A refresh always requests page 0 and never moves currentPage, so new items are merged
    	// without changing the load-more position.
    	DoHttpTask task = new DoHttpTask(true);
		task.execute();
    }

    @Override
    public void onLoadMore() {
    	// Load-more requests currentPage; the page only advances once the response reports status
    	// "1".
    	DoHttpTask task = new DoHttpTask(false);
		task.execute();
    }
    
    // 拉筆數異步任務
    public class DoHttpTask extends AsyncTask<String, Integer, String>{
		boolean isRefresh = true;
		final int gen;
		public DoHttpTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
			// The generation is captured at construction, so a task built before a tab click
			// belongs to the old tab even if it finishes later.
			gen = queryGen;
			// Keeps the page at least 1, so values of 0 or below are clamped before any request is
			// built.
			currentPage = currentPage > 1 ? currentPage : 1;
		}
		
		@Override
		protected String doInBackground(String... params) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false) {
				// A null result here is told apart in onPostExecute by checking the network again
				// rather than by testing the response.
				return null;
			}else{
				// Example: after the first page has loaded, currentPage is 2, so load-more builds
				// "&p=2" while refresh builds "&p=0".
				int page = isRefresh ? 0 : currentPage;
				String url = Urls.URL_DESIGN_MINE_DEMANDCASE_LIST + "&p="+page;
				if(gebot_status != "0" && gebot_status != null){
					url += "&gebot_status="+gebot_status;
				}
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, url);
				return HttpUtils.GetContentFromUrl(url);
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// Example: a task built with gen 0 that finishes after the user switched tabs
			// (queryGen now 1) returns without touching the list or spinner.
			if (gen != queryGen) {
				return;
			}
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			mBodyLoadingLayout.setVisibility(View.GONE);
			
			if (isNetworkAvailable == false) {
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setVisibility(View.VISIBLE);
			}else{
				Map<String, Object> content = JsonUtils.mapperJson(response);
				if (content == null || content.equals("null")|| content.equals("")) {
					 Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.setVisibility(View.VISIBLE);
				}else{
					if(content.containsKey("status")){
						String status =  (String) content.get("status");
						Map<String, Object> data;
						// A missing data object becomes an empty map so the later items, records
						// and msg lookups do not need null checks.
						if(content.containsKey("data")){
							data = (Map<String, Object>) content.get("data");
						}else{
							data = new HashMap<String, Object>();
						}
						if(status.equals("1")){
							if (!isRefresh) {
								// Advancing before the merge makes currentPage 2 right after the
								// first page, which the record-count and empty toasts below test
								// for.
								currentPage = currentPage+ 1;
							}
							
							List<HashMap<String, String>> items = (List<HashMap<String, String>>) data.get("items");													
							String records = (String) data.get("records");//記錄數
							List<DemandCase> lts = new ArrayList<DemandCase>();
							List<DemandCase> listtemp = new ArrayList<DemandCase>();
							if (items != null && items.size() > 0) {
								lts = mAdapter.getList();
								for (int i = 0; i < items.size(); i++) {
									boolean isExist = false;
									HashMap<String, String> item = items.get(i);

									DemandCase entity = new DemandCase();
									entity.setDemandTitle(item.get("demand_title"));
									entity.setBrowseNum(item.get("browse_num"));
									entity.setDemandTime(item.get("demand_time"));
									entity.setDemandId(item.get("demand_id"));
									entity.setDemandAddress(item.get("address"));
									entity.setIsGebotRecord(item.get("isGebotRecord"));
									// Linear scan of the adapter for a row with the same non-empty
									// demand id; a match is replaced in place and the item is not
									// added again, so a repeated id never makes a second row.
									for (int m = 0; m < lts.size(); m++) {
										DemandCase lt = lts.get(m);
										// isExist is reassigned on every pass, and the break on a
										// match ensures its final value reflects that match rather
										// than the last row compared.
										if (!entity.getDemandId().equals("") && lt.getDemandId().equals(entity.getDemandId())) {
											isExist = true;
										}else{
											isExist = false;
										}
										
										if (isExist) {
											mAdapter.setList(m, entity);
											break;
										}
									}
									if (!isExist) {
										listtemp.add(entity);
									}
									
								}
								
								// On refresh the toast reports how many items were new, e.g. 3 of
								// 10 returned items not already listed gives a count of 3.
								if (isRefresh) {
				                	if (listtemp.size()>0) {
				                		 Toast.makeText(mContext, "新增"+listtemp.size()+"筆資訊", Toast.LENGTH_SHORT).show();
									}else{
										 Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
				                	
								}else{
									// Only the first loaded page shows the total record count from
									// the server.
									if (currentPage == 2) {
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}									
								}
								
								if(listtemp.size()>0){
									if (isRefresh) {										
										// Only items whose id was not already in the adapter reach
										// insertList or addList.
										mAdapter.insertList(listtemp);
									}else{
										mAdapter.addList(listtemp);
									}	
								}	
							} else {
			                    // With no items the toast appears only when the empty page was the
			                    // first one; later empty pages stay silent.
			                    if (currentPage == 2) {
			                    	 Toast.makeText(mContext, "暫無記錄！", Toast.LENGTH_SHORT).show();
								}
							}
			                
			                // Both indicators are stopped whichever gesture started the task,
			                // since only one of them will be active.
			                mListView.stopRefresh();
			                mListView.stopLoadMore();
			                mListView.setRefreshTime("剛剛");
			                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, records+"#"+mAdapter.getCount());
			                // records, when present, must be a decimal integer string here. The footer is hidden
			                // when there are no records or when the adapter already holds them
			                // all. For example, records "25" with 25 rows loaded hides it.
			                if (records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))) {
			                	mListView.setVisibilityFooterView(false);
							}else{
								mListView.setVisibilityFooterView(true);
							}
			                mBodyLoadingLayout.setVisibility(View.GONE);
			                mListView.setVisibility(View.VISIBLE);
						}else if(status.equals("0")){
							// 獲取數據失敗
							String error = "獲取資訊失敗！";
							// The server's msg is shown when present, otherwise the default
							// failure text.
							if(data.containsKey("msg")){
								error = (String) data.get("msg");
							}
							Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
						
							mListView.stopRefresh();
			                mListView.stopLoadMore();
			                mListView.setRefreshTime("剛剛");
			                mBodyLoadingLayout.setVisibility(View.GONE);
			                mListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs only when the list is empty; it resets to page 1, clears the adapter and starts
			// another task with the current generation.
			if (mListView.getCount() == 0) {
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage=1;
				mAdapter.clearData();
				new DoHttpTask(false).execute();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
