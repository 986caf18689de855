/*
 * Shows a full-screen splash for two seconds and then opens MainActivity, forwarding a demand_id
 * from the launch extras when there is one. In onCreate it also creates a desktop shortcut, posts
 * an app-init request in the background with device and user details, and stores the current time
 * as the last visit. A successful init reply saves the server's debug device list to preferences.
 * The delayed runnable is removed in onDestroy, so the launch does not fire after the activity is
 * destroyed.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.DesktopUtil;
import com.lanvavio.android.design591.util.HttpUtils;
import com.facebook.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
	static final String TAG = "SplashActivity";
	private SharedPreferencesUtils mPrefs = null;
	private Context mContext;
	private BaseDesignApplication mApp;
	private String demandId;
	private Handler mSplashHandler;
	private Runnable mSplashRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView. Calling it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 關閉狀態列
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.design_activity_splash);
        
        mContext = this;
        DesktopUtil.createDeskShortCut(SplashActivity.this, R.drawable.icon, getString(R.string.app_name));
        mApp = (BaseDesignApplication) getApplication();
        // All reads and writes here use the "design591" preferences file.
        mPrefs = new SharedPreferencesUtils(mContext, "design591");
        mSplashHandler = new Handler();
        mSplashRunnable = new splashhandler();
        // After 2000 ms, splashhandler opens MainActivity and finishes this activity.
        mSplashHandler.postDelayed(mSplashRunnable, 2000);
        
        Map<String, String> params = CommonUtils.getPostParams("http://www.homedesign.example/api.php", Urls.DO_APP_INIT_ACTION);
        // last_visit is read before it is overwritten below, so the request carries the previous
        // visit time, or "" on the first launch.
        params.put("lasttime", new SharedPreferencesUtils(mContext, "design591").get("last_visit", ""));
        params.put("gcmId", new SharedPreferencesUtils(mContext, "design591").get("APP_GCM_ID", ""));
        params.put("appId", InfoUtils.getInstance().getAppId());
        params.put("userId", mApp.getUserInfo().getUserId());
        params.put("size", InfoUtils.getInstance().getSize());
        params.put("release", android.os.Build.VERSION.RELEASE);
        params.put("model", android.os.Build.MODEL);
        AppInitTask mAppInitTask = new AppInitTask();
        mAppInitTask.execute(params);
        
        // Milliseconds since the epoch, stored as a string.
        String timestamp = System.currentTimeMillis()+"";
        mPrefs.set("last_visit", timestamp);
        mPrefs.save();
        
        MobclickAgent.onEvent(this, "App_Global_Data", "start");
        
        Intent intentReceiver = getIntent();
        Bundle bunde = intentReceiver.getExtras();
        // With no extras, demandId is "0". With extras that lack demand_id, it is null. run treats
        // both as no demand.
        if (bunde == null) {
        	demandId = "0";
        } else {
        	demandId = bunde.getString("demand_id");
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Logs an app activation with the Facebook SDK on each resume.
    	AppEventsLogger.activateApp(mContext, "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onDestroy() {
    	// The check covers an onCreate that ended before the handler was created.
    	if (mSplashHandler != null) {
    		mSplashHandler.removeCallbacks(mSplashRunnable);
    	}
    	super.onDestroy();
    }
	
	class splashhandler implements Runnable {

        public void run() {
        	
        	// A null or "0" id starts MainActivity with no extras. Otherwise the id is forwarded
        	// under the same "demand_id" key.
        	if (demandId == null || demandId.equals("0")) {
        		Intent intent = new Intent();
                intent.setClass(getApplication(), MainActivity.class);
                startActivity(intent);
        	} else {
                Intent intent = new Intent();
                intent.setClass(getApplication(), MainActivity.class);

                Bundle bunde = new Bundle();
                bunde.putString("demand_id", demandId);
                intent.putExtras(bunde);
                startActivity(intent);
        	}
        	// Finishing removes the splash from the back stack.
        	finish();
        }
    }
    
    public class AppInitTask extends AsyncTask<Map< ?, ? >, Integer, String> {

		@Override
		protected String doInBackground(Map<?, ?>... params) {

			// Stays null when there is no connection, so onPostExecute then receives null.
			String GetStatusReason = null;
			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
			if (isNetworkAvailable) {
				Map<String, String> postData = (Map<String, String>) params[0];
				GetStatusReason = HttpUtils.GetContentFromPostParams("http://www.homedesign.example/api.php", postData);
			}

			return GetStatusReason;
		}

		@Override
		protected void onPostExecute(String result) {

			Map content = JsonUtils.mapperJson(result);

			// Only a parsed reply that has a "status" key is handled further.
			if (content != null && !content.equals("null")
					&& !content.equals("") && content.containsKey("status")) {
				String status = (String) content.get("status");

				Map data = null;

				if (content.containsKey("data")) {
					data = (HashMap) content.get("data");
				} else {
					data = new HashMap<String, Object>();
				}

				// Only status "1" does anything. The "0" branch is empty.
				if (status.equals("1")) {

					// Joins the list with commas and drops the trailing one: ["a","b"] builds
					// "a,b," and is stored as "a,b". An empty list stores "".
					if (data.containsKey("debug_device") && data.get("debug_device") != null) {
						List<String> cfgDebugDevice = (List<String>) data.get("debug_device");
						StringBuilder s = new StringBuilder("");
						for (int i = 0; i < cfgDebugDevice.size(); i++) {
							s.append(cfgDebugDevice.get(i) + ",");
						}

						if (s.length() > 0) {
							s.deleteCharAt(s.length() - 1);
						}

						mPrefs.set("app_debug_device", s.toString());
						mPrefs.save();
					}
				} else if (status.equals("0")) {
				}
			}
		}
	}
}
