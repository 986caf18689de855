/*
 * Collects a home-design request form and posts it to the design API. Four picker rows open
 * HousePostCommonActivity for a result, and onActivityResult writes the chosen label into a
 * TextView and the chosen id into the static mPostData. The address row instead opens
 * HousePostRegionActivity, and UpdateHouseAddressReceiver writes the region, section and street
 * ids into the same map and the label into the static addressTv. On submit, the network is
 * checked, isCheck validates the fields in a fixed order, and doPostHouse builds the parameter map
 * and runs HouseAddTask. Its onPostExecute opens DesignResultActivity when the status is "1" and
 * shows the server message when it is "0".
 */
package com.lanvavio.android.design591.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DesignPostActivity extends BaseActivity {
	
	static final String TAG = "DesignPostActivity";
	/**
	 * One request code is shared by all four pickers, so onActivityResult tells them apart by the
	 * postKey in the reply extras, not by the code.
	 */
	protected static final int REQUEST_CODE = 0;
	
	private Context mContext;
	private BaseDesignApplication mApp;
	private ImageButton headLeftBtn;
	private EditText roomEt, hallEt, toiletEt, areaEt, houseageEt, costEt, remarkEt,
	mobileEt, linkmanEt;
	private TextView natureNameTv, housetypeNameTv, houseshapeNameTv, expectstartNameTv;
	/**
	 * Static so the static UpdateHouseAddressReceiver can set it; it holds the address view of the
	 * most recently created instance until that instance is destroyed.
	 */
	private static TextView addressTv;
	private ProgressDialog progressDialog;
	private HouseAddTask mHouseAddTask;
	
	/**
	 * Maps a post key to the selected id: "nature", "housetype", "houseshape" and "expectstart"
	 * come from onActivityResult, and "regionId", "sectionId" and "streetId" come from the
	 * receiver. Because it is static, entries outlive the activity instance and are shared with
	 * the static receiver, which is why isCheck prunes entries whose label still shows the default
	 * text.
	 */
	private static Map<String, String> mPostData = new HashMap<String, String>();
	/**
	 * Passed to HousePostRegionActivity as the callBackAction extra.
	 */
	static final String UPDATE_ADDRESS_ACTION = "com.lanvavio.android.design591.ui.updateDesignPostAddress";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示布局
        setContentView(R.layout.design_activity_design_post);
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With cancel(false) a running doInBackground still finishes, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so the reply handler does not touch the destroyed
		// activity or its dismissed dialog.
		if (mHouseAddTask != null) {
			mHouseAddTask.cancel(false);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The view is cleared only if it belongs to this instance, so destroying an older instance
		// does not blank the address view of a newer one that has since replaced the static field.
		if (addressTv != null && addressTv.getContext() == this) {
			addressTv = null;
		}
	}
	
	/**
	 * Initial the Views in this page
	 */
	private void initViews() {
		// LeftBtn click
		headLeftBtn = (ImageButton)findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DesignPostActivity.this.finish();
			}
		});
		roomEt = (EditText)findViewById(R.id.room);
		hallEt = (EditText)findViewById(R.id.hall);
		toiletEt = (EditText)findViewById(R.id.toilet);
		areaEt = (EditText)findViewById(R.id.area);
		houseageEt = (EditText)findViewById(R.id.houseage);
		costEt = (EditText)findViewById(R.id.cost);
		remarkEt = (EditText)findViewById(R.id.remark);
		mobileEt = (EditText)findViewById(R.id.mobile);
		linkmanEt = (EditText)findViewById(R.id.linkman);
		natureNameTv = (TextView)findViewById(R.id.nature_name);
		final LinearLayout natureLayout = (LinearLayout)findViewById(R.id.design_nature_layout);
		// The keyboard is hidden first, then the picker gets postKey naming the field and postTvId
		// naming the label view; onActivityResult reads both back from the reply extras to choose
		// the map key and the TextView to fill.
		natureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// isActive() with no argument reports whether the input method is active at all,
				// so the hide call is skipped when there is no input session.
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(natureLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignPostActivity.this, HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "nature");
				bundle.putInt("postTvId", R.id.nature_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		housetypeNameTv = (TextView)findViewById(R.id.housetype_name);
		final LinearLayout housetypeLayout = (LinearLayout)findViewById(R.id.design_housetype_layout);
		// The same picker pattern as the nature row, keyed "housetype".
		housetypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(housetypeLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignPostActivity.this, HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "housetype");
				bundle.putInt("postTvId", R.id.housetype_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		houseshapeNameTv= (TextView)findViewById(R.id.houseshape_name);
		final LinearLayout houseshapeLayout = (LinearLayout)findViewById(R.id.design_houseshape_layout);
		// The same picker pattern, keyed "houseshape"; this value is pruned by isCheck but never
		// required.
		houseshapeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(houseshapeLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignPostActivity.this, HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "houseshape");
				bundle.putInt("postTvId", R.id.houseshape_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		expectstartNameTv = (TextView)findViewById(R.id.expectstart_name);
		final LinearLayout expectstartLayout = (LinearLayout)findViewById(R.id.design_expectstart_layout);
		// The same picker pattern, keyed "expectstart", which isCheck requires.
		expectstartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(expectstartLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignPostActivity.this, HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "expectstart");
				bundle.putInt("postTvId", R.id.expectstart_name);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// Stored in the static field so UpdateHouseAddressReceiver can update the label from
		// outside the instance.
		addressTv = (TextView)findViewById(R.id.address);
		final LinearLayout addressLayout = (LinearLayout)findViewById(R.id.design_address_layout);
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(addressLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				// The region picker is started with startActivity, not startActivityForResult, so
				// onActivityResult never sees the address.
				intent.setClass(DesignPostActivity.this, HousePostRegionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "address");
				bundle.putInt("postTvId", R.id.address);
				bundle.putString("callBackAction", UPDATE_ADDRESS_ACTION);
				intent.putExtras(bundle);
				// the result comes back through the UPDATE_ADDRESS_ACTION broadcast
				startActivity(intent);
			}
		});
		
		initSubmit();
	}
	
	/**
	 * Initial the Submit Button
	 */
	private void initSubmit() {
		final Button submitBtn = (Button)findViewById(R.id.user_login_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen=imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(submitBtn.getWindowToken(), 0);
				}
				// The network is checked before validation, so an offline tap shows only the
				// network toast and the form is left untouched.
				boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
				if( !isNetworkAvailable ){
					Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
					return;
				}else{
					doPostHouse();
				}
			}
		});
	}
	
	private void doPostHouse() {
		
		boolean isChecked = isCheck();
		
		if( isChecked ){
			// The map starts from whatever CommonUtils.getPostParams returns for the API URL and
			// Urls.DO_DESIGN_ADD_ACTION; the form fields are added to it.
			Map<String, String> map = CommonUtils.getPostParams("http://www.design-api.example/api.php", Urls.DO_DESIGN_ADD_ACTION);
			// A logged-in user is assumed: if getUserInfo() returned null this line would throw
			// NullPointerException.
			map.put("access_token", mApp.getUserInfo().getAccessToken());
			// The selection fields send ids from mPostData, not the visible labels; "houseshape"
			// may be null here because isCheck does not require it.
			map.put("nature", mPostData.get("nature"));
			map.put("housetype", mPostData.get("housetype"));
			map.put("houseshape", mPostData.get("houseshape"));
			map.put("room", roomEt.getText().toString());
			map.put("hall", hallEt.getText().toString());
			map.put("toilet", toiletEt.getText().toString());
			map.put("area", areaEt.getText().toString());
			map.put("houseage", houseageEt.getText().toString());
			map.put("cost", costEt.getText().toString());
			map.put("expectstart", mPostData.get("expectstart"));
			// The camel-case map keys are renamed to the lower-case request names, for example
			// "regionId" is sent as "regionid".
			map.put("regionid", mPostData.get("regionId"));
			map.put("sectionid", mPostData.get("sectionId"));
			map.put("streetid", mPostData.get("streetId"));
			map.put("remark", remarkEt.getText().toString());
			map.put("mobile", mobileEt.getText().toString());
			map.put("linkman", linkmanEt.getText().toString());
			//開始轉圈圈
			progressDialog = ProgressDialog.show(mContext, "", "正在提交資訊...", true);
			// The dialog cannot be cancelled, so the form is not submitted again while the task
			// runs; onPostExecute dismisses it and handles the reply.
			progressDialog.setCancelable(false);
			Map<String, String> p = map;
			mHouseAddTask = new HouseAddTask();
			mHouseAddTask.execute(p);
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure with one toast, also moving focus
	 * for text fields; it returns true only when every required check passes. It first drops map
	 * entries whose label is empty or still the default text, so an id left in the static map from
	 * an earlier session cannot pass. For example, if the nature label shows the default text
	 * while mPostData holds nature=3, the entry is removed and the "請選擇用途！" toast is shown.
	 */
	private boolean isCheck() {
		boolean isChecked = false;
		Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
		.i(TAG, mPostData.toString());
		String addressTxt = addressTv.getText().toString();
		// An empty or default address label removes all three address ids together, so the address
		// check below fails.
		if( addressTxt==null || addressTxt.equals("") || addressTxt.equals(getResources().getString(R.string.post_address_default_text))){
			mPostData.remove("regionId");
			mPostData.remove("sectionId");
			mPostData.remove("streetId");
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
			.i(TAG, "removeaddressTv##");
		}
		String natureNameTxt = natureNameTv.getText().toString();
		if( natureNameTxt==null || natureNameTxt.equals("") || natureNameTxt.equals(getResources().getString(R.string.post_nature_default_text))){
			mPostData.remove("nature");
		}
		if( !mPostData.containsKey("nature") || mPostData.get("nature")==null || mPostData.get("nature").equals("") ){
			Toast.makeText(mContext, "請選擇用途！", Toast.LENGTH_SHORT).show();
			
		}else{
			String housetypeNameTxt = housetypeNameTv.getText().toString();
			if( housetypeNameTxt==null || housetypeNameTxt.equals("") || housetypeNameTxt.equals(getResources().getString(R.string.post_housetype_default_text))){
				mPostData.remove("housetype");
			}
			if( !mPostData.containsKey("housetype") || mPostData.get("housetype")==null || mPostData.get("housetype").equals("") ){
				Toast.makeText(mContext, "請選擇類型！", Toast.LENGTH_SHORT).show();

			}else{
				String houseshapeNameTxt = houseshapeNameTv.getText().toString();
				if( houseshapeNameTxt==null || houseshapeNameTxt.equals("") || houseshapeNameTxt.equals(getResources().getString(R.string.post_houseshape_default_text))){
					mPostData.remove("houseshape");
				}
				String roomTxt = roomEt.getText().toString();
				if( roomTxt==null||roomTxt.equals("") ){
					roomEt.requestFocus();
					Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT).show();

				}else{
					String hallTxt = hallEt.getText().toString();
					if( hallTxt==null||hallTxt.equals("") ){
						hallEt.requestFocus();
						Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT).show();

					}else{
						String toiletTxt = toiletEt.getText().toString();
						if( toiletTxt==null||toiletTxt.equals("") ){
							toiletEt.requestFocus();
							Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT).show();

						}else{
							String areaTxt = areaEt.getText().toString();
							if( areaTxt==null||areaTxt.equals("") ){
								areaEt.requestFocus();
								Toast.makeText(mContext, "請輸入坪數！", Toast.LENGTH_SHORT).show();

							}else{
								String houseageTxt = houseageEt.getText().toString();
								if( houseageTxt==null||houseageTxt.equals("") ){
									houseageEt.requestFocus();
									Toast.makeText(mContext, "請輸入屋齡！", Toast.LENGTH_SHORT).show();

								}else{
									String costTxt = costEt.getText().toString();
									if( costTxt==null||costTxt.equals("") ){
										costEt.requestFocus();
										Toast.makeText(mContext, "請輸入預算！", Toast.LENGTH_SHORT).show();

									}else{
										String expectstartNameTxt = expectstartNameTv.getText().toString();
										if( expectstartNameTxt==null || expectstartNameTxt.equals("") || expectstartNameTxt.equals(getResources().getString(R.string.post_expectstart_default_text))){
											mPostData.remove("expectstart");
										}
										if( !mPostData.containsKey("expectstart") || mPostData.get("expectstart")==null || mPostData.get("expectstart").equals("") ){
											Toast.makeText(mContext, "請選擇時間！", Toast.LENGTH_SHORT).show();

										}else{
											// All three address ids must be present and non-empty;
											// a partial selection fails as a whole.
											if( !mPostData.containsKey("regionId") || mPostData.get("regionId")==null || mPostData.get("regionId").equals("") || !mPostData.containsKey("sectionId") || mPostData.get("sectionId")==null || mPostData.get("sectionId").equals("")  || !mPostData.containsKey("streetId") || mPostData.get("streetId")==null || mPostData.get("streetId").equals("")  ){
												Toast.makeText(mContext, "請選擇地址！", Toast.LENGTH_SHORT).show();

											}else{
												String mobileTxt = mobileEt.getText().toString();
												if( mobileTxt==null||mobileTxt.equals("") ){
													mobileEt.requestFocus();
													Toast.makeText(mContext, "請輸入行動電話！", Toast.LENGTH_SHORT).show();

												}else{
													String linkmanTxt = linkmanEt.getText().toString();
													if( linkmanTxt==null||linkmanTxt.equals("") ){
														linkmanEt.requestFocus();
														Toast.makeText(mContext, "請輸入聯絡人！", Toast.LENGTH_SHORT).show();

													}else{
														// The only place that sets the result to true,
														// reached after every required check in order:
														// nature, housetype, room, hall, toilet, area,
														// houseage, cost, expectstart, address, mobile and
														// linkman.
														isChecked = true;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isChecked;
	}

	/**
	 * The override does not call super, so no view state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK reply to REQUEST_CODE is handled; a cancelled picker leaves both the label
		// and the map entry as they were.
		if( resultCode==RESULT_OK && requestCode==REQUEST_CODE){
			Bundle bundle = new Bundle();
			bundle = intent.getExtras();
			if( bundle!=null ){
				String postKey = bundle.getString("postKey");
				int postTvId = bundle.getInt("postTvId");
				String postKeyId = bundle.getString("postKeyId");
				String postKeyName = bundle.getString("postKeyName");
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
				.i(TAG, postKeyId+"##"+postKeyName+"##"+postTvId);
				TextView tv = (TextView)findViewById(postTvId);
				tv.setText(postKeyName);
				// The id is stored under the returned postKey, for example postKey "nature" with
				// postKeyId "2" gives nature=2, which doPostHouse then sends as "nature".
				mPostData.put(postKey, postKeyId);
			}
		}
	}
	
	/**
	 * 設計上傳資料到網站
	 */
	public class HouseAddTask extends AsyncTask<Map<?, ?>, Integer, String> {
		
		/**
		 * Runs the POST off the main thread and returns the raw reply text, or null when there is
		 * no network.
		 */
		@Override
		protected String doInBackground(Map<?, ?>... params) {
			String c = null;
			// When offline, null is returned without a request, and onPostExecute checks the
			// network again and shows the network toast.
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if( !isNetworkAvailable ){
				return c;
			}
			Map<String, String> map = (Map<String, String>) params[0];
			// keep the access token out of the log
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("access_token");
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG,"http://www.design-api.example/api.php"+"?"+logMap.toString());
			c = HttpUtils.GetContentFromPostParams("http://www.design-api.example/api.php", map);
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG,c+"");
			return c;
		}
		
		@Override
		protected void onPostExecute(String c) {
			// The dialog is dismissed before any outcome is handled, so every path below leaves
			// the screen usable again.
			progressDialog.dismiss();
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if( !isNetworkAvailable ){
				Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// A null parse result or a reply with no "status" key both give the generic failure
			// toast.
			HashMap<String, Object> content = JsonUtils.mapperJson(c);
			if (content == null||content.equals("null")||content.equals("")) {
				Toast.makeText(mContext, "刊登資訊失敗！", Toast.LENGTH_SHORT).show();
			} else if( !content.containsKey("status") ){
				Toast.makeText(mContext, "刊登資訊失敗！", Toast.LENGTH_SHORT).show();
			} else {
				String status = (String)content.get("status");
				HashMap data;
				if( content.containsKey("data") ){
					data = (HashMap)content.get("data");
				}else{
					// An empty map stands in for a missing "data" key, so the "msg" lookup below
					// needs no null check.
					data = new HashMap();
				}
				// Status "1" replaces this screen with DesignResultActivity; "0" shows data.msg if
				// present, or else the generic text; any other status shows nothing.
				if( status.equals("1") ) {
					Intent intent = new Intent();
					intent.setClass(DesignPostActivity.this, DesignResultActivity.class);
					startActivity(intent);
					DesignPostActivity.this.finish();
				}else if( status.equals("0") ) {
					String s = "刊登資訊失敗！";
					if( data.containsKey("msg") ){
						s=(String)data.get("msg");
					}
					Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 設計地址修改廣播
	 */
	public static class UpdateHouseAddressReceiver extends BroadcastReceiver{
			
		/**
		 * Reads the address reply extras, sets the label on the current instance's address view if
		 * there is one, and stores the three ids in the static map that isCheck and doPostHouse
		 * read.
		 */
		@Override
		public void onReceive(Context content, Intent intent) {

			Bundle bundle = intent.getExtras();
			String postKey = bundle.getString("postKey");
			int postTvId = bundle.getInt("postTvId");
			String postKeyId = bundle.getString("postKeyId");
			String postKeyName = bundle.getString("postKeyName");
			String regionId = bundle.getString("regionId");
			String regionName = bundle.getString("regionName");
			String sectionId = bundle.getString("sectionId");
			String sectionName = bundle.getString("sectionName");
			String streetId = bundle.getString("streetId");
			String streetName = bundle.getString("streetName");
			
			// addressTv is null when no instance exists or after onDestroy has cleared it; the ids
			// are stored either way.
			if (addressTv != null) {
				addressTv.setText(postKeyName);
			}
			mPostData.put("regionId", regionId);
			mPostData.put("sectionId", sectionId);
			mPostData.put("streetId", streetId);
			
			Logger.initialize(content).i(TAG, regionId+"##"+sectionId+"##"+streetId+"##"+postKeyName);
			
		}
	}
}
