/*
 * Lets the user type an amount, copies it live into a cost label, and posts a purchase request
 * through BuyJatTask. A progress dialog covers the request and is cancelled when the reply comes
 * back. The reply decides the extras passed to PromptActivity: a status of "1" sends the typed
 * amount as cost, and any other status sends the server's msg as the reason. The header back
 * button finishes this screen and opens MainActivity with a selectedid extra.
 */
package com.lanvavio.android.design591.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * @Description: 购买JAT
 */
public class BuyJatActivity extends BaseActivity {
	static final String TAG = "BuyJatActivity";

	private ProgressDialog progressDialog;
	private ImageButton headLeftBtn;
	private Context mContext;
	private BaseDesignApplication mApp;
	private TextView houseCost;
	private EditText jatCost;
	private Button buyJat;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_buy_jat);
		mContext = this;
		mApp = (BaseDesignApplication) getApplication();
		initViews();
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// The activity is finished before MainActivity is started, and the new screen
				// receives selectedid "2".
				BuyJatActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass(BuyJatActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("selectedid", "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		houseCost = (TextView) findViewById(R.id.house_cost);
		jatCost = (EditText) findViewById(R.id.jat_cost);
		jatCost.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field shows "0". Any other text is copied as typed, with no number
				// parsing, so "15" shows "15".
				CharSequence cc = (s.length() == 0 ? "0" : s);
				houseCost.setText(cc);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		buyJat = (Button) findViewById(R.id.buy_jat);
		buyJat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = CommonUtils.getPostParams(
						"http://www.decoportal.example/api.php", Urls.DO_BUY_JAT);
				map.put("access_token", mApp.getUserInfo().getAccessToken());
				// jat_num is sent exactly as the field's text, so an empty field sends "".
				map.put("jat_num", jatCost.getText().toString());
				// The dialog is shown before the task starts and cancelled in both branches of
				// onPostExecute. Because it is cancelable, the user can also dismiss it early.
				progressDialog = ProgressDialog.show(mContext, "",
						"正在請求數據...", true);
				progressDialog.setCancelable(true);

				new BuyJatActivity.BuyJatTask().execute(new Map[] {
					map
				});
			}
		});
	}

	// ////////////// 购买JAT //////////////////
	public class BuyJatTask extends AsyncTask<Map<?, ?>, Integer, String> {

		@Override
		protected String doInBackground(Map<?, ?>... params) {
			// doInBackground returns null when offline, and onPostExecute checks connectivity
			// again to pick its toast.
			boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetErr) {
				return null;
			}
			Map<String, String> postParam = (Map<String, String>) params[0];
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
					.i(TAG, "http://www.decoportal.example/api.php");
			String jsons = HttpUtils.GetContentFromPostParams(
					"http://www.decoportal.example/api.php", postParam);
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG)
					.i(TAG, jsons + "");
			return jsons;
		}

		@Override
		protected void onPostExecute(String jsons) {
			boolean isNetErr = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetErr) {
				progressDialog.cancel();
				Toast.makeText(mApp, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.cancel();
				HashMap<String, Object> jsonMap = JsonUtils.mapperJson(jsons);
				// An unmappable reply gives a null map, which shows the data-error toast; the
				// dialog is already cancelled by then.
				if (jsonMap == null || jsonMap.equals("null")
						|| jsonMap.equals("")) {
					Toast.makeText(BuyJatActivity.this.mContext, "數據加載異常！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Without a "status" key the reply is ignored after the dialog closes. A missing
				// "data" or "msg" leaves msg as "".
				if (jsonMap.containsKey("status")) {
					String status = (String) jsonMap.get("status");
					HashMap<String, Object> dataItem = new HashMap<String, Object>();

					if (jsonMap.containsKey("data")) {
						dataItem = (HashMap<String, Object>) jsonMap.get("data");
					}
					String msg = "";
					if (dataItem.containsKey("msg")) {
						msg = (String) dataItem.get("msg");
					}

					//判断是否购买成功
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("design_type", "2");
					if (status.equals("1")) {
						bundle.putString("status", "1");
						bundle.putString("cost", jatCost.getText().toString());
					} else {
						bundle.putString("status", "0");
						bundle.putString("reason", msg);
					}
					intent.putExtras(bundle);
					intent.setClass(BuyJatActivity.this, PromptActivity.class);
					startActivity(intent);
				}
			}
		}
	}

}
