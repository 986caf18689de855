/*
 * Lets the user pick a section within a region already chosen on an earlier screen, and passes
 * that choice on to the street screen. The region, the post key and target view id, and the
 * callback action all arrive as intent extras. The section list is built from HouseAreaHelper's
 * data for that region, in the order set by its order map, and shown through a SimpleAdapter. A
 * tap forwards every incoming extra plus the chosen section's id and name to
 * HousePostStreetActivity, then closes this screen.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.tool.HouseAreaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostSectionActivity extends BaseActivity {

	// debugging
	static final String TAG = "HousePostRegionActivity";

	private Context mContext;
	private SharedPreferencesUtils mPrefs = null;
	private BaseDesignApplication mApp;

	// UI
	private ImageButton headLeftBtn;
	private TextView headLayoutTitle;

	private List<Map<String, String>> mList = null;
	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;

	private String mCallBackAction = "";
	private String mPostKey = "";
	private int mPostTvId;
	private String mRegionId = "";
	private String mRegionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_house_post_type);

		mContext = this;
		mApp = (BaseDesignApplication) getApplication();

		mPrefs = new SharedPreferencesUtils(mContext, "design591");

		// With no extras every field keeps its default, "" or 0; a missing key makes getString
		// return null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPostKey = extras.getString("postKey");
			mPostTvId = extras.getInt("postTvId");
			mRegionId = extras.getString("regionId");
			mRegionName = extras.getString("regionName");
			mCallBackAction = extras.getString("callBackAction");
		}
		
		initViews();
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		headLayoutTitle = (TextView) findViewById(R.id.head_laout_title);
		// The header shows only the region name; the street screen later extends it with the
		// section name.
		headLayoutTitle.setText(mRegionName);

		mListView = (ListView) findViewById(R.id.list_view);
		// The list must exist before the adapter is built, because the adapter binds its
		// "filter_name" entries to the row text view.
		mList = getList();
		
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,
				R.layout.design_item_house_filter_region, new String[] { "filter_name" },
				new int[] { R.id.filter_item_text });
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(HousePostSectionActivity.this,
						HousePostStreetActivity.class);
				Bundle bundle = new Bundle();
				// Every value received is passed on unchanged, so the street screen can finish the
				// chain without coming back here.
				bundle.putString("postKey", mPostKey);
				bundle.putInt("postTvId", mPostTvId);
				bundle.putString("regionId", mRegionId);
				bundle.putString("regionName", mRegionName);
				bundle.putString("callBackAction", mCallBackAction);
				// The row's "filter_val" holds the section id set in getList.
				bundle.putString("sectionId", mList.get(position)
						.get("filter_val"));
				bundle.putString("sectionName", mList.get(position).get(
						"filter_name"));

				intent.putExtras(bundle);

				startActivity(intent);
				// Finishing here means closing the street screen returns to whatever opened this
				// one, not to this list.
				finish();
			}
		});
	}

	private ArrayList<Map<String, String>> getList() {

		ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		HouseAreaHelper mHelper = HouseAreaHelper.getHouseAreaHelper(this);
		Map<String, String> mRegionMap = mHelper.getSectionData(mRegionId);
		// The order map for the region lists section ids by position, keyed by strings counting up
		// from "1".
		Map<String, String> mOrderMap = (Map<String, String>) mHelper.getOrderData().get(mRegionId);
		int j = mOrderMap.size();
		// the order map is keyed by 1-based position
		for (int i = 0; i < j; i++) {
			map = new HashMap<String, String>();

			// For i = 0 the key is "1", which gives the first section id; that id then looks up
			// its name in the region's section map, and an id missing there gives a null name.
			String tempSectionId = mOrderMap.get(String.valueOf(i + 1));
			String tempSectionName = mRegionMap.get(tempSectionId);

			map.put("filter_val", tempSectionId);
			map.put("filter_name", tempSectionName);
			listData.add(map);
		}

		return listData;
	}

}
