/*
 * Builds a bid-condition screen with three checkbox groups: cost, address and area. It loads the
 * user's saved choices from the server and posts a new selection. onCreate fills each
 * FixGridLayout with one CheckBox per constant entry, tagged with the matching id, and then wires
 * the buttons in initViews. showDemandCodition then fetches the saved values, swaps the loading
 * layout for the content and ticks the matching boxes. On submit, the checked tags of each group
 * are joined with commas and sent by SettingDemandCondition, whose reply is passed to
 * PromptActivity.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.entity.User;
import com.lanvavio.android.design591.util.HttpUtils;
import com.lanvavio.android.design591.view.FixGridLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类功能描述:招标条件设置类
 *
 */
@SuppressLint("InflateParams")
public class DemandSettingActivity extends BaseActivity {

	/**
	 * Tag passed to Logger when the load request is logged.
	 */
	static final String TAG = "DemandSettingActivity";
	private Context mContext;
	private BaseDesignApplication mApp;
	/**
	 * Holds only the CheckBoxes added in onCreate, so a child's position is what the restore loops
	 * use to find that box's id.
	 */
	private FixGridLayout costFixGridLayout;
	private FixGridLayout addressFixGridLayout;
	private FixGridLayout areaFixGridLayout;
	private ImageButton headLeftBtn;
	private Button settingSubmit;
	/**
	 * Created on each submit and cancelled in SettingDemandCondition.onPostExecute, so it must be
	 * set before that task is executed.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Shown while the saved conditions are loading, in place of mMainContentLayout.
	 */
	private LinearLayout mBodyLoadingLayout;

