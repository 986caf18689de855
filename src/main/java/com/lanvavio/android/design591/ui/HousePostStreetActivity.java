/*
 * Lets the user pick a street within a chosen region and section, then reports the full address
 * choice by broadcast. onCreate reads the region, section and callback extras, builds the views
 * with the loading layout showing, then starts PageTask. PageTask fetches the street list from the
 * server off the UI thread, and its onPostExecute fills mList and sets the adapter. A tap on a row
 * broadcasts every value gathered along the chain plus the chosen street, on the callback action
 * when one was given, then closes the screen.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostStreetActivity extends BaseActivity {

	// debugging
	static final String TAG = "HousePostStreetActivity";

	/**
	 * This is the broadcast action used when no callback action came in the extras.
	 */
	static final String UPDATE_ADDRESS_ACTION = "com.lanvavio.android.design591.ui.updateHouseAddress";

	private Context mContext;
	private SharedPreferencesUtils mPrefs = null;
	private BaseDesignApplication mApp;

	// UI
	private ImageButton headLeftBtn;
	private LinearLayout listListViewLayout;
	private LinearLayout listLoadingLayout;
	private TextView headLayoutTitle;

	/**
	 * The list starts empty rather than null so onPostExecute can append rows to it directly.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;

	private String mCallBackAction = "";
	private String mPostKey = "";
	private int mPostTvId;
	private String mRegionId = "";
	private String mRegionName = "";
	private String mSectionId = "";
	private String mSectionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_house_post_type);

		mContext = this;
		mApp = (BaseDesignApplication) getApplication();

		mPrefs = new SharedPreferencesUtils(mContext, "design591");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPostKey = extras.getString("postKey");
			mPostTvId = extras.getInt("postTvId");
			mRegionId = extras.getString("regionId");
			mRegionName = extras.getString("regionName");
			mSectionId = extras.getString("sectionId");
			mSectionName = extras.getString("sectionName");
			mCallBackAction = extras.getString("callBackAction");
		}
		
		initViews();
		// The task starts only after initViews, because onPostExecute uses the layouts and list
		// view found there.
		new PageTask().execute();
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		listListViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
		listLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		
		// The loading layout stays visible until onPostExecute swaps the two layouts.
		listListViewLayout.setVisibility(View.GONE);
		listLoadingLayout.setVisibility(View.VISIBLE);
		
		headLayoutTitle = (TextView) findViewById(R.id.head_laout_title);
		// For region "A" and section "B" the title reads "A-B"; a null region name appears as
		// "null".
		headLayoutTitle.setText(new StringBuilder(String.valueOf(mRegionName)).append("-")
				.append(mSectionName).toString());

		mListView = (ListView) findViewById(R.id.list_view);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UPDATE_ADDRESS_ACTION);
				// A non-empty callback action replaces the default action, so the caller chooses
				// which receiver gets the result.
				if (mCallBackAction != null && !mCallBackAction.equals("")) {
					intent = new Intent(mCallBackAction);
				}

				Bundle bundle = new Bundle();
				// The name joins region, section and street with no separator, e.g. "A" + "B" +
				// "C" gives "ABC".
				String tempPostKeyName = new StringBuilder(String.valueOf(mRegionName))
						.append(mSectionName)
						.append(mList.get(position).get("filter_name"))
						.toString();
				bundle.putString("postKey", mPostKey);
				bundle.putInt("postTvId", mPostTvId);
				// No street-level key id is produced here; only the name and the separate ids are
				// filled.
				bundle.putString("postKeyId", "");
				bundle.putString("postKeyName", tempPostKeyName);
				bundle.putString("regionId", mRegionId);
				bundle.putString("regionName", mRegionName);
				bundle.putString("sectionId", mSectionId);
				bundle.putString("sectionName", mSectionName);
				bundle.putString("streetId", mList.get(position).get(
						"filter_val"));
				bundle.putString("streetName", mList.get(position).get(
						"filter_name"));

				intent.putExtras(bundle);

				// The result is sent as a broadcast rather than an activity result, so any
				// receiver registered for the action gets it.
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * Fetches and shows the street list for the current region and section.
	 */
	public class PageTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Without a connection no request is made and the result stays null.
			boolean is_network = NetworkUtils.isNetworkConnected(mContext);
			Map<String, Object> data = null;
			if (is_network) {
				String accessToken = mApp.getUserInfo().getAccessToken();
				// The access token, region id and section id are appended as query parameters to
				// the street URL.
				String url = new StringBuilder(Urls.URL_ADDRESS_STREET_ACTION)
						.append("&access_token=")
						.append(accessToken)
						.append("&regionid=").append(mRegionId)
						.append("&sectionid=").append(mSectionId).toString();
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
						.i("", url.replace("&access_token=" + accessToken, "&access_token=***"));
				String content = HttpUtils.GetContentFromUrl(url);
				// The response body is parsed as JSON into a map, which onPostExecute then reads.
				data = (Map<String, Object>) JsonUtils.mapperJson(content);
			}
			return data;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The list is revealed whatever the outcome, so an error still ends the loading state.
			listListViewLayout.setVisibility(View.VISIBLE);
			listLoadingLayout.setVisibility(View.GONE);
			
			// Connectivity is checked again here; when it is off the user gets a network-error
			// toast instead of a list.
			boolean is_network = NetworkUtils.isNetworkConnected(mContext);
			if (!is_network) {
				Toast.makeText(mContext, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else if (result != null && !result.equals("null")
					&& !result.equals("")) {
				// Responses without a "status" key are ignored; status "1" fills the list, "0"
				// shows an error, and any other value does nothing.
				if (result.containsKey("status")) {
					String status = (String) result.get("status");

					Object tempDataObj = null;
					if (result.containsKey("data")) {
						tempDataObj = result.get("data");
					} else {
						// A missing "data" entry is treated as an empty map, so the key checks
						// below simply find nothing.
						tempDataObj = new HashMap<String, Object>();
					}

					Map<String, Object> tempData = (HashMap<String, Object>) tempDataObj;

					if (status.equals("1")) {
						ArrayList<HashMap<String, String>> list;
						if (tempData.containsKey("items")) {
							list = (ArrayList<HashMap<String, String>>) tempData
									.get("items");
						} else {
							list = new ArrayList<HashMap<String, String>>();
						}

						int j = list.size();
						for (int i = 0; i < j; i++) {
							Map<String, String> map = new HashMap<String, String>();
							// Server "id" and "name" are stored under "filter_val" and
							// "filter_name", the keys the click handler and adapter read.
							map.put("filter_val", list.get(i).get("id"));
							map.put("filter_name", list.get(i).get("name"));

							mList.add(map);
						}

						// The adapter is created only after the rows are added.
						mAdapter = new SimpleAdapter(getApplicationContext(),
								mList, R.layout.design_item_house_filter_region,
								new String[] { "filter_name" },
								new int[] { R.id.filter_item_text });
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();

					} else if (status.equals("0")) {
						// The default message is shown only when the server sends no "msg".
						String errorMsg = "獲取資訊失敗！";
						if (tempData.containsKey("msg")) {
							errorMsg = (String) tempData.get("msg");
						}
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	}

}
