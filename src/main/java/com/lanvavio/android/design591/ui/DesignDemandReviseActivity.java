/*
 * Collects a home-design demand form, validates it and posts it to a web API on a background task.
 * Four choice rows open HousePostCommonActivity for a result, and the address row opens
 * HousePostRegionActivity, which answers through a broadcast. The chosen ids go into the static
 * mPostData map, while typed values are read straight from the EditTexts at submit time.
 * Submitting runs a network check, then doPostHouse, then isCheck, and then HouseAddTask. Its
 * onPostExecute either opens DesignResultActivity and finishes, or shows a toast.
 */
package com.lanvavio.android.design591.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 發佈家居設計需求
 */
public class DesignDemandReviseActivity extends BaseActivity {

    /**
     * Log tag shared by the activity, its task and the static receiver.
     */
    static final String TAG = "DesignDemandReviseActivity";
    /**
     * Passed to the address picker as "callBackAction", so that screen knows which broadcast
     * action to send the chosen address back on.
     */
    static final String UPDATE_ADDRESS_ACTION = "com.lanvavio.android.design591.ui.updateDesignPostAddress";
    /**
     * All four choice pickers share this one code; onActivityResult tells them apart by the
     * returned postKey and postTvId, not by the request code.
     */
    protected static final int REQUEST_CODE = 0;

	private ProgressDialog progressDialog;
	private ImageButton headLeftBtn;

	private Context mContext;
	private BaseDesignApplication mApp;

	private EditText roomEt;
	private EditText hallEt;
	private EditText toiletEt;
	private EditText areaEt;
	private EditText houseageEt;
	private EditText costEt;
	private EditText remarkEt;

	private EditText mobileEt;
	private EditText linkmanEt;

	private TextView expectstartNameTv;
	private TextView natureNameTv;
	private TextView housetypeNameTv;
	private TextView houseshapeNameTv;
	/**
	 * Static so the static UpdateHouseAddressReceiver, which holds no activity reference, can set
	 * the label; it points at the view of whichever instance ran initViews last, until that
	 * instance is destroyed.
	 */
	private static TextView addressTv;

	/**
	 * Static so the static receiver can write the address ids into it. Keys are "nature",
	 * "housetype", "houseshape", "expectstart", "regionId", "sectionId" and "streetId", each
	 * mapped to the chosen id. Entries outlive the activity instance and stay until overwritten or
	 * removed by isCheck.
	 */
	private static Map<String, String> mPostData = new HashMap<String, String>();

	/**
	 * Kept so onDestroy can cancel a submit still in flight.
	 */
	private HouseAddTask mHouseAddTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// the revise form holds the same fields as the post form
		setContentView(R.layout.design_activity_design_post);
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();

