/*
 * Lets the user pick one of four house channels (rent, sale, ding, housing) on a segmented tab bar
 * and shows that channel's filter rows. It also holds a keyword box and a search-history list read
 * from a local database. Tab changes, the reset button and onResume all go through
 * initChannelBtnAndList, which sets the shared mCurrentChannelId and rebuilds the rows from
 * HouseHelper. A tapped row opens a region or common picker activity, and onActivityResult writes
 * the picked value back into both the row and HouseHelper. History is read, added and deleted by
 * AsyncTasks that take the channel id current when they start; the delete task reloads the list
 * when it finishes.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.database.SearchDbHelper;
import com.lanvavio.android.design591.entity.Search;
import com.lanvavio.android.design591.event.FilterEvent;
import com.lanvavio.android.design591.tool.HouseHelper;
import com.lanvavio.android.design591.widget.CornerListView;
import com.lanvavio.android.design591.widget.SegmentedRadioGroup;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the item-click listener for the filter rows and as the checked-change listener for the
 * channel tabs.
 */
public class HouseFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, 
	RadioGroup.OnCheckedChangeListener{
	
	static final String TAG = "HouseFilterActivity";
	/**
	 * Each filter row view gets the tag prefix plus its position, for example "custom_3" for the
	 * fourth row. onActivityResult finds the row to update through findViewWithTag with the same
	 * string.
	 */
	private final String ITEM_PREFIX_TAG = "custom_";
	
	private BaseDesignApplication mApp;
	private Context mContext;
	private ScrollView scrollView;
	private Button headLeftBtn;
	private Button headRightBtn;
	private SharedPreferencesUtils mPrefs = null;
	private HouseHelper mHouseHelper = null;
	/**
	 * Starts from the "channelId" intent extra. initChannelBtnAndList replaces it with the
	 * matching value from Constants.CHANNEL_KEY_MAP, and every task receives it as a parameter.
	 */
	private String mCurrentChannelId = null;
	private CornerListView listView = null;
	private ListView mListView2 = null;
	/**
	 * One map per filter row, with the keys filter_key, filter_name, filter_text and filter_inter.
	 * Row positions in the list index into it directly.
	 */
	private List<Map<String, Object>> listData = null;
	private List<Map<String, String>> mList2 = null;
	private SimpleAdapter adapter = null;
	private SimpleAdapter mAdapter2 = null;
	private SegmentedRadioGroup segmentText;
	private Button searchClearBtn;
	private EditText filterKeyword;
	private LinearLayout filterKeywordFix;
	private SearchDbHelper mSearchDbHelper;
	
	/**
	 * Both picker activities are started with this one code. onActivityResult tells their results
	 * apart by the filterPosition extra that comes back.
	 */
	protected static final int REQUEST_CODE = 0;
   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView, so this call has to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.design_activity_house_filter);
        
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        mPrefs = new SharedPreferencesUtils(mContext, "design591");
        mHouseHelper = new HouseHelper(this);
        mSearchDbHelper = SearchDbHelper.getInstance(mContext);
        mCurrentChannelId = mHouseHelper.getCurrentChannelId(getIntent().getExtras(), "channelId");
        
        // Sticky registration for FilterEvent, paired with unregister in onDestroy and
        // removeStickyEvent in onStop.
        EventBus.getDefault().registerSticky(this, FilterEvent.class);
        
        // initViews has to find the tabs, scroll view and keyword views before it calls
        // initChannelBtnAndList. initViews2 must set mListView2 before LoadAllSearchTask reaches
        // onPostExecute.
        initViews();
        initViews2();
     // 載入所有歷史搜尋記錄
        new LoadAllSearchTask().execute(mCurrentChannelId);
    }
	
	/**
	 * Gives the EventBus registration above its onEvent handler for FilterEvent; the body does
	 * nothing with the event.
	 */
	public void onEvent(FilterEvent mFilterEvent){
	}
	
	private void initViews(){
		scrollView = (ScrollView) findViewById( R.id.scroll_view );		
		//headLeftBtn
		headLeftBtn = (Button) findViewById(R.id.head_left_btn);
		// Reset runs in a fixed order: stored filters are cleared first, so the rebuilt rows read
		// empty texts. initChannelBtnAndList reloads the stored keyword, so clearFilterKeyword
		// runs after it to empty both the box and the stored value.
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			// 清除過濾條件
    			mHouseHelper.cleanSelectFilter(mCurrentChannelId);

    			// 初始化Channel按鈕
    			initChannelBtnAndList(mCurrentChannelId);

    			clearFilterKeyword();
				
				// 取消獲取輸入焦點
				unFocusFilterKeyword();
				
    			// 統計
    			MobclickAgent.onEvent(mContext, "HouseFilter_Head_Click", "reset");
    		}
    	});
        
		//headRightBtn
		headRightBtn = (Button) findViewById(R.id.head_right_btn);
		// The keyword is stored before the history record is queued. AddSearchTask runs in the
		// background and is not awaited, so intentFilter2list runs right away.
		headRightBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			MobclickAgent.onEvent(mContext, "HouseFilter_Head_Click", "search");
                
    			// 存搜索記錄
                saveFilterKeyword();
                new AddSearchTask().execute(mCurrentChannelId);
                
    			intentFilter2list();
    		}
    	});
        
        //listView
        listView = (CornerListView) findViewById(R.id.list_view);
        
        //segmentTextView
        segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);
        segmentText.setOnCheckedChangeListener(this);
        
        // 清除按鈕
        searchClearBtn = (Button) findViewById(R.id.search_clear_btn);
        
        // 關鍵詞
        filterKeyword = (EditText) findViewById(R.id.filter_keyword);
        
        // 解決程式一起打開，EditText馬上自動獲取輸入焦點的問題
        filterKeywordFix = (LinearLayout) findViewById(R.id.filter_keyword_fix);
        
        // 設置鍵盤預設隱藏
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Only the DONE action drops focus and the keyboard. Returning false lets the default
        // handling of the action go on.
        filterKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					unFocusFilterKeyword();
				}
				return false;
			}
		});
        
        // The clear button follows the text length: any character shows it, empty text hides it.
        // setText calls from elsewhere also pass through here.
        filterKeyword.addTextChangedListener(new TextWatcher(){
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		if (s.length() > 0) {
        			searchClearBtn.setVisibility(View.VISIBLE);
        		}
        		else {
        			searchClearBtn.setVisibility(View.GONE);
        		}
        	}
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        	public void afterTextChanged(Editable s) { }
        });
        
        // 清除按鈕
        searchClearBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                clearFilterKeyword();
    		}
        });
        
        // 清除搜尋記錄按鈕
        Button userLoginBtn = (Button) findViewById(R.id.user_login_btn);
        // Deletes every history row for the current channel. The task's onPostExecute reloads the
        // list and shows a toast.
        userLoginBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			new DelAllSearchTask().execute(mCurrentChannelId);
    		}
        });
        
        initChannelBtnAndList(mCurrentChannelId);
	}

	private void intentFilter2list() {
	}
	
	/**
	 * 初始化过滤关键词
	 * */
	private void initFilterKeyword(){
		String lastFilterKeyword = mHouseHelper.getFilterKeyword(mCurrentChannelId);
		filterKeyword.setText(lastFilterKeyword);
		if (lastFilterKeyword.length() > 0) {
			searchClearBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 清除关键词
	 * */
	private void clearFilterKeyword(){
		filterKeyword.setText("");
		searchClearBtn.setVisibility(View.GONE);
		mHouseHelper.setFilterKeyword(mCurrentChannelId, "");
	}
	
	/**
	 * 保存关键词
	 * */
	private void saveFilterKeyword(){
		// Concatenating with "" turns the Editable into a String before it is stored.
		mHouseHelper.setFilterKeyword(mCurrentChannelId, "" + filterKeyword.getText());
	}
	
	/**
	 * Moves focus to the placeholder layout so the EditText loses it, then hides the soft keyboard
	 * through the placeholder's window token.
	 */
	private void unFocusFilterKeyword(){
		filterKeywordFix.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow( filterKeywordFix.getWindowToken(), 0 );
		}
	}
	
	/**
	 * Compares channelId with the four map values in order; channelId must not be null. A match
	 * sets mCurrentChannelId, checks the matching tab, stores the channel in HouseHelper and
	 * rebuilds the rows. With no match the rows stay as they are, but the keyword is still
	 * reloaded and the view scrolled up. When check() selects a different tab, onCheckedChanged
	 * calls back in with the same channel. In that inner call the tab is already checked, so the
	 * nesting stops after one level.
	 */
	private void initChannelBtnAndList(String channelId){
		// 初始化目前channelBtn
		if (channelId.equals(Constants.CHANNEL_KEY_MAP.get("rent"))) {
			mCurrentChannelId = Constants.CHANNEL_KEY_MAP.get("rent");
			segmentText.check(R.id.filter_rent_btn);
			mHouseHelper.setChannelId(mCurrentChannelId);
			showFilterList(mCurrentChannelId);
		}
		else if (channelId.equals(Constants.CHANNEL_KEY_MAP.get("sale"))) {
			mCurrentChannelId = Constants.CHANNEL_KEY_MAP.get("sale");
			segmentText.check(R.id.filter_sale_btn);
			mHouseHelper.setChannelId(mCurrentChannelId);			
			showFilterList(mCurrentChannelId);
		}
		else if (channelId.equals(Constants.CHANNEL_KEY_MAP.get("ding"))) {
			mCurrentChannelId = Constants.CHANNEL_KEY_MAP.get("ding");
			segmentText.check(R.id.filter_ding_btn);
			mHouseHelper.setChannelId(mCurrentChannelId);
			showFilterList(mCurrentChannelId);
		}
		else if (channelId.equals(Constants.CHANNEL_KEY_MAP.get("housing"))) {
			mCurrentChannelId = Constants.CHANNEL_KEY_MAP.get("housing");
			segmentText.check(R.id.filter_housing_btn);
			mHouseHelper.setChannelId(mCurrentChannelId);			
			showFilterList(mCurrentChannelId);
		}
		// 初始化过滤关键词
		initFilterKeyword();
		// Runs after setText so that reloading the keyword does not leave the keyboard open.
		unFocusFilterKeyword();
		// 滚动到最上方
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * 根据ChannelId生成对应的过滤列表
	 *
	 * @param channelId
	 *
	 */
	private void showFilterList(String channelId){
		// Row data comes from mCurrentChannelId while the text map comes from channelId. The two
		// are the same whenever initChannelBtnAndList is the caller.
		Map<String, Object> filterListData = mHouseHelper.getFilterListData(mCurrentChannelId);
		
		String[] filterKeyArray = (String[])filterListData.get("filterKeyArray");
		String[] filterNameArray = (String[])filterListData.get("filterNameArray");
		Map<String, String> FilterTextMap = mHouseHelper.getFilterTextMap(channelId);
		
		listData = new ArrayList<Map<String, Object>>();
		// Assumes filterNameArray is at least as long as filterKeyArray. Row 0 is tied to the
		// region picker and every later row to the common picker, the same choice onItemClick
		// makes.
		for (int i = 0; i < filterKeyArray.length; i++) {
			String filterKey = filterKeyArray[i];
			String filterName = filterNameArray[i];
			String filterText = FilterTextMap.get(filterKey);
			Class c = (i == 0) ? HouseFilterRegionActivity.class : HouseFilterCommonActivity.class;
			
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("filter_key", filterKey);
			map.put("filter_name", filterName);
			map.put("filter_text", filterText);
			map.put("filter_inter", c);
			listData.add(map);
		}
		
		adapter = new SimpleAdapter(
				getApplicationContext(),
				listData, 
				R.layout.design_item_house_filter,
				new String[] { "filter_name","filter_text"},
				new int[] { R.id.filter_item_key_text, R.id.filter_item_val_text} ){
			// A recycled convertView gets retagged here, so each tag always matches the position
			// the view now shows.
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setTag(ITEM_PREFIX_TAG + position);
				return view;
			};
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		reSetListViewHeight(channelId);
	}
	
	/**
	 * 根据ChannelId设置列表高度
	 *
	 * @param channelId
	 *
	 */
	public void reSetListViewHeight(String channelId) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if(channelId == Constants.CHANNEL_KEY_MAP.get("rent")){
			params.height = CommonUtils.dip2px(this, 463);
			params.height = CommonUtils.dip2px(this, 565);
		}
		else if (channelId == Constants.CHANNEL_KEY_MAP.get("sale")) {
			params.height = CommonUtils.dip2px(this, 514);
		}
		else if (channelId == Constants.CHANNEL_KEY_MAP.get("ding")) {
			params.height = CommonUtils.dip2px(this, 309);
		}
		else if (channelId == Constants.CHANNEL_KEY_MAP.get("housing")) {
			params.height = CommonUtils.dip2px(this, 155);
		}
		listView.setLayoutParams(params);
	}
	
	/**
	 * Position 0 opens the region picker and any other position opens the common picker. The
	 * position and row label go along as extras and come back in onActivityResult. The filter key
	 * used for analytics is read again from HouseHelper for the current channel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		unFocusFilterKeyword();
		
		String[] filterKeyArray = (String[])mHouseHelper.getFilterListData(mCurrentChannelId).get("filterKeyArray");
		
		Intent intent  = new Intent();
		Class c = (position == 0) ? HouseFilterRegionActivity.class : HouseFilterCommonActivity.class;
		intent.setClass(HouseFilterActivity.this, c);
		Bundle bundle = new Bundle();
		bundle.putInt("filterPosition", position);
		bundle.putString("filterName", listData.get(position).get("filter_name").toString());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);

		// 统计
		HashMap<String, String> statMapTmp = new HashMap<String, String>();
		statMapTmp.put("channel_id", mCurrentChannelId);
		statMapTmp.put("filter_key", filterKeyArray[position]);
		MobclickAgent.onEvent(mContext, "HouseFilter_Filter_Click", statMapTmp);
    }
	
	/**
	 * Only reacts to the channel tab group. The list height is applied again and the history
	 * reloaded for whatever mCurrentChannelId holds after the branch.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == segmentText){
			// 獲取當前點選的Channel
			if(checkedId == R.id.filter_rent_btn){
				initChannelBtnAndList(Constants.CHANNEL_KEY_MAP.get("rent"));
				MobclickAgent.onEvent(mContext, "HouseFilter_Action_Click", "channel_rent");
			}
			else if(checkedId == R.id.filter_sale_btn){
				initChannelBtnAndList(Constants.CHANNEL_KEY_MAP.get("sale"));
				MobclickAgent.onEvent(mContext, "HouseFilter_Action_Click", "channel_sale");
			}
			else if(checkedId == R.id.filter_ding_btn){
				initChannelBtnAndList(Constants.CHANNEL_KEY_MAP.get("ding"));
				MobclickAgent.onEvent(mContext, "HouseFilter_Action_Click", "channel_ding");
			}
			else if(checkedId == R.id.filter_housing_btn){
				initChannelBtnAndList(Constants.CHANNEL_KEY_MAP.get("housing"));
				MobclickAgent.onEvent(mContext, "HouseFilter_Action_Click", "channel_housing");
			}
			
			reSetListViewHeight(mCurrentChannelId);			
			// 重新整理歷史搜尋記錄
			new LoadAllSearchTask().execute(mCurrentChannelId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or differently coded result leaves the list unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// Row 0 builds its label from the region and section extras. "3,5" as sectionId shows
			// sectionName alone. sectionId "7" with regionId "2" shows "regionName-sectionName".
			// sectionId "0" with regionId "2" shows regionName. An empty or missing sectionId
			// keeps the fixed label.
			Bundle bundle = new Bundle();
			bundle = intent.getExtras();
			if (bundle != null) {
				int filterPosition = bundle.getInt("filterPosition");
				if (filterPosition == 0) {
					String filterName = "不限";
					String regionId = bundle.getString("regionId");
					String regionName = bundle.getString("regionName");
					String sectionId = bundle.getString("sectionId");
					String sectionName = bundle.getString("sectionName");
					if (sectionId != null && sectionId.length() > 0) {
						if (sectionId.contains(",")) {
							String[] ids = sectionId.split(",");
							if (ids != null && ids.length > 0) {
								filterName = sectionName;
							}
						}
						// 只存在地区Id和地段Id
						else if (Integer.parseInt(regionId) > 0 && Integer.parseInt(sectionId) > 0) {
							filterName = regionName + "-" + sectionName;
						}
						// 只存在地区Id
						else if (Integer.parseInt(regionId) > 0) {
							filterName = regionName;
						}
					}
					// The row is looked up by its position tag, so it has to be a view the list
					// currently holds.
					LinearLayout item = (LinearLayout)listView.findViewWithTag(ITEM_PREFIX_TAG + filterPosition);
					TextView filterItemValText = (TextView)item.findViewById(R.id.filter_item_val_text);
					filterItemValText.setText(filterName);
					// 存地区Id和地段Id
					mHouseHelper.setFilter("region_id", regionId, regionName);
					mHouseHelper.setFilter("section_id", sectionId, sectionName);
				} 
				else {
					String filterVal = bundle.getString("filter_val");
					String filterName = bundle.getString("filter_name");
					LinearLayout item = (LinearLayout)listView.findViewWithTag(ITEM_PREFIX_TAG + filterPosition);
					TextView filterItemValText = (TextView)item.findViewById(R.id.filter_item_val_text);
					filterItemValText.setText(filterName);
					// The key comes from the row's listData entry. For keys HouseHelper marks as
					// custom, the label is then replaced by the filterText of the matching custom
					// data.
					String filterKey = (String)listData.get(filterPosition).get("filter_key");
					mHouseHelper.setFilter(filterKey, filterVal, filterName);
					// 特殊處理
					if (mHouseHelper.isCustomFilterKey(mCurrentChannelId, filterKey)) {
						String filterText = (String)mHouseHelper.getCustomData(mCurrentChannelId,
								filterKey, filterName).get("filterText");
						filterItemValText.setText(filterText);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt for the current channel on every resume. A second history load
		// therefore follows the one started in onCreate on first start.
		initChannelBtnAndList(mCurrentChannelId);
		new LoadAllSearchTask().execute(mCurrentChannelId);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the sticky registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clears the last sticky FilterEvent from the bus once the activity stops, so a later
		// sticky registration does not get it again.
		EventBus.getDefault().removeStickyEvent(FilterEvent.class);
	}
	
	private void initViews2(){ 
		mListView2 = (ListView)this.findViewById(R.id.list_view2);
	}
	
    /**
     * Saves the current filter state for the given channel as a history row off the UI thread. No
     * result is returned or shown.
     */
    public class AddSearchTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String channelId = params[0];
			mHouseHelper.search2db(channelId);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
    
    public class DelAllSearchTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String channelId = params[0];
			mSearchDbHelper.delAllSearch(channelId);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 重新整理最新的搜索历史
			new LoadAllSearchTask().execute(mCurrentChannelId);
			Toast.makeText(mApp, "清除搜尋記錄成功", Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Expects the database result to hold a "data" map whose "items" entry is a List of Search.
     * onPostExecute turns each item into a label for the history list.
     */
    public class LoadAllSearchTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			String channelId = params[0];
			return mSearchDbHelper.loadHouseSearch(channelId);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// 这里的map说到底就是UI要的数组
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			// The listener below captures this final list, so a click always maps to the item its
			// row was built from.
			final List<Search> items = 
				(List<Search>) ((Map<String, Object>) result.get("data")).get("items");
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Search entity = items.get(i);
				String filter_val = entity.getSearchId();
				String keyword = entity.getKeyword();
				// Label rules: a name "A" with keyword "k" gives "A,k", an empty name with keyword
				// "k" gives "k", and when both are empty the fixed label below is used.
				String filter_name = mHouseHelper.buildFilterName(entity);
				if (keyword != null && !keyword.equals("")) {
					if (filter_name != null && !filter_name.equals("")) {
						filter_name += "," + entity.getKeyword();
					}
					else {
						filter_name = entity.getKeyword();
					}
				}
				// 不限
				if (filter_name == null || filter_name.equals("")) {
					filter_name = "不限";
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("filter_val", filter_val);
				map.put("filter_name", filter_name);
				list.add(map);
			}
			mList2 = list;
			mAdapter2 = new SimpleAdapter(getApplicationContext(), mList2, 
					R.layout.design_item_house_filter_history,
					new String[] { "filter_name" }, new int[] { R.id.filter_item_text });
			mListView2.setAdapter(mAdapter2);
			mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Writes the saved search back into the filter preferences before
					// intentFilter2list is called.
					Search entity = items.get(position);
					// 设置过滤属性
					mHouseHelper.search2prefs(entity);
					intentFilter2list();
				}
			});
			ViewGroup.LayoutParams params = mListView2.getLayoutParams();
			// The height in dp is looked up by item count; for example, two items use
			// LIST_VIEW_HEIGHT[2].
			params.height = CommonUtils.dip2px(mContext, Constants.LIST_VIEW_HEIGHT[mList2.size()]);
			mListView2.setLayoutParams(params);
			LinearLayout searchHistoryLayout = (LinearLayout) findViewById(R.id.search_history_layout);
			// The history section is hidden when the channel has no saved searches and shown
			// otherwise.
			if (mList2.size() <= 0) {
				searchHistoryLayout.setVisibility(View.GONE);
			}
			else {
				searchHistoryLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
