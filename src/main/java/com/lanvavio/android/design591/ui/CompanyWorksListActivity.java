/*
 * Shows a paged list of one company's works, loaded as JSON from a server, and opens a gallery
 * when an item is tapped. onCreate reads the company id from the intent extras and starts the
 * first load. Pull-to-refresh and load-more on the XListView each start a new DoHttpTask. Each
 * task builds the page URL in the background, then on the UI thread parses the reply, replaces
 * entries already in the adapter that share a works id, and inserts or appends the rest.
 * currentPage is shared by the activity and every task instance.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.WorksAdapter;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragmentActivity;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.Works;
import com.lanvavio.android.design591.util.HttpUtils;
import com.bradatro.utils.T;
import com.lanvavio.android.house591.pla.XListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyWorksListActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
	static final String TAG = "CompanyWorksListActivity";
	
	private BaseDesignApplication mApp;
	private Context mContext;
	/**
	 * Starts at 0, but every DoHttpTask constructor raises it to at least 1, so the first request
	 * asks for page 1.
	 */
	private int currentPage = 0;
	
	private ImageButton headLeftBtn;
	private XListView mListView;
	private LinearLayout mBodyLoadingLayout;
	private BaseBaseAdapter<Works> mAdapter;
	
	private String companyId;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_company_works_list);
		
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		
		initViews();	
		
		Bundle bunde = getIntent().getExtras();
		// With no extras the id falls back to "0"; otherwise it is whatever the "companyId" extra
		// holds.
		companyId = getIntent().getExtras()!=null ? bunde.getString("companyId"):"0";
				
		// Without a network only a toast is shown, and the loading layout set up in initViews
		// stays visible because no task runs to hide it.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext,  R.string.sys_network_error, Toast.LENGTH_SHORT).show();
		} else {
			// The first load runs as a load-more (isRefresh false), so it requests currentPage,
			// which is 1 at this point.
			new DoHttpTask(false).execute();
		}
	}

	private void initViews() {		
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		mListView = (XListView) findViewById(R.id.xListView);
		// The list stays hidden behind the loading layout until onPostExecute handles a reply with
		// status "1" or "0".
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		mAdapter = new WorksAdapter(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Negative ids are ignored. The tapped Works entity is read back from the tag of
				// the row's title view, so rows without that view or tag do nothing.
				if(id>=0){					
					TextView tv = (TextView) view.findViewById(R.id.title_tv);
					if(tv != null)
					{
						Works entity = (Works) tv.getTag();
						if(entity!=null){
							// The gallery URL combines the tapped works id with this activity's
							// companyId, not a company id taken from the item.
							String url =   Urls.URL_DESIGN_ALL_WORKS_ALBUM
										  +"&works_id=" + entity.getWorksId() 
										  +"&company_id=" + companyId;
							Intent intent = new Intent();
							intent.setClass(CompanyWorksListActivity.this, GalleryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("isCanSlide", "0");
							bundle.putString("isHideCompany", entity.getCompanyState());
							bundle.putString("url", url);
							bundle.putString("type", "1");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
				
			}
			
		});
		
	}
	
	@Override
	public void onRefresh() {
		// A refresh always requests page 0 and leaves currentPage unchanged.
		new DoHttpTask(true).execute();
	}

	@Override
	public void onLoadMore() {
		new DoHttpTask(false).execute();
	}

	
	/**
	 * Performs one page request. isRefresh selects the page number, where the new entries go in
	 * the adapter, and which toast is shown.
	 */
	public class DoHttpTask extends AsyncTask<String, Integer, String>{
		boolean isRefresh = true;
		public DoHttpTask(boolean _isRefresh)
		{
			isRefresh = _isRefresh;
			
			// Ensures currentPage is at least 1 before any task's doInBackground reads it.
			currentPage = currentPage>1 ? currentPage : 1;
		}
		@Override
		protected String doInBackground(String... params) {
	        // detect network is available	        
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			//check network status
			if (!isNetworkAvailable) {
				// A null result reaches onPostExecute, which checks the network again and shows
				// the network toast if it is still down.
				return null;
			}
			
			String result = "";
			// For example, after two successful load-mores currentPage is 3. The next load-more
			// sends p=3, while a refresh sends p=0.
			int return_page = isRefresh ? 0 : currentPage;
						
			String url =  Urls.URL_DESIGN_WORKS_LIST
						+"&company_id=" + companyId
						+"&p=" + return_page;
    			    	
    		Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG,url);
    		result = HttpUtils.GetContentFromUrl(url);

			return result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String response) {			
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			// Both pull indicators are stopped before any checks, so they reset on every outcome,
			// including the early returns.
			mBodyLoadingLayout.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				return;
			} else {
								
				//build json data
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				
				//check response is not null or spaces
				if(content == null || content.equals("null") || content.equals("")){
					// When the JSON cannot be mapped, a failure toast is shown and the adapter is
					// left untouched.
					Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
					return;
				}			
			
				//check response status
				if(content.containsKey("status")){
					// The status value is cast to String, so the server must send it as a string.
					String status = (String)content.get("status");    				
					
					HashMap<String,Object> data = new HashMap<String,Object>();
					
					if(content.containsKey("data")){
						data = (HashMap<String,Object>)content.get("data");
					}
					
					// Only status "1" and "0" are handled. Any other value leaves the list items
					// as they are.
					if(status.equals("1")){     
						//success
						
						//set page					
						if(!isRefresh){
							// The page advances only after a successful load-more. A failed or
							// non-"1" reply therefore leads to the same page being requested
							// again.
							currentPage = currentPage+1;            		
                    	}
						                   	
						//make data
						List<HashMap<String,String>> items = (List<HashMap<String,String>>)data.get("items");
						String records = (String)data.get("records");    					
						
						List<Works> listtemp = new ArrayList<Works>();
						
						if(items!=null && items.size()>0){
							// Each incoming item is compared by works id with the entries already
							// in the adapter. A match replaces that entry in place through
							// setList, and only unmatched items are collected in listtemp. An
							// empty works id never matches. For example, if the list holds A and B
							// and the reply has A and C, A is replaced and only C is added.
							List<Works> lts = mAdapter.getList();
							for(int i=0; i<items.size(); i++){
								boolean chkflag = false;
								HashMap<String, String> item = items.get(i);
								
								Works entity = new Works();
								entity.setWorksId(item.get("works_id"));
								entity.setPhotoId(item.get("photo_id"));
								entity.setTitle(item.get("title"));
								entity.setPhotoSrc(item.get("photo_src"));
								entity.setWidth(item.get("width"));
				    			entity.setHeight(item.get("height"));
				    			entity.setCompanyState(item.get("state"));
				    				
				    			for(int m=0; m<lts.size(); m++){
									Works lt = (Works) lts.get(m);
									
									if(!entity.getWorksId().equals("") && lt.getWorksId().equals(entity.getWorksId())){
										chkflag = true;
									}else{
										chkflag = false;
									}
									
				    				if(chkflag){
				    					mAdapter.setList(m, entity);
										break;
				    				}				    				
				    			}
				    			
								if(!chkflag){
									listtemp.add(entity);
								}
							}
							
							if(isRefresh){
								if(listtemp.size()>0){									
									Toast.makeText(mContext, "新增"+listtemp.size()+"筆資訊", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
								}
								
							}else{
								// currentPage becomes 2 only right after the first page loads
								// through load-more, so the total-records toast appears once.
								if(currentPage==2){
									T.showShort(mContext, getString(R.string.houselist_result_text, records));
								}
							}
							
							if(listtemp.size()>0){
								if(isRefresh){
									// Refresh results go through insertList and load-more results
									// through addList. When nothing is new, the adapter keeps only
									// the in-place replacements.
									mAdapter.insertList(listtemp);	
								}else{
									mAdapter.addList(listtemp);	
								}
							}
						}		
						
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setRefreshTime("剛剛");
						
						Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG,records+"#"+mAdapter.getCount());
						
						// Load-more turns off once the server reports no records or the adapter
						// holds at least that many. records, when present, is parsed as an integer, so it must be
						// a numeric string.
						if(records != null && ((Integer.parseInt(records)==0) || mAdapter.getCount()>=Integer.parseInt(records))){							
							mListView.setPullLoadEnable(false);
							mListView.setVisibilityFooterView(false);
						}
					 				
						mBodyLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);    											
					}else if(status.equals("0")){
						//failed						
						String return_msg = data.containsKey("msg") ? ((String)data.get("msg")) : "獲取資訊失敗！";    					
						Toast.makeText(mContext, return_msg, Toast.LENGTH_SHORT).show();
						
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setRefreshTime("剛剛");
						
						mBodyLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					
				}
			}    		
		}

		@Override
		protected void onPreExecute() {    		    			
			// The loading layout appears only while the list is empty, so a refresh over existing
			// items keeps them on screen.
			if(mListView.getCount()==0){
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			// Adds nothing to the default cancellation handling; onPostExecute does not run for a
			// cancelled task.
			super.onCancelled();
		}
	}
}
