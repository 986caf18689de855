/*
 * Shows a single-choice list for one house filter, chosen by the "filterPosition" extra, and hands
 * the picked value back to the calling screen as an activity result. onCreate reads the extras,
 * then initViews wires the header and calls showListData, which asks HouseHelper for the current
 * channel's filter key, labels and display order and builds the rows, always with a fixed "不限" row
 * of value "0" first. A tap goes to redirectToActivity: the value "99" opens a range dialog whose
 * confirm button builds a "from,to" string, while any other value is returned at once. Both paths
 * put filterPosition, filter_val and filter_name into a RESULT_OK intent and finish.
 */
package com.lanvavio.android.design591.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.event.FilterEvent;
import com.lanvavio.android.design591.tool.HouseHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseFilterCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener   {
	
	protected static final int SHOW_EDITOR = 0;
	static final String TAG = "HouseFilterCommonActivity";
	
	private Context mContext;
	private BaseDesignApplication mApp;
	private SharedPreferencesUtils mPrefs = null;
	
	private TextView headLayoutTitle;
	private ImageButton headLeftBtn;
	
	private ListView listView = null;
	private List<Map<String, String>> listData = null;
	private SimpleAdapter adapter = null;

	/**
	 * Index into the channel's filterKeyArray, taken from the "filterPosition" extra; it keeps -1
	 * only when the intent carries no extras at all.
	 */
	private int filterPosition = -1;
	private String filterName = null;
	/**
	 * Set in showListData and reused in redirectToActivity, so the custom-range dialog reads its
	 * settings for the same channel the list was built from.
	 */
	private String mCurrentChannelId = null;
	private HouseHelper mHouseHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //要在setContentView之前呼叫. 這行把 Title Bar 移除掉
		setContentView(R.layout.design_activity_house_filter_common);
        
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        mPrefs = new SharedPreferencesUtils(mContext, "design591");
        mHouseHelper = new HouseHelper(this);
        
        // Extras must be read before initViews, because showListData needs filterPosition to pick
        // the filter key and filterName for the header title.
        Bundle bunde = getIntent().getExtras();
        if(bunde != null){
        	filterPosition = bunde.getInt("filterPosition");
        	filterName = String.valueOf(bunde.getCharSequence("filterName"));
        }
		
		initViews();
	}
	
	/*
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
		headLayoutTitle = (TextView)findViewById(R.id.head_laout_title);
		
		//set item
        listView = (ListView) findViewById(R.id.list_view);
        
        showListData();
	}
	
	private void showListData(){
		listData = new ArrayList<Map<String, String>>();		 
		
		mCurrentChannelId = mHouseHelper.getChannelId();
		Map<String, Object> filterDatas = mHouseHelper.getFilterListData(mCurrentChannelId);
		// filterPosition selects which filter this screen lists; redirectToActivity repeats the
		// same lookup to reach the matching custom-range settings.
		String[] filterKeyArray = (String[])filterDatas.get("filterKeyArray");
		String filterKey = filterKeyArray[filterPosition];

        // layerFilterData maps a filter value to its label, and layerFilterOrderData maps a
        // 1-based position string to a value, so the order map decides row order and the label map
        // supplies the text.
        Map<String, String> layerFilterData = (Map<String, String>)mHouseHelper.buildHouseFilterData(mCurrentChannelId).get(filterKey);
        Map<String, String> layerFilterOrderData = (Map<String, String>)mHouseHelper.getHouseOrderData(mCurrentChannelId).get(filterKey);
        
        //current is near
        //0:一般模式,1:附近物件模式,2:小地圖模式
        boolean isNearMode = mPrefs.get("current_is_near_mode", "0").equals("1");
        String filter_val = "";
        String filter_name = "";
        Map<String, String> filterListPersion = new HashMap<String, String>();
		// The first row is always "不限" with value "0", so list position 0 never maps to a
		// HouseHelper entry.
		filter_val = "0";
		filter_name = "不限";
        
		filterListPersion.put("filter_val", filter_val);
		filterListPersion.put("filter_name", filter_name);
		listData.add(filterListPersion);
        
        // The row count comes from the label map, and each pass reads order key j+1. For example,
        // with order {"1":"3","2":"7"}, j=0 yields value "3" and its label, then j=1 yields "7"; a
        // missing order key gives null for both value and label.
        for(int j=0; j<layerFilterData.size(); j++){
        	filterListPersion = new HashMap<String, String>();
    		filter_val = layerFilterOrderData.get(String.valueOf(j+1));
    		filter_name = layerFilterData.get(filter_val);
    		
    		filterListPersion.put("filter_val", filter_val);
    		filterListPersion.put("filter_name", filter_name);
			
			listData.add(filterListPersion);
        			
	    }
		
		/*
		 * 用 SimpleAdapter 連結 item 與 Mapping
		 * */
		adapter = new SimpleAdapter(getApplicationContext(), listData,R.layout.design_item_house_filter_region,new String[] {"filter_name"}, new int[] {R.id.filter_item_text});
        // Only filter_name is bound to filter_item_text; filter_val stays in listData and is read
        // back on click by list position.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        headLayoutTitle.setText(filterName);
	}
	
	/*
	 * listview item click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is backed by listData itself, so the clicked position indexes the same row
		// map.
		redirectToActivity(position);
	}
	
	/*
	 * redirect to Activity
	 */
	private void redirectToActivity(int position) {
		Intent intent;
		Bundle bunde;
		
		String filter_val = listData.get(position).get("filter_val");
		
		// "99" marks the custom-range row, which needs user input before a result can be returned.
		if(filter_val.equals("99")){
			//自訂區間
			Map<String, Object> filterDatas = mHouseHelper.getFilterListData(mCurrentChannelId);
			String[] filterKeyArray = (String[])filterDatas.get("filterKeyArray");
			String filterKey = filterKeyArray[filterPosition];
			
			// getCustomData supplies the dialog title, the unit label and the maximum digit count
			// as strings; the length is parsed to an int for the input filters.
			Map<String, String> custom = mHouseHelper.getCustomData(mCurrentChannelId, filterKey, null);
			String alertDialogTitle = custom.get("alertDialogTitle");
			String alertDialogUnit = custom.get("alertDialogUnit");
			final int alertDialogMaxLength = Integer.parseInt(custom.get("alertDialogMaxLength"));
			
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View textEntryView = factory.inflate(R.layout.design_dialog_house_filter_custom, null);
			// 設置單位
			TextView unitTv = (TextView) textEntryView.findViewById(R.id.unit_tv);
			unitTv.setText(alertDialogUnit);			
			// 設置輸入限制
			final EditText fromValEt = (EditText) textEntryView.findViewById(R.id.from_val_et);
			final EditText toValEt = (EditText) textEntryView.findViewById(R.id.to_val_et);
			// Both fields share the same length cap, so neither bound can exceed
			// alertDialogMaxLength characters.
			fromValEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(alertDialogMaxLength)} );
			toValEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(alertDialogMaxLength)} );
			 
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert
				.setTitle(alertDialogTitle)
				.setView(textEntryView)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 String filter_name = "";
						 String fromValEtTxt = fromValEt.getText().toString();
						 String toValEtTxt = toValEt.getText().toString();
						 
						 boolean isFromTo = false;
						 boolean isOnlyFrom = false;
						 boolean isOnlyTo = false;
						 
						 // With both fields empty only a toast is shown; the button still closes
						 // the dialog and no result is set, so the list stays open.
						 if(fromValEtTxt.equals("") && toValEtTxt.equals("") ){
							Toast.makeText(mContext, "請填寫完整的範圍！", Toast.LENGTH_SHORT).show();
						 }else{
							 if( fromValEtTxt != null && !fromValEtTxt.equals("") && toValEtTxt != null && !toValEtTxt.equals("") ){
								 isFromTo = true;
							 }
							 
							 //only one input 
							 if( fromValEtTxt != null && !fromValEtTxt.equals("") && (toValEtTxt == null || toValEtTxt.equals("")) ){
								 isOnlyFrom = true;
								 toValEtTxt = "∞";
							 }
							 // Only an upper bound was entered: the lower bound becomes "0", so an
							 // empty field and "800" give "0,800".
							 if( (fromValEtTxt == null || fromValEtTxt.equals("") ) && toValEtTxt != null && !toValEtTxt.equals("") ){
								 isOnlyTo = true;
								 fromValEtTxt = "0";
							 }
							 
							 //數字大小判斷 *FromTo 才要判斷
							if(isFromTo){
								 if(Integer.parseInt(fromValEtTxt) > Integer.parseInt(toValEtTxt)){
									 String tmp = fromValEtTxt;
									 fromValEtTxt = toValEtTxt;
									 toValEtTxt = tmp;
								 }
							}
							 
							filter_name = fromValEtTxt + "," + toValEtTxt;						 
						
							Intent intent = new Intent();
							intent.setClass(HouseFilterCommonActivity.this, HouseFilterActivity.class);
							
							Bundle bunde = new Bundle();
							bunde.putInt("filterPosition", filterPosition);
							// filter_val stays "99" so the receiving screen can tell a custom
							// range from a listed value; the range itself travels in filter_name.
							bunde.putString("filter_val", "99");
							bunde.putString("filter_name", filter_name);
							Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, filter_name.toString());
							
							intent.putExtras(bunde);
							
							// The result must be set before finish so the caller receives it in
							// onActivityResult.
							setResult(RESULT_OK, intent);
							
							finish();
						}
					 }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 // Cancel does nothing beyond the dialog's own dismissal, leaving the list
					 // open for another choice.
					 public void onClick(DialogInterface dialog, int whichButton) {
					 }
				});
			
			// 對話框開啟時即顯示輸入法
			AlertDialog alertDialog = alert.create();
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditTexts take the input method;
			// SOFT_INPUT_STATE_ALWAYS_VISIBLE then asks for the keyboard when the window gains
			// focus.
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			
			alertDialog.show();		
		}else {
			// A sticky post keeps the latest FilterEvent in EventBus, so subscribers that register
			// later still receive it.
			EventBus.getDefault().postSticky(new FilterEvent("abc"));

			// 一般項目
			intent = new Intent();
			intent.setClass(this, HouseFilterActivity.class);

			bunde = new Bundle();
			bunde.putInt("filterPosition", filterPosition);
			// The tapped row's own value and label are returned, e.g. "0" and "不限" for the first
			// row.
			bunde.putString("filter_val", listData.get(position).get("filter_val"));
			bunde.putString("filter_name", listData.get(position).get("filter_name"));

			intent.putExtras(bunde);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
