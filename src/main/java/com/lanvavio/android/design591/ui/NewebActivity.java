/*
 * Collects a credit-card top-up amount, asks the server to create an order for it, and on success
 * closes itself and opens BrowserActivity on the payment submit page. The submit button checks the
 * network and a non-empty amount, shows a progress dialog and starts FeedbackTask. The task
 * fetches and parses the server's JSON off the main thread, and onPostExecute dismisses that same
 * dialog and branches on the "status" field. The header back button and the hardware back key both
 * go through one confirmation dialog before the screen closes.
 */
package com.lanvavio.android.design591.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.InfoUtils;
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

public class NewebActivity extends BaseActivity {
	static final String TAG = "NewebActivity";

	private Context mContext;
	private BaseDesignApplication mApp;
	private ImageButton headLeftBtn;
	private Button headRightBtn;

	private EditText moneyEt;

	/**
	 * Created by the submit click just before FeedbackTask starts, and dismissed in onPostExecute,
	 * which relies on it having been set.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_neweb);
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();

		initViews();
	}

	private void initViews() {
		// 頭部返回button
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToFront();
			}
		});

		// 頭部右側button
		headRightBtn = (Button) findViewById(R.id.head_right_btn);
		// The right header button is hidden and its listener does nothing.
		headRightBtn.setVisibility(View.GONE);
		headRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 信用卡儲值注意事項
		TextView noteTv = (TextView) findViewById(R.id.note_tv);
		noteTv.setText(Html
				.fromHtml("<font color=\"#989797\">注意事項：</font> <br/>"
						+ "<font color=\"#c7c7c7\">1、每張信用卡每日刷卡金額：無限制；<br/>"
						+ "2、信用卡儲值未使用完的點數一年內可以退單，超過一年不可以退單，但點數永久有效；<br/>"
						+ "3、  帳單顯示的廠商名稱為：\"藍新科技股份有限公司\"</font>"));

		// 儲值金額
		moneyEt = (EditText) findViewById(R.id.money_et);

		// 提交資訊
		Button userLoginBtn = (Button) findViewById(R.id.user_login_btn);
		userLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
				// When offline, the click returns before reading the amount, so no dialog is shown
				// and no task is started.
				if (!isNetworkAvailable) {
					Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
					return;
				}

				String moneyEtTxt = moneyEt.getText().toString();
				// The encoded user-agent bytes are not stored or used later in this handler.
				byte[] userAgentByte = InfoUtils.getInstance().getUserAgent().replace("/", "@").getBytes();
				Base64Utils.encode(userAgentByte);

				// The else-if is the exact opposite of this test, so each click either shows a
				// toast or starts exactly one task.
				if (moneyEtTxt == null || moneyEtTxt.equals("")) {
					Toast.makeText(mContext, "請填寫儲值金額！", Toast.LENGTH_SHORT).show();
				} else if (moneyEtTxt != null && !moneyEtTxt.equals("")) {
					// The dialog is indeterminate and cancelable, so back can dismiss it, but
					// nothing cancels the task; onPostExecute still runs and calls dismiss again.
					progressDialog = ProgressDialog.show(NewebActivity.this, "", "正在提交資訊...", true);
					progressDialog.setCancelable(true);
					new FeedbackTask().execute();
				}
			}
		});
	}

	/**
	 * Shared by the header button and the back key. "確定" finishes the activity, and "取消" only
	 * closes the dialog.
	 */
	private void backToFront() {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("溫馨提示").setMessage("操作尚未完成，確定放棄？")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Returning true consumes the back key, so the default finish never runs and only the
		// dialog can close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToFront();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * The params are ignored. The result is the parsed JSON map, and onPostExecute handles a null
	 * result.
	 */
	public class FeedbackTask extends AsyncTask<Map<?, ?>, Integer, HashMap<String, Object>> {

		@Override
		@SuppressWarnings("unchecked")
		protected HashMap<String, Object> doInBackground(Map<?, ?>... params) {
			// The field is read again when the task runs, so the amount sent is whatever the field
			// holds at that moment.
			String money = moneyEt.getText().toString();
			// Example: amount "500" yields URL_PAY_NEWEB_ORDERID + "&access_token=" + token +
			// "&money=500".
			String apiUrl = Urls.URL_PAY_NEWEB_ORDERID + "&access_token=" + mApp.getUserInfo().getAccessToken()
					+ "&money=" + money;
			// access_token 不寫入日誌
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i("", Urls.URL_PAY_NEWEB_ORDERID + "&money=" + money);
			String resultJson = HttpUtils.GetContentFromUrl(apiUrl);
			HashMap<String, Object> datasObj = (HashMap<String, Object>) JsonUtils
					.mapperJson(resultJson);
			return datasObj;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(HashMap<String, Object> datasObj) {
			progressDialog.dismiss();
			// A null parse result gives a generic failure toast.
			if (datasObj == null || datasObj.equals("null") || datasObj.equals("")) {
				Toast.makeText(mContext, "提交資訊失敗！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Without a "status" key nothing more happens: the dialog is already gone and no
			// message is shown.
			if (datasObj.containsKey("status")) {
				String status = (String) datasObj.get("status");
				HashMap<String, Object> data;
				// A missing "data" is replaced by an empty map, so every later lookup falls back
				// to its default.
				if (datasObj.containsKey("data")) {
					data = (HashMap<String, Object>) datasObj.get("data");
				} else {
					data = new HashMap<String, Object>();
				}
				// On success the amount comes from data.money, defaulting to "0". Finishing first
				// removes this screen from the back stack before the browser opens.
				if (status.equals("1")) {
					String money;
					if (data.containsKey("money")) {
						money = (String) data.get("money");
					} else {
						money = "0";
					}
					finish();
					Intent intent = new Intent();
					intent.setClass(NewebActivity.this, BrowserActivity.class);
					Bundle bundle = new Bundle();
					String loadUrl = Urls.URL_PAY_NEWEB_SUBMIT + "&access_token="
							+ mApp.getUserInfo().getAccessToken() + "&money=" + money
							+ "&webview=loadurl";
					// access_token 不寫入日誌
					Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i("",
							Urls.URL_PAY_NEWEB_SUBMIT + "&money=" + money + "&webview=loadurl");
					// These string extras give the browser its URL, its title, and the "1" flags
					// for hiding the toolbar and confirming back.
					bundle.putString("url", loadUrl);
					bundle.putString("title", "信用卡付款");
					bundle.putString("isHideToolBar", "1");
					bundle.putString("isConfirmBack", "1");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (status.equals("0")) {
					String msg;
					String error_code;
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					} else {
						msg = "提交資訊失敗！";
					}

					if (data.containsKey("error_code")) {
						error_code = (String) data.get("error_code");
					} else {
						error_code = null;
					}

					if (error_code != null && error_code.equals("nologin")) {
						mApp.doUserLogout();
						Toast.makeText(mContext, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}
}