		initViews();
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt a running request, but AsyncTask then calls onCancelled
		// instead of onPostExecute. So a late response will not dismiss the dialog or start the
		// result screen for a destroyed activity.
		if (mHouseAddTask != null) {
			mHouseAddTask.cancel(false);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared only when the view belongs to this instance, since a newer instance may already
		// have put its own label there; this stops the static field from holding a destroyed
		// activity's view.
		if (addressTv != null && addressTv.getContext() == this) {
			addressTv = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the form views and wires each picker row. Every row hides the soft keyboard first,
	 * then launches a picker with "postKey" (the mPostData key) and "postTvId" (the label to
	 * update), which the picker hands back.
	 */
	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		roomEt = (EditText) findViewById(R.id.room);
		hallEt = (EditText) findViewById(R.id.hall);
		toiletEt = (EditText) findViewById(R.id.toilet);
		areaEt = (EditText) findViewById(R.id.area);
		houseageEt = (EditText) findViewById(R.id.houseage);
		costEt = (EditText) findViewById(R.id.cost);
		remarkEt = (EditText) findViewById(R.id.remark);

		mobileEt = (EditText) findViewById(R.id.mobile);
		linkmanEt = (EditText) findViewById(R.id.linkman);

		// 選擇用途
		natureNameTv = (TextView) findViewById(R.id.nature_name);
		// Use row: the chosen id is stored under "nature" once the result comes back.
		final LinearLayout natureLayout = (LinearLayout) findViewById(R.id.design_nature_layout);
		natureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(natureLayout.getWindowToken(),
							0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignDemandReviseActivity.this,
						HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "nature");
				bundle.putInt("postTvId", R.id.nature_name);
				intent.putExtras(bundle);

				// The answer arrives in onActivityResult with the same postKey and postTvId, plus
				// postKeyId and postKeyName.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// 選擇類型
		housetypeNameTv = (TextView) findViewById(R.id.housetype_name);
		// Type row, following the same pattern under the key "housetype".
		final LinearLayout housetypeLayout = (LinearLayout) findViewById(R.id.design_housetype_layout);
		housetypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(
							housetypeLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignDemandReviseActivity.this,
						HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "housetype");
				bundle.putInt("postTvId", R.id.housetype_name);
				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// 選擇形狀
		houseshapeNameTv = (TextView) findViewById(R.id.houseshape_name);
		// Shape row, following the same pattern under the key "houseshape".
		final LinearLayout houseshapeLayout = (LinearLayout) findViewById(R.id.design_houseshape_layout);
		houseshapeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(
							houseshapeLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignDemandReviseActivity.this,
						HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "houseshape");
				bundle.putInt("postTvId", R.id.houseshape_name);
				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// 選擇時間要求
		expectstartNameTv = (TextView) findViewById(R.id.expectstart_name);
		// Start-time row, following the same pattern under the key "expectstart".
		final LinearLayout expectstartLayout = (LinearLayout) findViewById(R.id.design_expectstart_layout);
		expectstartLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(
							expectstartLayout.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignDemandReviseActivity.this,
						HousePostCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "expectstart");
				bundle.putInt("postTvId", R.id.expectstart_name);
				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// 選擇地址
		addressTv = (TextView) findViewById(R.id.address);
		// Address row. This one uses HousePostRegionActivity and plain startActivity instead of
		// startActivityForResult.
		final LinearLayout addressLayout = (LinearLayout) findViewById(R.id.design_address_layout);
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(addressLayout.getWindowToken(),
							0);
				}
				Intent intent = new Intent();
				intent.setClass(DesignDemandReviseActivity.this,
						HousePostRegionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postKey", "address");
				bundle.putInt("postTvId", R.id.address);
				// The address picker gets the action string in its extras; the reply is handled by
				// UpdateHouseAddressReceiver, not onActivityResult.
				bundle.putString("callBackAction", UPDATE_ADDRESS_ACTION);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		initSubmit();
	}

	private void initSubmit() {
		// The submit button reuses the id user_login_btn from the shared layout.
		final Button submitBtn = (Button) findViewById(R.id.user_login_btn);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(submitBtn.getWindowToken(), 0);
				}
				// The network is checked here and again in doPostHouse and inside the task; each
				// check only shows a toast when the device is offline.
				boolean isNetworkAvailable = NetworkUtils
						.isNetworkConnected(mContext);
				if (!isNetworkAvailable) {
					Toast.makeText(mContext, R.string.sys_network_error,
							Toast.LENGTH_SHORT).show();
				} else {
					doPostHouse();
				}
			}
		});
	}

	/**
	 * Builds the request parameters only after isCheck passes. Picker values come from the ids in
	 * mPostData, and typed values come from EditText text. A key absent from the map, such as an
	 * unchosen houseshape, is put as null.
	 */
	private void doPostHouse() {
		boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, R.string.sys_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			boolean isChecked = isCheck();
			if (isChecked) {
				// Same hard-coded endpoint as in HouseAddTask.doInBackground; the two must stay
				// equal, since the task posts to its own copy.
				String url = "https://www.api-host.example/api.php";
				String method = Urls.DO_DESIGN_ADD_ACTION;
				Map<String, String> params = CommonUtils.getPostParams(url,
						method);

				params.put("access_token", mApp.getUserInfo().getAccessToken());
				params.put("nature", mPostData.get("nature"));
				params.put("housetype", mPostData.get("housetype"));
				params.put("houseshape", mPostData.get("houseshape"));
				params.put("room", roomEt.getText().toString());
				params.put("hall", hallEt.getText().toString());
				params.put("toilet", toiletEt.getText().toString());
				params.put("area", areaEt.getText().toString());
				params.put("houseage", houseageEt.getText().toString());
				params.put("cost", costEt.getText().toString());
				params.put("expectstart", mPostData.get("expectstart"));
				// The server uses lowercase names (regionid) while mPostData keys are camelCase
				// (regionId); change both sides together.
				params.put("regionid", mPostData.get("regionId"));
				params.put("sectionid", mPostData.get("sectionId"));
				params.put("streetid", mPostData.get("streetId"));
				params.put("remark", remarkEt.getText().toString());
				params.put("mobile", mobileEt.getText().toString());
				params.put("linkman", linkmanEt.getText().toString());

				// Shown before execute so the dialog is already on screen when onPostExecute
				// dismisses it.
				progressDialog = ProgressDialog.show(mContext, "", "正在提交資訊...",
						true);
				// The dialog cannot be cancelled, so the form is not submitted again while the task
				// runs; onPostExecute dismisses it and may open the result screen.
				progressDialog.setCancelable(false);
				mHouseAddTask = new HouseAddTask();
				mHouseAddTask.execute(params);
			}
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure with one toast, returning
	 * false. Before each picker field is checked, its stored id is removed if the label is empty
	 * or still shows the default text, so a stale id from an earlier choice cannot be sent.
	 * Example: the address label shows post_address_default_text, so all three address ids are
	 * removed and submitting later stops with "請選擇地址！".
	 */
	private boolean isCheck() {
		Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
				.i(TAG, "" + mPostData.toString());
		// Address ids are pruned first, even though the address is checked only after the start
		// time.
		String addressTxt = addressTv.getText().toString();
		if (addressTxt == null || addressTxt.equals("")
				|| addressTxt.equals(getResources().getString(
						R.string.post_address_default_text))) {
			mPostData.remove("regionId");
			mPostData.remove("sectionId");
			mPostData.remove("streetId");
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
					.i(TAG, "" + "removeaddressTv##");
		}
		String natureNameTxt = natureNameTv.getText().toString();
		if (natureNameTxt == null
				|| natureNameTxt.equals("")
				|| natureNameTxt.equals(getResources().getString(
						R.string.post_nature_default_text))) {
			mPostData.remove("nature");
		}
		String housetypeNameTxt;
		// Use is required: a missing key, a null or an empty id all fail here.
		if (!mPostData.containsKey("nature") || mPostData.get("nature") == null
				|| mPostData.get("nature").equals("")) {
			Toast.makeText(mContext, "請選擇用途！", Toast.LENGTH_SHORT).show();
		} else {
			housetypeNameTxt = housetypeNameTv.getText().toString();
			if (housetypeNameTxt == null
					|| housetypeNameTxt.equals("")
					|| housetypeNameTxt.equals(getResources().getString(
							R.string.post_housetype_default_text))) {
				mPostData.remove("housetype");
			}

			String houseshapeNameTxt;
			// Type is required the same way. Shape is only pruned below and never required, so it
			// may be sent as null.
			if (!mPostData.containsKey("housetype")
					|| mPostData.get("housetype") == null
					|| mPostData.get("housetype").equals("")) {
				Toast.makeText(mContext, "請選擇類型！", Toast.LENGTH_SHORT).show();
			} else {
				houseshapeNameTxt = houseshapeNameTv.getText().toString();
				if (houseshapeNameTxt == null
						|| houseshapeNameTxt.equals("")
						|| houseshapeNameTxt.equals(getResources().getString(
								R.string.post_houseshape_default_text))) {
					mPostData.remove("houseshape");
				}

				// Room, hall and toilet share one message; only emptiness is tested, so spaces or
				// non-numeric text pass.
				String roomTxt = roomEt.getText().toString();
				if (roomTxt == null || roomTxt.equals("")) {
					roomEt.requestFocus();
					Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT)
							.show();
				} else {
					String hallTxt = hallEt.getText().toString();
					if (hallTxt == null || hallTxt.equals("")) {
						hallEt.requestFocus();
						Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT)
								.show();
					} else {
						String toiletTxt = toiletEt.getText().toString();
						if (toiletTxt == null || toiletTxt.equals("")) {
							toiletEt.requestFocus();
							Toast.makeText(mContext, "請輸入完整格局！", Toast.LENGTH_SHORT)
									.show();
						} else {
							String areaTxt = areaEt.getText().toString();
							if (areaTxt == null || areaTxt.equals("")) {
								areaEt.requestFocus();
								Toast.makeText(mContext, "請輸入坪數！",
										Toast.LENGTH_SHORT).show();
							} else {
								String houseageTxt = houseageEt.getText()
										.toString();
								if (houseageTxt == null
										|| houseageTxt.equals("")) {
									houseageEt.requestFocus();
									Toast.makeText(mContext, "請輸入屋齡！",
											Toast.LENGTH_SHORT).show();
								} else {
									String costTxt = costEt.getText()
											.toString();
									if (costTxt == null || costTxt.equals("")) {
										costEt.requestFocus();
										Toast.makeText(mContext, "請輸入預算！",
												Toast.LENGTH_SHORT).show();
									} else {
										// Start time is pruned and required the same way as use
										// and type.
										String expectstartNameTxt = expectstartNameTv
												.getText().toString();
										if (expectstartNameTxt == null
												|| expectstartNameTxt
														.equals("")
												|| expectstartNameTxt
														.equals(getResources()
																.getString(
																		R.string.post_expectstart_default_text))) {
											mPostData.remove("expectstart");
										}
										if (!mPostData.containsKey("expectstart")
												|| mPostData.get("expectstart") == null
												|| mPostData.get("expectstart")
														.equals("")) {
											Toast.makeText(mContext, "請選擇時間！",
													Toast.LENGTH_SHORT).show();
										} else {

											// All three address parts must hold non-empty ids; a
											// partial address with, say, a region but no street
											// fails.
											if (!mPostData
													.containsKey("regionId")
													|| mPostData
															.get("regionId") == null
													|| mPostData.get(
															"regionId").equals(
															"")
													|| !mPostData
															.containsKey("sectionId")
													|| mPostData
															.get("sectionId") == null
													|| mPostData.get(
															"sectionId")
															.equals("")
													|| !mPostData
															.containsKey("streetId")
													|| mPostData
															.get("streetId") == null
													|| mPostData
															.get("streetId")
															.equals("")) {
												Toast.makeText(mContext,
														"請選擇地址！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												String mobileTxt = mobileEt
														.getText().toString();
												if (mobileTxt == null
														|| mobileTxt
																.equals("")) {
													mobileEt.requestFocus();
													Toast.makeText(mContext,
															"請輸入行動電話！",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													String linkmanTxt = linkmanEt
															.getText()
															.toString();
													if (linkmanTxt == null
															|| linkmanTxt
																	.equals("")) {
														linkmanEt
																.requestFocus();
														Toast.makeText(
																mContext,
																"請輸入聯絡人！",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														// The only path that returns true; every other
														// branch falls through to false.
														return true;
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

		return false;
	}

	/**
	 * Ignores cancelled or failed pickers, so the previous label and id stay as they were.
	 * Example: the picker returns postKey "nature", postTvId R.id.nature_name, postKeyId "3" and
	 * postKeyName "Residential". The nature label then shows "Residential", and mPostData maps
	 * "nature" to "3".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE: {
				Bundle extras = new Bundle();
				extras = data.getExtras();
				if (extras != null) {
					String postKey = extras.getString("postKey");
					int postTvId = extras.getInt("postTvId");
					String postKeyId = extras.getString("postKeyId");
					String postKeyName = extras.getString("postKeyName");
					Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
							.i(TAG, postKeyId + "##" + postKeyName + "##"
									+ postTvId);

					// The view is looked up by the returned id, so the picker must echo the
					// postTvId it was given.
					TextView tv = (TextView) findViewById(postTvId);
					tv.setText(postKeyName);
					mPostData.put(postKey, postKeyId);
				}
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * params[0] is the map built by doPostHouse. The result is the raw response string, or null
	 * when the device is offline.
	 */
	public class HouseAddTask extends AsyncTask<Map<?, ?>, Integer, String> {
		@Override
		protected String doInBackground(Map<?, ?>... params) {
			String result = null;
			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);
			if (isNetworkAvailable) {
				// Unchecked cast; only doPostHouse executes this task, and it always passes a
				// Map<String, String>.
				Map<String, String> map = (Map<String, String>) params[0];
				String url = "https://www.api-host.example/api.php";
				// the access token is kept out of the log
				Map<String, String> logMap = new HashMap<String, String>(map);
				logMap.remove("access_token");
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
						.i(TAG, url + "?" + logMap.toString());
				// Runs on the worker thread, so the blocking HTTP call stays off the UI thread.
				result = HttpUtils.GetContentFromPostParams(url, map);
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
						.i(TAG, result + "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String c) {
			// Dismissed first so the dialog closes whatever the outcome.
			progressDialog.dismiss();

			boolean isNetworkAvailable = NetworkUtils
					.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				Toast.makeText(mContext, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// A status of "1" opens the result screen and finishes, so Back does not return to
				// a form that was already submitted. A status of "0" shows the server's data.msg,
				// or a default failure text. Any other status, or a reply without status, shows
				// nothing.
				HashMap<String, Object> content = JsonUtils.mapperJson(c);
				if (content != null && !content.equals("null")
						&& !content.equals("")
						&& content.containsKey("status")) {
					String status = (String) content
							.get("status");
					HashMap<String, Object> data;
					if (content.containsKey("data")) {
						// Assumes "data" is a JSON object mapped to a HashMap.
						data = (HashMap<String, Object>) content
								.get("data");
					} else {
						data = new HashMap<String, Object>();
					}
					if (status.equals("1")) {
						// 跳结果页
						Intent intent = new Intent();
						intent.setClass(DesignDemandReviseActivity.this,
								DesignResultActivity.class);
						startActivity(intent);
						finish();
					} else if (status.equals("0")) {
						String msg = "刊登資訊失敗！";
						if (data.containsKey("msg")) {
							msg = (String) data.get("msg");
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}


    /**
     * 监听地址返回
     */
    public static class UpdateHouseAddressReceiver extends
            BroadcastReceiver {

        /**
         * Works without an activity reference: it writes the static label and map directly. The
         * ids are stored even when no form is alive, so the next form instance starts with them in
         * mPostData.
         */
        @Override
        public void onReceive(Context content, Intent intent) {

            Bundle extras = new Bundle();
            extras = intent.getExtras();
            String postKey = extras.getString("postKey");
            int postTvId = extras.getInt("postTvId");
            String postKeyId = extras.getString("postKeyId");
            String postKeyName = extras.getString("postKeyName");
            String regionId = extras.getString("regionId");
            String regionName = extras.getString("regionName");
            String sectionId = extras.getString("sectionId");
            String sectionName = extras.getString("sectionName");
            String streetId = extras.getString("streetId");
            String streetName = extras.getString("streetName");
            // addressTv is null after its activity was destroyed, so only the label update is
            // skipped.
            if (addressTv != null) {
                addressTv.setText(postKeyName);
            }
            mPostData.put("regionId", regionId);
            mPostData.put("sectionId", sectionId);
            mPostData.put("streetId", streetId);

            // postKeyName is the label text shown, while the three ids are what isCheck later
            // requires.
            Logger.initialize(content)
                    .i(TAG,
                            regionId + "##" + sectionId + "##" + streetId + "##"
                                    + postKeyName);
        }
    }
}
