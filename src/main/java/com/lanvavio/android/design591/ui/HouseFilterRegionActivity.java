/*
 * Shows the region list for the house filter and either returns "no limit" directly or passes the
 * chosen region on to HouseFilterSectionActivity. onCreate wires the header, then fillData builds
 * rows from HouseAreaHelper: a fixed "不限" row with value "0", followed by regions in the order
 * given by the "0" entry of getOrderData. Tapping row 0 returns regionId and regionName with
 * section "0"/"不限" as RESULT_OK; any other row starts the section screen with
 * FLAG_ACTIVITY_FORWARD_RESULT and finishes, so that screen's result reaches whoever started this
 * one.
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

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.tool.HouseAreaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseFilterRegionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	static final String TAG = "HouseFilterRegionActivity";
	
	protected static final int SHOW_EDITOR = 0;
	private Context mContext;
	private BaseDesignApplication mApp;
	
	private ImageButton headLeftBtn;
	
	private ListView mListView = null;
	private SimpleAdapter mAdapter = null;
	/**
	 * Rows shared by the adapter and onItemClick; list positions match adapter positions.
	 */
	private List<Map<String, String>> mList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //要在setContentView之前呼叫. 這行把 Title Bar 移除掉
		setContentView(R.layout.design_activity_house_filter_region);
		
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        
        // initViews must run first, since fillData attaches the adapter to the ListView it looks
        // up.
        initViews();
        fillData();
        
	}
	
	/**
	 * 元件初始
	 */
	private void initViews() {		

        //header
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		
		//set item
        mListView = (ListView) findViewById(R.id.list_view);
	}
	
	/**
	 *  ListView Data
	 */
	private void fillData() {
		mList = getListData();
		
		/**
		 * 用 SimpleAdapter 連結 item 與 Mapping
		 * */
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,R.layout.design_item_house_filter_region,new String[] {"filter_name"}, new int[] {R.id.filter_item_text});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
	}
	
	
	/**
	 *  取得區域列表
	 */
	private ArrayList<Map<String, String>> getListData(){
		ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		
        HouseAreaHelper areaHelper = HouseAreaHelper.getHouseAreaHelper(this);
		Map<String, String> areaData = areaHelper.getRegionData();
		// Entry "0" of the order data maps 1-based position strings to region keys; regionData
		// maps those keys to display names.
		Map<String, String> areaOrderData = (Map<String, String>) areaHelper.getOrderData().get("0");
		Map<String, String> map = null;
		
		map = new HashMap<String, String>();
		map.put("filter_val", "0");
		map.put("filter_name", "不限");
		mList.add(map);
		
		int regionSize = areaData.size();
		// The loop runs over the size of the region map and reads order key i+1, so i=0 places the
		// region stored under order "1" right after the "不限" row.
		for (int i = 0; i < regionSize; i++) {
			map = new HashMap<String, String>();
			String key = areaOrderData.get(String.valueOf(i+1));
			String name = areaData.get(key);
			map.put("filter_val", key);
			map.put("filter_name", name);
			mList.add(map);
		}
		
        return mList;
	}

	
	/**
	 * listview item click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
		Intent intent;
		Bundle bunde;
		// Position 0 is the fixed "不限" row, so the region choice is final and no section screen is
		// needed.
		if(position == 0){
			bunde = new Bundle();
			bunde.putString("regionId", mList.get(position).get("filter_val"));
			bunde.putString("regionName", mList.get(position).get("filter_name"));
			// Section defaults to "0"/"不限", giving callers a complete region-and-section result
			// even without a section pick.
			bunde.putString("sectionId", "0");
			bunde.putString("sectionName", "不限");
			
			intent = new Intent();
			intent.putExtras(bunde);
			
			setResult(RESULT_OK, intent);
			
			finish();
		}else{
			intent = new Intent();
			intent.setClass(this, HouseFilterSectionActivity.class);
			
			bunde = new Bundle();
			bunde.putString("regionId", mList.get(position).get("filter_val"));
			bunde.putString("regionName", mList.get(position).get("filter_name"));
			bunde.putString("sectionId", "0");
			bunde.putString("sectionName", "不限");
	
			intent.putExtras(bunde);
			
			//進入到下一頁
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			overridePendingTransition(R.anim.remain, R.anim.push_left_out);
			startActivity(intent);
			
			finish();
		}
		
	}

}
