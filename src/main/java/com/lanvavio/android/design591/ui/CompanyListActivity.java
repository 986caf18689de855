/*
 * Shows a paged list of design companies, which the user can narrow by area, cost and service
 * through three grid popups and re-sort with one toggle button. Each filter or sort change does
 * the same things: it resets paging, raises searchGen, clears the adapter and starts a DoHttpTask.
 * Pull-to-refresh and load-more from the XListView also start tasks. Each task builds a query URL
 * from the shared filter fields and currentPage and fetches it off the main thread. Back on the
 * main thread it parses the JSON, merges companies into the adapter by id and decides whether the
 * load-more footer stays visible.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.lanvavio.android.design591.adapter.CompanyAdapter;
import com.lanvavio.android.design591.adapter.SearchGridAdapter;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.Company;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.view.PopupWindowView;
import com.bradatro.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 设计公司列表
 * 
 * 
 */
public class CompanyListActivity extends BaseActivity implements XListView.IXListViewListener {
	static final String TAG = "DesignCompanyActivity";

	private Context mContext;
	private BaseDesignApplication mApp;
	private ImageButton headLeftBtn;
	private LinearLayout mBodyLoadingLayout; // loadingLayout
	private BaseBaseAdapter<Company> mAdapter;
	private XListView mListView;