	private LinearLayout mMainContentLayout;
	private TextView mDemandSettingTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.design_activity_demand_setting);
		
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();

		costFixGridLayout = (FixGridLayout) findViewById(R.id.demand_cost);
		// Index 0 of the cost arrays is skipped, so child i holds COST_ID_ARRAY[i+1]; for example,
		// child 0 is tagged COST_ID_ARRAY[1]. The restore loop in showDemandCodition depends on
		// this offset.
		costFixGridLayout.setColumnNum(2);
		for (int i = 1; i < Constants.COST_NAME_ARRAY.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(Constants.COST_NAME_ARRAY[i]);
			box.setTag(Constants.COST_ID_ARRAY[i]);
			costFixGridLayout.addView(box);
		}

		addressFixGridLayout = (FixGridLayout) findViewById(R.id.demand_address);
		// The address group also starts at index 1 and lays out three boxes per row.
		addressFixGridLayout.setColumnNum(3);
		for (int i = 1; i < Constants.DEMAND_ADDRESS_ARRAY.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(Constants.DEMAND_ADDRESS_ARRAY[i]);
			box.setTag(Constants.DEMAND_ADDRESS_ID_ARRAY[i]);
			addressFixGridLayout.addView(box);
		}
		
		areaFixGridLayout = (FixGridLayout) findViewById(R.id.demand_area);
		areaFixGridLayout.setColumnNum(2);
		// The area arrays start at index 0, so child i matches DEMAND_AREA_ID_ARRAY[i] with no
		// offset.
		for (int i = 0; i < Constants.DEMAND_AREA_ARRAY.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(Constants.DEMAND_AREA_ARRAY[i]);
			box.setTag(Constants.DEMAND_AREA_ID_ARRAY[i]);
			areaFixGridLayout.addView(box);
		}

		// 初始化相应控件内容
		initViews();
		// Runs after initViews because onPostExecute touches the loading and content layouts and
		// settingSubmit, which initViews assigns.
		new showDemandCodition().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 加载过程中的页面loading
		mBodyLoadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		mMainContentLayout = (LinearLayout) findViewById(R.id.main_content);
		// 设置招标条件名称
		mDemandSettingTitle = (TextView) findViewById(R.id.demand_setting_title);
		// The form stays hidden until showDemandCodition reports back with a network connection.
		mMainContentLayout.setVisibility(View.GONE);
		mBodyLoadingLayout.setVisibility(View.VISIBLE);
		
		//设置招标申请名称
		User user = mApp.getUserInfo();
		// "1" means conditions were already set; SettingDemandCondition stores that value after a
		// successful submit. getIsDemandSetting must not return null here.
		if(user.getIsDemandSetting().equals("1")){
			mDemandSettingTitle.setText("修改招標條件");
		}else{
			mDemandSettingTitle.setText("設置招標條件");
		}
		// 返回按钮
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击提交招标条件按钮
		settingSubmit = (Button) findViewById(R.id.setting_submit);
		settingSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each string collects the checked tags of one group in child order, separated by
				// commas. For example, checked cost boxes tagged "2" and "4" give "2,4".
				String costStr = "";
				String addressStr = "";
				String areaStr = "";

				for (int i = 0; i < costFixGridLayout.getChildCount(); i++) {
					if (costFixGridLayout.getChildAt(i) instanceof CheckBox) {

						CheckBox mCheckBox = (CheckBox) costFixGridLayout
								.getChildAt(i);
						if (mCheckBox.isChecked()) {
							if (costStr == "") {
								costStr = (String) mCheckBox.getTag();
							} else {
								costStr = costStr + "," + mCheckBox.getTag();
							}

						}
					}
				}

				for (int i = 0; i < addressFixGridLayout.getChildCount(); i++) {
					if (addressFixGridLayout.getChildAt(i) instanceof CheckBox) {
						CheckBox mCheckBox = (CheckBox) addressFixGridLayout
								.getChildAt(i);
						if (mCheckBox.isChecked()) {
							if (addressStr == "") {
								addressStr = (String) mCheckBox.getTag();
							} else {
								addressStr = addressStr + ","
										+ mCheckBox.getTag();
							}
						}
					}
				}
				
				for (int i = 0; i < areaFixGridLayout.getChildCount(); i++) {
					if (areaFixGridLayout.getChildAt(i) instanceof CheckBox) {
						CheckBox mCheckBox = (CheckBox) areaFixGridLayout
								.getChildAt(i);
						if (mCheckBox.isChecked()) {
							if (areaStr == "") {
								areaStr = (String) mCheckBox.getTag();
							} else {
								areaStr = areaStr + ","
										+ mCheckBox.getTag();
							}
						}
					}
				}

				// The request is skipped only when all three groups have nothing checked. If any
				// group has a choice, the empty groups are still sent as empty values.
				if (costStr == "" && addressStr == "" && areaStr == "") {
					Toast.makeText(mContext, "請選擇招標條件", Toast.LENGTH_SHORT)
							.show();
				} else {
					Map<String, String> map = CommonUtils.getPostParams("http://www.design-api.example/api.php", Urls.DO_DEMAND_CONDITION);
					map.put("price", costStr);
					map.put("regionid", addressStr);
					map.put("area", areaStr);
					map.put("appId", InfoUtils.getInstance().getAppId());
					map.put("access_token",mApp.getUserInfo().getAccessToken());
					// The GCM id is read from the "design591" preferences and is sent as an empty
					// value if it was never stored.
					map.put("gcmId", new SharedPreferencesUtils(mContext,"design591").get("APP_GCM_ID", ""));

					// The dialog can be cancelled, but no listener is attached, so cancelling it
					// does not stop the running task.
					progressDialog = ProgressDialog.show(mContext, "", "正在請求數據...", true);
					progressDialog.setCancelable(true);
					new SettingDemandCondition().execute(map);
				}

			}
		});
	}
	/**
	 * 远程提交招标条件
	 */
	public class SettingDemandCondition extends AsyncTask<Map<?, ?>,Integer, String> {
		
		@Override
		protected String doInBackground(Map<?, ?>... ps) {
			 // With no connection, no request is made and null is returned; onPostExecute decides
			 // by checking the network again, not by testing the result.
			 boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			 String Response = null;
	            if(!isNetworkAvailable){
	              return Response;//检测到没网络
	            }else{
	    			@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) ps[0];
	    			
	    			Response = HttpUtils.GetContentFromPostParams("http://www.design-api.example/api.php", map);
	            }
	            return Response;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			//在这里可以对网络获取后的结果进行处理
			//首先检查网络连接情况
			 boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			 if(!isNetworkAvailable){//检测到没网络
				progressDialog.cancel();
				// 弹出toast提示网络错误
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}else{
				//网络正常
				progressDialog.cancel();
				// Nothing happens if the parsed reply lacks a "status" key: there is no toast and
				// no navigation.
				HashMap<String , Object> content = JsonUtils.mapperJson(result);
				if (content!=null &&!content.equals("null")&&!content.equals("")) {
					//成功获取到数据后，跳转到结果提示页面
					if(content.containsKey("status")){
						String status = (String) content.get("status");
						HashMap<String, Object> data = new HashMap<String, Object>();
						
						String msg = "";
						if(content.containsKey("data")){
							data=(HashMap<String, Object>) content.get("data");
						}
						if(data.containsKey("msg")){
							msg=(String) data.get("msg");
						}
						
						// Every status other than "1" becomes "0"; for example, "2" is passed on
						// as "0".
						if(status.equals("1")){
							status = "1";
						}else{
							status = "0";
						}
						
						// Saving the flag makes initViews show the modify title the next time this
						// screen opens.
						if(status.equals("1")){
							User user = mApp.getUserInfo();
							user.setIsDemandSetting("1");
							mApp.saveUserInfo(user);
						}
						 Intent intent = new Intent();
						 Bundle bundle = new Bundle();
						 // PromptActivity receives design type "3", the normalised status and the
						 // server's msg as the reason.
						 bundle.putString("design_type", "3");
						 bundle.putString("status", status);
						 bundle.putString("reason", msg);
						 intent.putExtras(bundle);
						 intent.setClass(mContext, PromptActivity.class);
				        startActivity(intent);
					}
				        
				}else{
					//返回的值是空的,提示数据加载异常
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 远程获取数据信息
	 */
	public class showDemandCodition extends AsyncTask<Map<?, ?>,Integer, String> {

		@Override
		protected String doInBackground(Map<?, ?>... ps) {
			 boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			 String Response = null;
	            if(!isNetworkAvailable){
	              return Response;//检测到没网络
	            }else{
					// The token is appended to the query string, while the line below logs only
					// the bare URL.
					String url = Urls.URL_DEMAND_CONDITION + "&access_token="+mApp.getUserInfo().getAccessToken();
					// 日志中不输出access_token
					Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, Urls.URL_DEMAND_CONDITION);
	            	Response = HttpUtils.GetContentFromUrl(url);
	            }
	            return Response;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			//在这里可以对网络获取后的结果进行处理
			//首先检查网络连接情况
			 boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			 // Without a connection, the loading layout stays visible and the form stays hidden.
			 if(!isNetworkAvailable){//检测到没网络
				// 弹出toast提示网络错误
				Toast.makeText(mApp, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}else{
				// 隐藏掉loading图标
				mBodyLoadingLayout.setVisibility(View.GONE);
				mMainContentLayout.setVisibility(View.VISIBLE);
				//网络正常
				HashMap<String , Object> content = JsonUtils.mapperJson(result);
				if (content!=null &&!content.equals("null")&&!content.equals("")) {
					//成功获取到数据后的操作，进行界面信息的填充
					if(content.containsKey("status")){
						HashMap<String, Object> data = new HashMap<String, Object>();
						if(content.containsKey("data")){
							data=(HashMap<String, Object>) content.get("data");
						}
						//flag为2时按钮显示为修改提交
						String status = "1";
						if(data.containsKey("flag")){
							status=(String) data.get("flag");
						}
						if(status.equals("2")){
							settingSubmit.setText("修改提交");
						}
						//给选中项赋值处理
						String demand_cost = "";
						if(data.containsKey("demand_cost")){
							demand_cost=(String) data.get("demand_cost");
						}
						String demand_address = "";
						if(data.containsKey("demand_address")){
							demand_address=(String) data.get("demand_address");
						}
						String demand_area = "";
						if(data.containsKey("demand_area")){
							demand_area=(String) data.get("demand_area");
						}
						// Each saved value is a comma-separated list of ids, split so every id can
						// be compared against the tags.
						String[] demand_cost_arr  =  demand_cost.split(",");
						String[] demand_address_arr  =  demand_address.split(",");
						String[] demand_area_arr  =  demand_area.split(",");
						 //先把已经存在的数据设置到对应checkbox中
						 for (int i = 0; i < costFixGridLayout.getChildCount(); i++) {
				            	if (costFixGridLayout.getChildAt(i) instanceof CheckBox) {
				            		CheckBox mCheckBox = (CheckBox)costFixGridLayout.getChildAt(i);
				            		for (int j = 0; j < demand_cost_arr.length; j++) {
										// i+1 follows the skipped index 0 in onCreate. For
										// example, child 0 is checked if any saved cost id equals
										// COST_ID_ARRAY[1].
										if(demand_cost_arr[j].equals(Constants.COST_ID_ARRAY[i+1])){
											mCheckBox.setChecked(true);
											break;
										}
									}
				            	}
				            }
						 
						 for (int i = 0; i < addressFixGridLayout.getChildCount(); i++) {
				            	if (addressFixGridLayout.getChildAt(i) instanceof CheckBox) {
				            		CheckBox mCheckBox = (CheckBox)addressFixGridLayout.getChildAt(i);
				            		for (int j = 0; j < demand_address_arr.length; j++) {
				            			// Same offset as the cost group, because the address boxes
				            			// were also built from index 1.
				            			if(demand_address_arr[j].equals(Constants.DEMAND_ADDRESS_ID_ARRAY[i+1])){
				            				mCheckBox.setChecked(true);
				            				break;
				            			}
				            		}
				            	}
				            }
						 for (int i = 0; i < areaFixGridLayout.getChildCount(); i++) {
				            	if (areaFixGridLayout.getChildAt(i) instanceof CheckBox) {
				            		CheckBox mCheckBox = (CheckBox)areaFixGridLayout.getChildAt(i);
				            		for (int j = 0; j < demand_area_arr.length; j++) {
				            			// No offset here, because the area boxes were built from
				            			// index 0.
				            			if(demand_area_arr[j].equals(Constants.DEMAND_AREA_ID_ARRAY[i])){
				            				mCheckBox.setChecked(true);
				            				break;
				            			}
				            		}
				            	}
				            }
					}
				}else{
					//返回的值是空的,提示数据加载异常
					Toast.makeText(mContext, "數據加載異常！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
