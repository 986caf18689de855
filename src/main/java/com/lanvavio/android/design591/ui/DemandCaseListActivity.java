/*
 * Shows a paged, filterable list of demand cases fetched over HTTP, with pull-to-refresh and
 * load-more driven by the XListView callbacks. Three popup grids set the region, nature and cost
 * filters; picking one clears the list, resets paging and starts a fresh load. Each DoHttpTask
 * builds a URL from the shared page counter and filter fields in the background, then parses the
 * JSON on the UI thread, merging rows by demand id into the adapter. A generation counter lets
 * responses that belong to an older filter choice be discarded.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.adapter.DemandCaseAdapter;
import com.lanvavio.android.design591.adapter.SearchGridAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.DemandCase;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.view.PopupWindowView;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

public class DemandCaseListActivity extends BaseActivity implements
		IXListViewListener {
	/**
	 * Tag string; it is not read anywhere in this class.
	 */
	static final String TAG = "DemandCaseListActivity";

	private XListView mListView;
	private ImageButton headLeftBtn;
	private LinearLayout mBodyLoadingLayout;
	private Context mContext;
	private BaseDesignApplication mApp;
	private BaseBaseAdapter<DemandCase> mAdapter;

	/**
	 * Next page to request on load-more; it starts at 1 and is advanced only after a successful
	 * non-refresh response, so after the first page loads it is 2.
	 */
	int currentPage = 1;

	/**
	 * Filter values sent to the server; each starts as "0" and is replaced by the tag of the grid
	 * cell picked in the matching popup.
	 */
	private String regionid = "0";
	private String nature = "0";
	private String cost = "0";

	/**
	 * Last highlighted grid index per popup, indexed by the popup's pos minus one (0 region, 1
	 * nature, 2 cost); all start at 0.
	 */
	private int[] lastSelectedPos = new int[3];

	/**
	 * Bumped on every filter change; each DoHttpTask captures it at construction and drops its
	 * result if it no longer matches.
	 */
	private int filterGeneration = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.design_activity_demand_case_list);

		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		// 初始数据
		initViews();
		// 进行异步请求
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		// With no connection only a toast is shown and nothing is requested, so the loading layout
		// set up in initViews stays visible.
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, R.string.sys_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// The first page is fetched as a load-more (not a refresh) so it requests
			// p=currentPage and then advances the counter.
			new DoHttpTask(false).execute();
		}
	}

	private void initViews() {
		headLeftBtn = (ImageButton) this.findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen and opens MainActivity with selectedid "2" in its extras.
				DemandCaseListActivity.this.finish();
				// 返回主页面
				Intent intent = new Intent();
				intent.setClass(DemandCaseListActivity.this, MainActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("selectedid", "2");
				intent.putExtras(bundle);

				DemandCaseListActivity.this.startActivity(intent);
			}
		});

		mBodyLoadingLayout = (LinearLayout) this
				.findViewById(R.id.body_loading_layout);
		// 需求列表listView
		mListView = (XListView) findViewById(R.id.xListView);
		// The list stays hidden behind the loading layout until a response arrives and
		// onPostExecute swaps them.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mAdapter = new DemandCaseAdapter(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setCanRefresh(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		// Each popup is built once here; its grid listener later drives all reloads caused by
		// filter changes.
		initAreaPopupWindowView();
		initNatruerPopupWindowView();
		initCostPopupWindowView();

		// 设置子项点击事件，Intent打开需求详情
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's title TextView carries its DemandCase as a tag; rows without
				// that view or tag are ignored.
				TextView tv = (TextView) view.findViewById(R.id.demand_title);
				if (tv == null) {
					return;
				}
				DemandCase entity = (DemandCase) tv.getTag();
				if (entity != null) {
					String demand_id = entity.getDemandId();
					// 需要将demand_id传递到下一页
					Intent intent = new Intent();
					intent.setClass(DemandCaseListActivity.this,
							DemandDetailActivity.class);

					Bundle bundle = new Bundle();
					// The detail screen receives both the demand id and the isGebotRecord flag of
					// the tapped entry.
					bundle.putString("isGebotRecord",
							entity.getIsGebotRecord());
					bundle.putString("demand_id", demand_id);
					intent.putExtras(bundle);

					DemandCaseListActivity.this.startActivity(intent);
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
		// Pull-down refresh requests page 0 and does not advance currentPage.
		new DoHttpTask(true).execute();
	}

	@Override
	public void onLoadMore() {
		new DoHttpTask(false).execute();
	}

	@SuppressLint("InflateParams")
	public void initAreaPopupWindowView() {
		// The pos argument (1, 2, 3) selects which filter field and which lastSelectedPos slot a
		// popup writes to; region uses 4 columns, the others 3.
		intPopupWindowView(R.id.search_area, R.drawable.search_grid_first,
				Constants.DEMAND_ADDRESS_ARRAY, Constants.DEMAND_ADDRESS_ID_ARRAY, 1, 4);
	}

	@SuppressLint("InflateParams")
	public void initNatruerPopupWindowView() {
		intPopupWindowView(R.id.search_natruer, R.drawable.search_grid_second,
				Constants.NATRURE_NAME_ARRAY, Constants.NATRURE_ID_ARRAY, 2, 3);
	}

	@SuppressLint("InflateParams")
	public void initCostPopupWindowView() {
		intPopupWindowView(R.id.search_cost, R.drawable.search_grid_third,
				Constants.COST_NAME_ARRAY, Constants.COST_ID_ARRAY, 3, 3);
	}

	/**
	 * Builds one filter popup: inflates a grid with the given names and tags, anchors a
	 * PopupWindowView to the button viewId, and installs the click handler that applies the
	 * choice.
	 */
	@SuppressLint("InflateParams")
	public void intPopupWindowView(int viewId, int resid, String[] name,
			String[] tag, final int pos, int numColumns) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.design_search_grid_area,
				null);
		LinearLayout mLinearLayout = (LinearLayout) view
				.findViewById(R.id.search_area);
		mLinearLayout.setBackgroundResource(resid);
		final GridView gridview = (GridView) view.findViewById(R.id.grid_view);
		// 设置列数目
		gridview.setNumColumns(numColumns);
		// 拖动gridview的item时未释放前的背景透明
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(new SearchGridAdapter(mContext, name, tag));
		Button searchButton = (Button) findViewById(viewId);
		final Button searchButtonText = searchButton;
		final PopupWindowView mPopupWindowView = new PopupWindowView(mContext,
				view, searchButtonText, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置显示位置
		mPopupWindowView.setPopLocation(0, 5);
		mPopupWindowView.show();
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 重新获取TextView
				TextView tv = (TextView) view.findViewById(R.id.search_area_tv);
				if (tv == null) {
					return;
				}

				// 设置上次选中的
				ViewGroup lastChildTextView = (ViewGroup) parent
						.getChildAt(lastSelectedPos[pos - 1]);
				if (lastChildTextView.getChildAt(0) instanceof TextView) {
					lastChildTextView.getChildAt(0).setBackgroundResource(
							R.drawable.drawable_serach_region_bg);
				}
				// 记录本次的
				lastSelectedPos[pos - 1] = position;
				int childCount = gridview.getChildCount();
				// Highlights the child whose index equals the new position; for example picking
				// position 2 gives cell 2 the selected background.
				for (int i = 0; i < childCount; i++) {
					ViewGroup childTextView = (ViewGroup) gridview
							.getChildAt(i);
					if (lastSelectedPos[pos - 1] == i) {
						// 设置选中的背景
						if (childTextView.getChildAt(0) instanceof TextView) {
							childTextView.getChildAt(0).setBackgroundResource(
									R.drawable.search_selected_bg);
						}
					}
				}

				searchButtonText.setText(tv.getText());
				mPopupWindowView.hide();
				// pos 1 writes regionid, 2 writes nature, 3 writes cost; other values change no
				// filter.
				if (pos == 1) {
					regionid = (String) tv.getTag();
				} else if (pos == 2) {
					nature = (String) tv.getTag();
				} else if (pos == 3) {
					cost = (String) tv.getTag();
				}

				// 只要查询条件改变就清空数据，需要重新加载
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				// Paging restarts at 1 and the list is emptied so the new filter's results are not
				// mixed with old rows.
				currentPage = 1;
				mAdapter.clearData();
				mListView.setVisibilityFooterView(true);
				// Invalidates any task already in flight before starting the new one, so a late
				// response for the old filter cannot repopulate the list.
				filterGeneration++;
				new DoHttpTask(false).execute();
			}
		});
	}

	/**
	 * 异步下载数据
	 * 
	 */
	public class DoHttpTask extends AsyncTask<String, Integer, String> {
		boolean isRefresh = true;
		/**
		 * Captured when the task object is created, which is when onRefresh, onLoadMore or a
		 * filter click constructs it.
		 */
		final int generation = filterGeneration;

		public DoHttpTask(boolean flag) {
			isRefresh = flag;
			// Clamps currentPage to at least 1; for example a value of 0 becomes 1.
			currentPage = currentPage > 1 ? currentPage : 1;
		}

		@Override
		protected String doInBackground(String... params) {

			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);
			// Returning null here is paired with onPostExecute, which rechecks connectivity and
			// shows the network toast instead of parsing.
			if (!isNetworkAvailable) {
				return null;
			} else {
				int i = 0;
				// Refresh always requests p=0; load-more requests p=currentPage, e.g. p=1 first,
				// then p=2 after that succeeds.
				if (isRefresh) {
					i = 0; // 下拉刷新
				} else {
					i = currentPage;
				}
				String url = Urls.URL_DESIGN_DEMANDCASE_LIST + "&p=" + i;

				if (regionid != "0" && regionid != null) {
					url += "&regionid=" + regionid;
				}
				if (nature != "0" && nature != null) {
					url += "&nature=" + nature;
				}
				if (cost != "0" && cost != null) {
					url += "&cost=" + cost;
				}

				return HttpUtils.GetContentFromUrl(url);
			}
		}

		// 进行解析任务
		@Override
		protected void onPostExecute(String response) {
			// Stale result from before a filter change: nothing is touched, and the newer task
			// handles the list and loading views.
			if (generation != filterGeneration) {
				return;
			}
			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);
			mBodyLoadingLayout.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setVisibility(View.VISIBLE);
			if (!isNetworkAvailable) {
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> content = JsonUtils.mapperJson(response);
				if (content != null && !content.equals("null")
						&& !content.equals("")) {
					// A response without "status", or with a status other than "1" or "0", falls
					// through without a toast; the loading state was already cleared above.
					if (content.containsKey("status")) {
						String status = (String) content.get("status");
						HashMap<String, Object> data;
						if (content.containsKey("data")) {
							data = (HashMap<String, Object>) content.get("data");
						} else {
							data = new HashMap<String, Object>();
						}

						if (status.equals("1")) {
							// Only load-more advances the page; after the first page succeeds
							// currentPage becomes 2, which is why currentPage == 2 below means the
							// first page just loaded.
							if (!isRefresh) {
								currentPage += 1;
							}
							// 得到数据的列表项
							List<HashMap<String, String>> items = (List<HashMap<String, String>>) data
									.get("items");
							String records = (String) data.get("records");
							List<DemandCase> listtemp = new ArrayList<DemandCase>();
							if (items != null && items.size() > 0) {
								List<DemandCase> lts = mAdapter.getList();
								for (int i = 0; i < items.size(); i++) {
									HashMap<String, String> item = items.get(i);
									DemandCase entity = new DemandCase();
									entity.setDemandTitle(item.get("demand_title"));
									entity.setBrowseNum(item.get("browse_num"));
									entity.setDemandCost(item.get("demand_cost"));
									entity.setDemandTime(item.get("demand_time"));
									entity.setDemandId(item.get("demand_id"));
									entity.setIsGebotRecord(item.get("isGebotRecord"));

									boolean isExist = false;
									for (int m = 0; m < lts.size(); m++) {
										DemandCase lt = lts.get(m);
										// Rows are matched by demand id; a match replaces the
										// existing adapter row in place, while an empty id never
										// matches and is always added as new.
										isExist = !entity.getDemandId().equals("") && lt.getDemandId().equals(entity.getDemandId());
										if (isExist) {
											mAdapter.setList(m, entity);
											break;
										}
									}

									if (!isExist) {
										listtemp.add(entity);
									}
								}
								// Refresh reports how many new rows it found; the first load-more
								// page instead shows the total record count from the server.
								if (isRefresh) {
									if (listtemp.size() > 0) {
										Toast.makeText(
												mContext,
												"新增"
														+ listtemp.size()
														+ "筆資訊",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "沒有新資訊",
												Toast.LENGTH_SHORT).show();
									}
								} else if (currentPage == 2) {
									T.showShort(mContext, getString(R.string.houselist_result_text, records));
								}
								// Only rows not already present are added: refresh passes them to
								// insertList, load-more to addList.
								if (listtemp.size() > 0) {
									if (isRefresh) {
										mAdapter.insertList(listtemp);
									} else {
										mAdapter.addList(listtemp);
									}
								}
							} else if (currentPage == 2) { // 没有数据
								Toast.makeText(mContext, "暫無搜尋記錄！",
										Toast.LENGTH_SHORT).show();
							}
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							// Hides the load-more footer once the server's record total is
							// reached, e.g. records "25" keeps it after 20 rows and hides it at 25
							// or when records is "0".
							if (records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))) {
								mListView.setVisibilityFooterView(false);
							}
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else if (status.equals("0")) {
							String msg = "獲取資訊失敗！";

							// The server message in data.msg, when present, replaces the default
							// failure text.
							if (data.containsKey("msg")) {
								msg = (String) data.get("msg");
							}
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime("剛剛");
							mBodyLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The loading layout is shown only over an empty list, so refresh and load-more on a
			// filled list keep the rows visible.
			if (mListView.getCount() == 0) {
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		// 取消操作时 执行
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
