/*
 * Lets the user switch push notifications on or off and pick an hour range, keeping both in the
 * "design591" preferences as "is_to_push" ("1" on, "0" off) and "push_time" ("from,to"). While the
 * screen is open, the toggle button's tag ("1" on, "2" off) carries the state that the time dialog
 * checks. Each change saves the preferences first and then starts PushSettingTask. The task reads
 * the saved values back, sends them with the stored GCM id and the app id as URL query parameters,
 * and shows a toast based on the JSON "status" it receives.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PushSettingActivity extends BaseActivity {

	static final String TAG = "PushSettingActivity";
	private Context mContext;
	private ImageButton headLeftBtn;
	private Button isToPushCb;
	private TextView pushTimeTv;
	private EditText fromTimeEt;
	private EditText toTimeEt;
	private boolean isOpen;
	private SharedPreferencesUtils mPrefs = null;
	/**
	 * Hours are stored as "from,to", so "9,21" is shown as "9:00-21:00".
	 */
	private final String DEFAULT_PUSH_TIME = "9,21";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_push_setting);
		mContext = this;
		mPrefs = new SharedPreferencesUtils(mContext, "design591");
		initViews();
	}
	
	@SuppressLint("InflateParams")
	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
		headLeftBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//checkbox
		isToPushCb = (Button) findViewById(R.id.is_to_push_cb);
		// A missing preference defaults to "1", so push counts as on unless the stored value is
		// exactly "0".
		String isToPushTxt = mPrefs.get("is_to_push", "1");
		isOpen = true;
		if (isToPushTxt!=null && isToPushTxt.equals("0")) {
			isOpen = false;
		}
		isToPushCb.setOnClickListener(buttonListener);
		
		//tv
		pushTimeTv = (TextView) findViewById(R.id.push_time_tv);
		View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.design_dialog_push_setting, null);
		
		// When off, this applies the same closed look and tag "2" that buttonListener sets when
		// switching off.
		if(isToPushTxt.equals("0")){
			pushTimeTv.setTextColor(0xFF797979);
			isToPushCb.setBackgroundResource(R.drawable.setting_closed);
			isToPushCb.setTag("2");
			
			Button mButton = (Button) isToPushCb;
			if(mButton instanceof Button){
				mButton.setText("關閉");
				mButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		}
		
		String pushtime = mPrefs.get("push_time", DEFAULT_PUSH_TIME);
		
		fromTimeEt = (EditText) textEntryView.findViewById(R.id.from_time_et);
		toTimeEt = (EditText) textEntryView.findViewById(R.id.to_time_et);
		
		// The range is shown only when the value splits on commas into exactly two parts;
		// otherwise the text view keeps its layout text.
		if (pushtime!=null && !pushtime.equals("") && pushtime.indexOf(",")!=-1) {
			String[] valueArr = pushtime.split(",");
			if (valueArr.length==2) {
				pushTimeTv.setText(valueArr[0]+":00-"+valueArr[1]+":00");
				if (isOpen) {
					pushTimeTv.setTextColor(0xFF333333);
				}else{
					pushTimeTv.setTextColor(0xFF797979);
				}
			}
		}
		
		pushTimeTv.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// Tag "1" means push is on; in any other state the dialog is refused with a toast.
				if(isToPushCb.getTag().equals("1")){
					View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.design_dialog_push_setting, null);
					
					// The range is re-read on every click, so the dialog is pre-filled with the
					// last saved hours.
					String pushtime = mPrefs.get("push_time", DEFAULT_PUSH_TIME );
					fromTimeEt = (EditText) textEntryView.findViewById(R.id.from_time_et);
					toTimeEt = (EditText) textEntryView.findViewById(R.id.to_time_et);
					
					if (pushtime!=null && !pushtime.equals("") && pushtime.indexOf(",")!=-1) {
						String[] valueArr = pushtime.split(",");
						if (valueArr.length==2) {
							fromTimeEt.setText(valueArr[0]);
							toTimeEt.setText(valueArr[1]);
						}
					}
					
					new AlertDialog.Builder(mContext)
					.setTitle("推播時間")
					.setView(textEntryView)
					.setPositiveButton("設定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String fromTimeEtTxt = fromTimeEt.getText().toString();
							String toTimeEtTxt = toTimeEt.getText().toString();
							// Returning here skips saving, and the dialog still closes because its
							// positive button dismisses it.
							if (fromTimeEtTxt.equals("") || toTimeEtTxt.equals("")) {
								Toast.makeText(mContext, "請填寫完整的時間！", Toast.LENGTH_SHORT).show();
								return;
							}
							// Only the upper bound of 24 is checked here.
							if (Integer.parseInt(fromTimeEtTxt)>24 || Integer.parseInt(toTimeEtTxt)>24) {
								Toast.makeText(mContext, "填寫的時間不能大於24！", Toast.LENGTH_SHORT).show();
								return;
							}
							// A reversed range is swapped before saving, e.g. from 21 and to 9 is
							// stored as "9,21".
							if (Integer.parseInt(fromTimeEtTxt)>Integer.parseInt(toTimeEtTxt)) {
								String tmp = fromTimeEtTxt;
								fromTimeEtTxt = toTimeEtTxt;
								toTimeEtTxt = tmp;
							}
							String tmp = fromTimeEtTxt + "," + toTimeEtTxt;
							mPrefs.set("push_time", tmp);
							mPrefs.save();
							pushTimeTv.setText(fromTimeEtTxt+":00-"+toTimeEtTxt+":00");
							// The task starts after the save because it reads "push_time" from
							// preferences, not from the fields.
							new PushSettingTask().execute();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {}
					})
					.show();
				}else{
					Toast.makeText(mContext, "請先選擇允許推播通知！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
    //Button的监听
	private OnClickListener buttonListener = new OnClickListener() {
		// Holds the new state string "0" or "1" that is written to "is_to_push" on each click.
		String tmp = "";
		@Override
		public void onClick(View v) {
			// Tag "1" means currently on, so the click turns it off; any other tag turns it on.
			if(v.getTag().equals("1")){
				pushTimeTv.setTextColor(0xFF797979);
				v.setBackgroundResource(R.drawable.setting_closed);
				v.setTag("2");
				
				Button mButton = (Button) v;
				if(mButton instanceof Button){
					mButton.setText("關閉");
					mButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}

				tmp = "0";
			}else{
				pushTimeTv.setTextColor(0xFF333333);
				v.setBackgroundResource(R.drawable.setting_open);
				v.setTag("1");
				
				Button mButton = (Button) v;
				if(mButton instanceof Button){
					mButton.setText("打開");
					mButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}

				tmp = "1";
			}
			// The value is saved before the task starts because doInBackground reads "is_to_push"
			// back from preferences.
			mPrefs.set("is_to_push", tmp);
			mPrefs.save();
			new PushSettingTask().execute();
		}
	};

	/**
	 * Takes no parameters and returns the parsed JSON response, or null when there is no network.
	 */
	public class PushSettingTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				return null;
			}
			
			//GCM ID
			SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(mContext, "design591");
			String APP_GCM_ID = mSharedPreferencesUtils.get("APP_GCM_ID", "");
			
			//app ID
			String appId = InfoUtils.getInstance().getAppId();
			
			// Example query tail: "&is_receive=1&time=9,21", built from the values just saved.
			String urlString = Urls.URL_APP_PUSH_SET+"&gcmId="+APP_GCM_ID+"&appId="+appId+"&is_receive="+mPrefs.get("is_to_push", "1")+"&time="+mPrefs.get("push_time", DEFAULT_PUSH_TIME);
			String jsonString = HttpUtils.GetContentFromUrl(urlString);
			return JsonUtils.mapperJson(jsonString);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> content) {
			// Connectivity is checked again on the UI thread, so an offline run, which returned
			// null, ends with a failure toast.
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (!isNetworkAvailable) {
				Toast.makeText(mContext, "網絡異常，推播時間設定失敗！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A null map or a response without "status" ends silently with no toast.
			if (content==null || content.equals("null") || content.equals("") || !content.containsKey("status")) {
				return;
			}
			String status = (String) content.get("status");
			Map<String, Object> data = null;
			// With no "data" entry an empty map is used, so a failure falls back to the default
			// message.
			if (content.containsKey("data")) {
				data = (HashMap<String, Object>) content.get("data");
			}else{
				data = new HashMap<String, Object>();
			}
			// Status "1" reports success, "0" shows the server's "msg" or the default message, and
			// any other status shows nothing.
			if (status.equals("1")) {
				Toast.makeText(PushSettingActivity.this, "推播時間設定成功!", Toast.LENGTH_SHORT).show();
			}else if(status.equals("0")){
				String errMsg = data.containsKey("msg") ? (String) data.get("msg") : "推播時間設定失敗！";
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
