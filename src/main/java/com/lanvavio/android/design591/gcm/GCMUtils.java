/*
 * Sets up the GCM client and reports this device's registration id to the backend. initGCM
 * registers an in-process receiver and checks the device and manifest. With no stored id it asks
 * GCMRegistrar for one, and that id later arrives in GCMIntentService.onRegistered. With a stored
 * id it reports it on a new thread and unregisters from GCM if the report fails. register and
 * unregister post the same parameter keys with a different act value, and only register retries.
 * GCMOnDestroy must run on the same instance as initGCM because the receiver belongs to that
 * instance.
 */
package com.lanvavio.android.design591.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("unchecked")
public class GCMUtils {
	
	static final String TAG = "GCMHelper";
	public static final String DISPLAY_MESSAGE_ACTION = "com.lanvavio.android.design591.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Each constructor call sets this to the application context. The static register and
	 * unregister methods use it rather than their context argument.
	 */
	public static Context mContext;
	private SharedPreferencesUtils mPrefs;
	private static GCMUtils mInstance;
	private Boolean isRegister;
	
	/**
	 * Each call builds a new instance and overwrites the stored one, so callers must keep the
	 * returned object to pair initGCM with GCMOnDestroy.
	 */
	public static GCMUtils getInstance(){
		mInstance = new GCMUtils();
		return mInstance;
	}
	
	public Boolean getIsRegister() {
		return isRegister;
	}

	public GCMUtils() {
		mContext = ( BaseDesignApplication )BaseDesignApplication.getDesignApplication().getApplicationContext();
	    mPrefs = new SharedPreferencesUtils(mContext, "design591");
	}

	public static boolean register(final Context context, final String regId) {
		// Slashes in the user agent are replaced with @ before its default-charset bytes are
		// Base64 encoded.
		String uaString = Base64Utils.encode(String.valueOf( InfoUtils.getInstance().getUserAgent().replace("/", "@")).getBytes());
		String userId = BaseDesignApplication.getDesignApplication().getUserInfo().getUserId();
		
		Map<String, String> params = CommonUtils.getPostParams("http://api.example/api.php", Urls.DO_APP_GCM_ACTION);
		// act=reg is the only difference from unregister, which posts the same keys with
		// act=unreg.
		params.put("act", "reg");
		params.put("userId", userId);
		params.put("regId", regId);
		params.put("appId", InfoUtils.getInstance().getAppId());
		params.put("userAgent", uaString);
		
		// The delay starts at 2000 ms plus 0 to 999 ms of jitter and doubles after each failure.
		// For example, with 500 ms of jitter the waits before attempts two to five are 2500, 5000,
		// 10000 and 20000 ms, and nothing is waited after the fifth failure.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				// The status key is followed by the attempt number and MAX_ATTEMPTS with no
				// separator, giving server_registering15 on attempt one.
				displayMessage(mContext, "server_registering".concat(String.valueOf(i).concat(String.valueOf(MAX_ATTEMPTS))));
				HttpUtils.doPost("http://api.example/api.php", params);
				
				Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "http://api.example/api.php" + "?" + params.toString());
				displayMessage(mContext, "server_registered");
				return true;
			} catch (IOException e) {
				if (i == MAX_ATTEMPTS)
					break;
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag so the caller can see it, and stops without
					// trying again.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		
		displayMessage(mContext, "server_register_error".concat(String.valueOf(MAX_ATTEMPTS)));
		return false;
	}

	public static void unregister(final Context context, final String regId) {
		String uaString = Base64Utils.encode(String.valueOf( InfoUtils.getInstance().getUserAgent().replace("/", "@")).getBytes());
		String userId = BaseDesignApplication.getDesignApplication().getUserInfo().getUserId();
		
		Map<String, String> params = CommonUtils.getPostParams("http://api.example/api.php", Urls.DO_APP_GCM_ACTION);
		params.put("act", "unreg");
		params.put("userId", userId);
		params.put("regId", regId);
		params.put("appId", InfoUtils.getInstance().getAppId());
		params.put("userAgent", uaString);		
		try {
			HttpUtils.doPost("http://api.example/api.php", params);

			// The registered-on-server flag is cleared only after a successful post; after an
			// IOException it keeps its old value.
			GCMRegistrar.setRegisteredOnServer(mContext, false);
			displayMessage(mContext, "server_unregistered");
			
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "http://api.example/api.php" + "?" + params.toString());
		} catch (IOException e) {
			displayMessage(mContext, "server_unregister_error" + e.getMessage());
		}
	}
	
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * A shared Random supplies the jitter added to the first backoff delay.
	 */
	private static final Random random = new Random();
	
	public static void displayMessage(Context context, String message) {
		try {
			Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
			intent.putExtra(EXTRA_MESSAGE, message);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Once initGCM registers it, this receiver gets DISPLAY_MESSAGE_ACTION broadcasts and logs
	 * only their message extra.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
			Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "BroadcastReceiver--->>>" + newMessage);
		}
	};

	/**
	 * Any exception, such as unregistering a receiver this instance never registered, is printed,
	 * and isRegister then keeps its previous value.
	 */
	public void GCMOnDestroy() {
		try {
			mContext.unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(mContext);
			isRegister = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initGCM() {
		// isRegister is set before the device checks, so it stays true even when checkDevice or
		// checkManifest throws.
		mContext.registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
		isRegister = true;
		try {
			GCMRegistrar.checkDevice(mContext);
			GCMRegistrar.checkManifest(mContext);

			final String regId = GCMRegistrar.getRegistrationId(mContext);
			// An empty id means none is stored yet. GCMRegistrar.register then asks for one
			// asynchronously, and the result comes back through GCMIntentService.onRegistered.
			if (regId.equals("")) {
				GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
			} else {
                // register sleeps between retries, so it runs off the calling thread. A report
                // that fails every attempt calls GCMRegistrar.unregister, which leads to
                // GCMIntentService.onUnregistered.
                new Thread() {
                    public void run() {
                        boolean registered = GCMUtils.register(mContext, regId);
                        Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "register()");

                        if(!registered) {
                            GCMRegistrar.unregister(mContext);
                        }
                    }
                }.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