	/**
	 * Next page to request on load-more. It only advances after a successful non-refresh response,
	 * so a page whose request fails is asked for again.
	 */
	int currentPage = 1;
	/**
	 * Filter and sort values sent to the server. The "0" literals they start with are what
	 * doInBackground treats as "no filter".
	 */
	private String area = "0";
	private String service = "0";
	private String cost = "0";
	private String order = "0";
	/**
	 * Last selected grid position for each popup, indexed by the popup's pos minus one (area 0,
	 * cost 1, service 2). All start at 0, so the first grid item counts as selected until the user
	 * picks another.
	 */
	private int[] lastSelectedPos = new int[3];
	/**
	 * Rises on every filter or sort change; tasks started before the change drop their result.
	 */
	private int searchGen = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_company_list);
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		initViews();

		// Without a connection only a toast appears and no first load starts, so the loading
		// layout set visible in initViews stays on screen.
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (isNetworkAvailable == false) {
			Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
		} else {
			new DoHttpTask(false).execute();
		}
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);

		headLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		mListView = (XListView) findViewById(R.id.xListView);
		// The loading layout covers the screen until the first response arrives; onPostExecute
		// then swaps it for the list.
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mAdapter = new CompanyAdapter(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setCanRefresh(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		// 更多條件抽屜
		initAreaPopupWindowView();
		initCostPopupWindowView();
		initServicePopupWindowView();

		// 排序
		final Button mButton = (Button) findViewById(R.id.search_hot);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable img_down = getResources().getDrawable(R.drawable.search_order_down);
				img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight());
				Drawable img_up = getResources().getDrawable(R.drawable.search_order_up);
				img_up.setBounds(0, 0, img_up.getMinimumWidth(), img_up.getMinimumHeight());
				// The button's tag holds the current order and must be a String. A tag of "3"
				// switches to "4" with the up arrow, and any other tag switches to "3" with the
				// down arrow, so repeated taps alternate 3, 4, 3.
				if (((String) mButton.getTag()).equals("3")) {
					order = "4";
					mButton.setTag("4");
					mButton.setCompoundDrawables(null, null, img_up, null);
				} else {
					order = "3";
					mButton.setTag("3");
					mButton.setCompoundDrawables(null, null, img_down, null);
				}
				// searchGen is raised before the new task is built because the task copies
				// searchGen in its field initializer. A task built first would keep the old
				// generation and discard its own result.
				mListView.setVisibility(View.GONE);
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
				currentPage = 1;
				searchGen++;
				mAdapter.clearData();
				new DoHttpTask(false).execute();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's Company comes from the tag on its title view, so a row without
				// that view or tag does nothing. Only the company id is passed to the detail
				// screen.
				TextView tv = (TextView) view.findViewById(R.id.title_tv);
				if (tv != null) {
					Company entity = (Company) tv.getTag();
					if (entity != null) {
						Intent intent = new Intent();
						intent.setClass(CompanyListActivity.this, CompanyDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("company_id", entity.getCompanyId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 地區
	 */
	@SuppressLint("InflateParams")
	public void initAreaPopupWindowView() {
		// The area grid uses pos 1 and four columns; cost and service below use pos 2 and 3 with
		// three columns each.
		intPopupWindowView(R.id.search_area, R.drawable.search_grid_first, Constants.DEMAND_ADDRESS_ARRAY,
				Constants.DEMAND_ADDRESS_ID_ARRAY, 1, 4);
	}

	/**
	 * 設計費用
	 */
	@SuppressLint("InflateParams")
	public void initCostPopupWindowView() {
		intPopupWindowView(R.id.search_cost, R.drawable.search_grid_second, Constants.DESIGN_COST_ARRAY,
				Constants.DESIGN_COST_ID_ARRAY, 2, 3);
	}

	/**
	 * 服務內容
	 */
	@SuppressLint("InflateParams")
	public void initServicePopupWindowView() {
		intPopupWindowView(R.id.search_service, R.drawable.search_grid_third, Constants.DESIGN_SERVICE_ARRAY,
				Constants.DESIGN_SERVICE_ID_ARRAY, 3, 3);
	}

	/**
	 * 斗智全能抽屜
	 */
	@SuppressLint("InflateParams")
	public void intPopupWindowView(int viewId, int resid, final String[] name, final String[] tag, final int pos,
			int numColumns) {
		// Builds one popup: a grid of labels from name, with values from tag, anchored to the
		// button viewId. pos (1 to 3) picks both the lastSelectedPos slot and the filter field
		// that a pick writes.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.design_search_grid_area, null);
		LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.search_area);
		mLinearLayout.setBackgroundResource(resid);
		final GridView gridview = (GridView) view.findViewById(R.id.grid_view);
		gridview.setNumColumns(numColumns);
		gridview.setSelector(new ColorDrawable(0));
		gridview.setAdapter(new SearchGridAdapter(mContext, name, tag));
		final Button searchButton = (Button) findViewById(viewId);
		final PopupWindowView mPopupWindowView = new PopupWindowView(mContext, view, searchButton, -1, -2);
		mPopupWindowView.setPopLocation(0, 5);
		mPopupWindowView.show();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.search_area_tv);
				if (tv != null) {
					// 取得上次選取、現在選取、自訂圖背景置換
					ViewGroup lastChildTextView = (ViewGroup) parent.getChildAt(lastSelectedPos[pos - 1]);
					if (lastChildTextView.getChildAt(0) instanceof TextView) {
						lastChildTextView.getChildAt(0).setBackgroundResource(R.drawable.drawable_serach_region_bg);
					} // end if
					lastSelectedPos[pos - 1] = position;
					int childCount = gridview.getChildCount();
					for (int i = 0; i < childCount; i++) {
						ViewGroup childTextView = (ViewGroup) gridview.getChildAt(i);
						if (lastSelectedPos[pos - 1] == i) {
							if (childTextView.getChildAt(0) instanceof TextView) {
								childTextView.getChildAt(0).setBackgroundResource(R.drawable.search_selected_bg);
							} // end if
						} // end if
					} // end for
						// 顯示文字更變、tag紀錄上次選取、重新request讓listview更新
					searchButton.setText(tv.getText());
					mPopupWindowView.hide();
					// The chosen filter value is the tapped label's tag, which must be a String,
					// while the button shows the label's text.
					if (pos == 1) {
						area = (String) tv.getTag();
					} else if (pos == 2) {
						cost = (String) tv.getTag();
					} else if (pos == 3) {
						service = (String) tv.getTag();
					} // end if
					// Starts over from page 1 with the new filter. As with the sort button,
					// searchGen rises before the task is built.
					mListView.setVisibility(View.GONE);
					mBodyLoadingLayout.setVisibility(View.VISIBLE);
					currentPage = 1;
					searchGen++;
					mAdapter.clearData();
					new DoHttpTask(false).execute();
				} // end if
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh asks for page 0 and never moves currentPage, while load-more asks for
		// currentPage.
		new DoHttpTask(true).execute();
	}

	@Override
	public void onLoadMore() {
		new DoHttpTask(false).execute();
	}

	public class DoHttpTask extends AsyncTask<String, Integer, String> {

		boolean isRefresh = true;
		/**
		 * Generation at construction time. onPostExecute drops the result if a filter or sort
		 * change happened since.
		 */
		final int gen = searchGen;

		public DoHttpTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
			// Clamps currentPage to at least 1 before any request is built.
			currentPage = currentPage > 1 ? currentPage : 1;
		}

		@Override
		protected String doInBackground(String... params) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable == false)
				return null;
			// Example: a refresh sends p=0, while a load-more with currentPage 2, area "5" and
			// order "3" gives the list URL plus "&p=2&area=5&order=3".
			int i = isRefresh ? 0 : currentPage;
			String url = Urls.URL_DESIGN_COMPANY_LIST + "&p=" + i;
			// Comparison is by reference, so a filter is left out only when it is null or the same
			// "0" literal instance the fields start with.
			if (area != "0" && area != null) {
				url += "&area=" + area;
			} // end if
			if (service != "0" && service != null) {
				url += "&service=" + service;
			} // end if
			if (cost != "0" && cost != null) {
				url += "&cost=" + cost;
			} // end if
			if (order != "0" && order != null) {
				url += "&order=" + order;
			} // end if
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, url);
			// Returns null without a connection. onPostExecute checks connectivity again instead
			// of testing the response.
			return HttpUtils.GetContentFromUrl(url);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String response) {
			// A stale task returns before touching any view, so it leaves the loading layout and
			// the refresh header as they are.
			if (gen != searchGen)
				return;
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			mBodyLoadingLayout.setVisibility(View.GONE);

			// 網路異常
			if (isNetworkAvailable == false) {
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setVisibility(View.VISIBLE);
				return;
			}

			HashMap<String, Object> content = JsonUtils.mapperJson(response);
			if ((content == null) || content.equals("null") || content.equals("")) {
				Toast.makeText(mContext, "獲取資訊失敗！", Toast.LENGTH_SHORT).show();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setVisibility(View.VISIBLE);
			} else {
				// 獲取status，status：0 代表錯誤,取msg值；status：1 代表正確，取items值。
				if (content.containsKey("status")) {
					// status must be a String. A status other than "1" or "0" updates no views,
					// and a missing data object is read as an empty map.
					final String status = (String) content.get("status");
					HashMap<String, Object> data;
					if (content.containsKey("data")) {
						data = (HashMap<String, Object>) content.get("data");

					} else {
						data = new HashMap<String, Object>();
					}
					if (status.equals("1")) {
						// Load-more advances the page as soon as the server reports success, even
						// when items is empty.
						if (!isRefresh)
							currentPage++;
						List<HashMap<String, String>> items = (List<HashMap<String, String>>) data.get("items");
						// records, when present, must be a numeric string, because it is parsed further down.
						String records = (String) data.get("records");
						List<Company> listtemp = new ArrayList<Company>();
						if (items != null && items.size() > 0) {
							List<Company> lts = mAdapter.getList();
							for (int i = 0; i < items.size(); i++) {
								HashMap<String, String> item = items.get(i);
								Company entity = new Company();
								entity.setCompanyId(item.get("company_id"));
								entity.setTitle(item.get("company_name"));
								entity.setGebotSum(item.get("gebot_sum"));
								entity.setWorksNum(item.get("works_num"));
								entity.setBrowseNum(item.get("browse_num"));
								entity.setAddress(item.get("address"));
								entity.setPhotoSrc(item.get("photo_src"));
								entity.setLicenceStatus(item.get("licenceStatus"));

								// A company whose non-empty id already appears in the adapter
								// replaces that entry in place and is not added again; only unseen
								// ones go to listtemp. For example, refreshing with ids A, B, C
								// over a list holding B replaces B and inserts A and C, with a
								// toast reporting 2 new items.
								boolean isExist = false;
								for (int m = 0; m < lts.size(); m++) {
									Company lt = lts.get(m);
									if (!entity.getCompanyId().equals("")
											&& (lt.getCompanyId().equals(entity.getCompanyId()))) {
										isExist = true;
									} else {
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

							if (isRefresh) {
								if (listtemp.size() > 0) {
									Toast.makeText(mContext, "新增" + listtemp.size() + "筆資訊", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(mContext, "沒有新資訊", Toast.LENGTH_SHORT).show();
								}
							} else {
								// currentPage is 2 right after page 1 has loaded, so the
								// total-records toast appears once after each fresh search,
								// provided items was not empty.
								if (currentPage == 2) {
									T.showShort(mContext,
											getString(R.string.houselist_result_text, records));
								}
							}
							// New companies from a refresh go through insertList and those from a
							// load-more through addList. Replaced ones were already updated in the
							// loop above.
							if (listtemp.size() > 0) {
								if (isRefresh)
									mAdapter.insertList(listtemp);
								else
									mAdapter.addList(listtemp);
							}
						}

						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setRefreshTime("剛剛");

						Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
								.i(TAG, records + "#" + mAdapter.getCount());

						// The footer hides once everything is loaded. With records "25" it stays
						// while the adapter holds 20 and hides at 25. A records value of "0" hides
						// it at once, and a missing records keeps it shown.
						if (records != null && (Integer.parseInt(records) == 0 || mAdapter.getCount() >= Integer.parseInt(records))) {
							mListView.setVisibilityFooterView(false);
						} else {
							mListView.setVisibilityFooterView(true);
						}

						mBodyLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					} else if (status.equals("0")) {
						String s = "獲取資訊失敗！";
						if (data.containsKey("msg"))
							s = (String) data.get("msg");
						Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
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
			// Shows the loading layout only while the list has nothing in it, so refresh and
			// load-more on a filled list keep the list visible.
			if (mListView.getCount() == 0) {
				mBodyLoadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
