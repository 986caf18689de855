/*
 * Shows a pull-to-refresh, load-more list of design works fetched as JSON, filtered by type,
 * layout or space, style, cost and a toggled sort order. Each filter control stores its value in a
 * field, increments queryGen, resets currentPage to 1, clears the adapter and starts a
 * DoHttpTask(false). The task builds the request URL from those fields in the background and, back
 * on the UI thread, drops its result if queryGen has changed since the task was created. A refresh
 * requests page 0 and merges new items without advancing the page, while load-more requests
 * currentPage and advances it on success. Tapping an item opens GalleryActivity with an album URL
 * chosen by the current type.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.SearchGridAdapter;
import com.lanvavio.android.design591.adapter.WorksAdapter;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragmentActivity;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.Works;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.view.PopupWindowView;
import com.bradatro.utils.T;
import com.lanvavio.android.house591.pla.XListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore, and
 * each starts its own DoHttpTask.
 */
public class WorksListActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
	
	static final String TAG = "WorksListActivity";
	private Context mContext;
	private ImageButton headLeftBtn;
	private LinearLayout mBodyLoadingLayout;
	private XListView mListView;
	private BaseBaseAdapter<Works> mAdapter;
	private BaseDesignApplication mApp;
	
	/**
	 * Next page to request on load-more; it starts at 0 and each DoHttpTask constructor raises it
	 * to at least 1, so the first request asks for page 1.
	 */
	private int currentPage = 0;//目前頁數
	/**
	 * Generation counter for filter changes; a task remembers the value it saw at creation and
	 * ignores its response if the counter has moved on since.
	 */
	private int queryGen = 0;
	
	/**
	 * Query filter values taken from the tags of the popup grid cells, with "0" as the initial
	 * value of each; type is "1" for the whole-design view and "2" for the partial view.
	 */
	private String pattern = "0";
	private String space = "0";
	private String style = "0";
	private String cost = "0";
	private String order = "0";
	private String type = "1";

	/**
	 * Last selected grid cell for each popup, indexed by pos - 1 (pos 1 to 4); all start at 0, so
	 * the first cell is treated as the previous selection on the first tap.
	 */
	private int[] lastSelectedPos= new int[4];//記錄上一次選取的範圍

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.design_activity_works_list);
		
		this.mContext = this;
		
		mApp = (BaseDesignApplication)this.getApplication();
		
		initViews();
		
		//顯示頁面資料
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if(!isNetworkAvailable){
			Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
		}else{
			// Without a network only a toast is shown and no request starts; the loading layout
			// made visible in initViews stays on screen.
			new DoHttpTask(false).execute();
		}
	}
	
	private void initViews(){
		headLeftBtn =  (ImageButton)findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBodyLoadingLayout = (LinearLayout)findViewById(R.id.body_loading_layout);
		mListView = (XListView) findViewById(R.id.xListView);
		
		//加载页面讀取中
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		mAdapter = new WorksAdapter(this);
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		
		//選取空間-設計
		final LinearLayout typeView = (LinearLayout)findViewById(R.id.search_type);
		final TextView allView = (TextView)findViewById(R.id.type_all);
		final TextView partialView = (TextView)findViewById(R.id.type_partial);
		
		allView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only acts when switching from type "2", so tapping the already active tab does
				// not reload.
				if (type.equals("2")) {
					TextView searchType = (TextView)findViewById(R.id.search_space);
					searchType.setText("戶型");
					
					typeView.setBackgroundResource(R.drawable.search_type_right_bg);
					allView.setTextColor(Color.parseColor("#fffd8e1b"));
					partialView.setTextColor(Color.parseColor("#ffffffff"));
					
					// Clears the space filter and rebuilds the popup on the shared search_space
					// button with the layout choices, since the two types use different grids on
					// the same button.
					space="0";
					initPatternPopupWindowView();
					type = "1";
					// Marks in-flight tasks as stale, then restarts from page 1 with an empty
					// adapter so results from the old type never mix with the new one.
					queryGen++;
					mListView.setVisibility(View.GONE);
					mBodyLoadingLayout.setVisibility(View.VISIBLE);
					currentPage = 1;
					mAdapter.clearData();
					new DoHttpTask(false).execute();
				}
			}
		});
		
		partialView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (type.equals("1")) {
					TextView searchType = (TextView)findViewById(R.id.search_space);
					searchType.setText("空間");
					
					typeView.setBackgroundResource(R.drawable.search_type_left_bg);
					allView.setTextColor(Color.parseColor("#ffffffff"));
					partialView.setTextColor(Color.parseColor("#fffd8e1b"));
					
					// Mirror of the other tab: clears the layout filter and puts the space grid
					// (pos 4) on the same button before reloading as type "2".
					pattern="0";
					initSpacePopupWindowView();
					type = "2";
					queryGen++;
					mListView.setVisibility(View.GONE);
					mBodyLoadingLayout.setVisibility(View.VISIBLE);
					currentPage = 1;
					mAdapter.clearData();
					new DoHttpTask(false).execute();
				}
			}
		});
		
		initPatternPopupWindowView();
		
		initStylePopupWindowView();
		
		initCostPopupWindowView();
		
		
		//熱門作品-排序
		final Button mButton = (Button)findViewById(R.id.search_hot);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				//設定圖示
				Drawable img_down = getResources().getDrawable(R.drawable.search_order_down); 
				img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight()); 
				Drawable img_up = getResources().getDrawable(R.drawable.search_order_up); 
				img_up.setBounds(0, 0, img_up.getMinimumWidth(), img_up.getMinimumHeight()); 
				
				// The button tag holds the current order and toggles between "5" and "6"; any tag
				// other than "5", including the starting one set in the layout, leads to "5" with
				// the down icon.
				if (((String)mButton.getTag()).equals("5")) {
					order = "6";
					mButton.setTag("6");
					mButton.setCompoundDrawables(null, null, img_up, null); 
				} else {
					order = "5";
					mButton.setTag("5");
					mButton.setCompoundDrawables(null, null, img_down, null);
				}
				// Like the filter popups, a sort change bumps the generation and reloads from page
				// 1 on an empty list.
				queryGen++;
				
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				
				currentPage = 1;
				mAdapter.clearData();
				new DoHttpTask(false).execute();
			}
		});
		
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent,
					View view, int position, long id) {
				// Only rows with a non-negative id are opened; the Works entity is read back from
				// the tag on the row's title view, so rows without that tag are ignored.
				if (id >= 0) {
					TextView tv = (TextView)view.findViewById(R.id.title_tv);
					if (tv != null) {
						Works entity = (Works)tv.getTag();
						if (entity != null) {
							String url;
							// Whole-design albums are addressed by works id only, partial ones by
							// works id plus photo id; the type is also passed on so the gallery
							// knows which was used.
							if (type.equals("1")) {
								url = Urls.URL_DESIGN_ALL_WORKS_ALBUM + "&works_id=" + entity.getWorksId();
							} else {
								url = Urls.URL_DESIGN_PART_WORKS_ALBUM + 
										"&works_id=" + entity.getWorksId() + 
										"&photo_id=" + entity.getPhotoId();
							}
							
							Intent intent = new Intent();
							intent.setClass(WorksListActivity.this, GalleryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("isHideCompany", entity.getCompanyState());
							bundle.putString("url", url);
							bundle.putString("type", type);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		});
		
		
	}
	
	//選取戶型PopupWindow
	@SuppressLint("InflateParams") 
	public void initPatternPopupWindowView() {
		  // Layout grid uses pos 1 and four columns; the space grid below shares the search_space
		  // button but stores its choice under pos 4.
		  intPopupWindowView(R.id.search_space, R.drawable.search_grid_first, 
				  Constants.DESIGN_ROOM_ARRAY, Constants.DESIGN_ROOM_ID_ARRAY, 1, 4);
	}
	
	//選取空間PopupWindow
	@SuppressLint("InflateParams") 
	public void initSpacePopupWindowView() {
		  intPopupWindowView(R.id.search_space, R.drawable.search_grid_first,
				  Constants.DESIGN_SPACE_ARRAY, Constants.DESIGN_SPACE_ID_ARRAY, 4, 4);
	}
	
	//選取風格PopupWindow
	@SuppressLint("InflateParams") 
	public void initStylePopupWindowView() {
		  intPopupWindowView(R.id.search_style, R.drawable.search_grid_second,
				  Constants.DESIGN_STYLE_ARRAY, Constants.DESIGN_STYLE_ID_ARRAY, 2, 4);
	}
	
	//選取費用PopupWindowView
	@SuppressLint("InflateParams") 
	public void initCostPopupWindowView() {
		  intPopupWindowView(R.id.search_cost, R.drawable.search_grid_third,
				  Constants.DESIGN_COST_ARRAY, Constants.DESIGN_COST_ID_ARRAY, 3, 3);
	}
	
	//共用PopupWindowView（pos：1戶型、2風格、3費用、4空間）
	@SuppressLint("InflateParams") 
	public void intPopupWindowView(int viewId, int resid, String[] name
			, final String[] tag, final int pos, int numColumns) {
		
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Builds one popup for a filter button: a grid of names whose cells carry the tag values,
		// anchored to the button with the given id.
		View view = mLayoutInflater.inflate(R.layout.design_search_grid_area, null);
		
		LinearLayout mLinearLayout = (LinearLayout)view.findViewById(R.id.search_area);
		mLinearLayout.setBackgroundResource(resid);
		
		final GridView gridview = (GridView)view.findViewById(R.id.grid_view);
		gridview.setNumColumns(numColumns);
		gridview.setSelector(new ColorDrawable(0));
		gridview.setAdapter(new SearchGridAdapter(mContext, name, tag));
		
		final Button searchrButton = (Button)findViewById(viewId);
		
		final PopupWindowView mPopupWindowView = new PopupWindowView(mContext, view, searchrButton, -1, -2);
		mPopupWindowView.setPopLocation(0, 5);
		mPopupWindowView.show();
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.search_area_tv);
				if (tv != null) {
					//處理上一次選取的view背景
					ViewGroup lastChildTextView = (ViewGroup)parent.getChildAt(lastSelectedPos[pos - 1]);
					if (lastChildTextView.getChildAt(0) instanceof TextView){
						((TextView)lastChildTextView.getChildAt(0)).setBackgroundResource(R.drawable.drawable_serach_region_bg);
					}
					
					//更換為最新選取的view
					lastSelectedPos[pos - 1] = position;
					int childCount = gridview.getChildCount();
					ViewGroup childTextView;
					for (int i = 0; i < childCount; i++) {
						childTextView = (ViewGroup)gridview.getChildAt(i);
						//設定選取的view背景
						if(lastSelectedPos[pos - 1] == i 
								&& childTextView.getChildAt(0) instanceof TextView){
							((TextView)childTextView.getChildAt(0)).setBackgroundResource(R.drawable.search_selected_bg);
						}
					}
					
					//回傳名稱
					searchrButton.setText(tv.getText());
					mPopupWindowView.hide();
					
					// pos decides which filter field receives the tapped cell's tag value; for
					// example a tap in the style grid (pos 2) sets style and leaves the others as
					// they were.
					if (pos == 1) {
						pattern =  (String)tv.getTag();
					} else if (pos == 2) {
						style =  (String)tv.getTag();
					} else if (pos == 3) {
						cost =  (String)tv.getTag();
					} else if (pos == 4) {
						space =  (String)tv.getTag();
					}
					// Every selection, even of the same cell, bumps the generation and reloads
					// from page 1.
					queryGen++;
					
					mListView.setVisibility(View.GONE);
					mBodyLoadingLayout.setVisibility(View.VISIBLE);
					
					currentPage = 1;
					mAdapter.clearData();
					new DoHttpTask(false).execute();
				}
			}
		});
		
	}

	@Override
	public void onRefresh() {
		// Refresh asks for page 0 and never advances currentPage, so later load-more requests
		// continue from where paging stopped.
		new DoHttpTask(true).execute();
		
	}

	@Override
	public void onLoadMore() {
		// Load-more requests currentPage; the page only advances in onPostExecute when the server
		// answers with status "1".
		new DoHttpTask(false).execute();
	}
	
	//解析資料
	public class DoHttpTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Refresh tasks request page 0 and insert new items with insertList; other tasks request
		 * currentPage and append with addList.
		 */
		boolean isRefresh = true;//刷新
		final int gen;
		
		public DoHttpTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
			// Captures the generation when the task is created, on the UI thread, so onPostExecute
			// can compare it with the value at completion.
			gen = queryGen;
			currentPage = currentPage > 1 ? currentPage : 1;
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable) {
				// The filter fields are read here when the background work runs, not when the task
				// was created.
				int i = isRefresh ? 0 : currentPage;
				
				String url = Urls.URL_DESIGN_WORKS_LIST +
						"&type=" + type +
						"&p=" + i;

				if (pattern != "0" && pattern != null) {
					url += "&pattern=" + pattern;
				}
				if (space != "0" && space != null) {
					url += "&space=" + space;
				}
				if (cost != "0" && cost != null) {
					url += "&cost=" + cost;
				}
				if (style != "0" && style != null) {
					url += "&style=" + style;
				}
				if (order != "0" && order != null) {
					url += "&order=" + order;
				}
				
				//Debug
				final Logger log = Logger.initialize(mContext);
				log.debug(Constants.SYS_IS_DEBUG).i(TAG, url);
				
				response = HttpUtils.GetContentFromUrl(url);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// A filter or sort change made while this request was running makes its result stale,
			// so it is dropped without touching the list or the loading views.
			if (gen != queryGen) {
				return;
			}
			
			// Connectivity is checked again after the request; without a network only the error
			// toast is shown and the response is not parsed.
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			
			//取消讀取畫面顯示
			mBodyLoadingLayout.setVisibility(View.GONE);
			// Loading views and pull indicators are reset before parsing, so they are cleared even
			// when the status is neither "1" nor "0".
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setVisibility(View.VISIBLE);
			
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (content != null && !content.equals("null") && !content.equals("")) {
				
					if(content.containsKey("status")){
						
						String status = (String) content.get("status");
						HashMap<String, Object> data;
						if (content.containsKey("data")) {
							data = (HashMap<String, Object>) content.get("data");
						} else {
							data = new HashMap<String, Object>();
						}
						
						// Status "1" is success; the page counter advances only for non-refresh
						// loads, so after the first successful load currentPage is 2.
						if (status.equals("1")) {
							//當前頁面+1
							if (!isRefresh) {
								currentPage += 1;
							}
							
							//取得物件
							List<HashMap<String, String>> items = (List<HashMap<String, String>>) data.get("items");
							// records is the server's total count as a string; it drives both the
							// result-count toast and the end-of-list check below.
							String records = (String) data.get("records");
							
							List<Works> list = new ArrayList<Works>();
							
							if (items != null && items.size() > 0) {
								
								List<Works> lts = mAdapter.getList();
								
								//解析回傳資料
								for (int i=0; i<items.size(); i++) {
									HashMap<String, String> item = items.get(i);
									Works entity = new Works();
									entity.setWorksId(item.get("works_id"));
									entity.setPhotoId(item.get("photo_id"));
									entity.setTitle(item.get("title"));
									entity.setPhotoSrc(item.get("photo_src"));
									entity.setWidth(item.get("width"));
									entity.setHeight(item.get("height"));
									entity.setCompanyState(item.get("state"));
									
									boolean isExist = false;

									// Looks for an existing row with the same non-empty works id;
									// on a match the row is replaced in place and the item is not
									// added again, so repeated pages or refreshes do not duplicate
									// entries.
									for (int m=0; m<lts.size(); m++) {
										Works lt = lts.get(m);
										if (!entity.getWorksId().equals("")) {
											if (lt.getWorksId().equals(entity.getWorksId())) {
												isExist = true;
											} else {
												isExist = false;
											}
										} else {
											isExist = false;
										}
										
										//判断是否替換舊的資料
										if (isExist) {
											mAdapter.setList(m, entity);
											break;
										}
									}
									// Only items with no match in the adapter are collected for
									// insertion or appending.
									if (!isExist){
										list.add(entity);
									}
								}
								
								if (isRefresh) {
									if (list.size() > 0) {
										Toast.makeText(mContext, "新增" + list.size() + "筆資訊", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
									}
								} else {
									// currentPage equals 2 right after the first page has loaded,
									// so the total-count toast appears once per query rather than
									// on every later page.
									if (currentPage == 2) {
										T.showShort(mContext, getString(R.string.houselist_result_text, records));
									}
								}
								
								// Nothing is added when every item matched an existing row,
								// although matched rows were still updated above.
								if (list.size() > 0) {
									if (isRefresh) {
										mAdapter.insertList(list);
									} else {
										mAdapter.addList(list);
									}
								}
							}
							
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							
							//Debug
							final Logger log = Logger.initialize(mContext);
							log.debug(Constants.SYS_IS_DEBUG).i(TAG, records + "#" + mAdapter.getCount());
							
							//已載入全部資料時關閉加載更多
							if (records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))) {
								// Reached when records is "0" or the adapter holds at least that
								// many rows, for example 45 rows with records "45"; load-more and
								// the footer are then turned off, and a null records value keeps
								// them on.
								mListView.setPullLoadEnable(false);
								mListView.setVisibilityFooterView(false);
							} else {
								mListView.setPullLoadEnable(true);
								mListView.setVisibilityFooterView(true);
							}
							
							//取消讀取畫面顯示
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							
						} else if(status.equals("0")) {
							// Failure status: the server's msg from data is shown if present,
							// otherwise the default message.
							String msg = "獲取資訊失敗！";
							if (data.containsKey("msg")) {
								msg = (String) data.get("msg");
							}
							Toast.makeText(mContext, msg , Toast.LENGTH_SHORT).show();
							
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							
							//取消讀取畫面顯示
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
			
				} else {
					// Shown when the response could not be mapped to JSON content, for example
					// when the request returned nothing.
					Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			
			//列表為空時顯示載入中
			if (mListView.getCount() == 0) {
				// The full-screen loading layout appears only while the list is empty; later pages
				// rely on the list's own footer.
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
}
