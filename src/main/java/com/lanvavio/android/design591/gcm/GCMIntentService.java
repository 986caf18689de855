/*
 * Handles GCM callbacks in a background service and turns them into backend calls or one
 * status-bar notification. A new registration id is saved to shared preferences and reported
 * through GCMUtils. An unregistration reaches the backend only when GCMRegistrar says the device
 * is registered on the server. Incoming and deleted-message callbacks are reduced to a map holding
 * at most the message and demand_id values, which generateNotification shows. The constructor
 * reads the application object, so that object must exist before the service is built.
 */
package com.lanvavio.android.design591.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavio.android.baselib.util.SharedPreferencesUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.ui.DemandDetailActivity;
import com.lanvavio.android.design591.ui.SplashActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("rawtypes")
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Static, so each constructed instance overwrites it with the application context. It is used
	 * instead of the callback context for the foreground check, the audio service and the GCMUtils
	 * calls.
	 */
	private static Context mContext;
	private SharedPreferencesUtils mPrefs;

	public GCMIntentService() {
		// Matches the sender id that getSenderIds returns and the one GCMUtils.initGCM passes to
		// GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
        mContext = ( BaseDesignApplication )BaseDesignApplication.getDesignApplication().getApplicationContext();
	    mPrefs = new SharedPreferencesUtils(mContext, "design591");
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { "YOUR_GCM_SENDER_ID" };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Only a non-empty id is saved under APP_GCM_ID, but the backend report below still runs
		// for any id.
		if(registrationId != null && !"".equals(registrationId) && registrationId.length() > 0) {
			mPrefs.set("APP_GCM_ID", registrationId);
			mPrefs.save();
		}
		// GCMUtils.register sleeps between retries, so this callback's thread can be held for
		// several seconds when the backend is unreachable.
		GCMUtils.register(mContext, registrationId);		
		GCMUtils.displayMessage(mContext, "gcm_registered");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMUtils.unregister(mContext, registrationId);
		}
		GCMUtils.displayMessage(mContext, "gcm_unregistered");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onMessage(Context context, Intent intent) {

		// Only the two extras the notification uses are copied; any other payload keys are
		// dropped.
		HashMap<String, String> messageArr = new HashMap();
		Bundle data = intent.getExtras();

		if(data != null) {
			if(data.containsKey("message"))
				messageArr.put("message", data.getString("message").toString());

            if(data.containsKey("demand_id"))
                messageArr.put("demand_id", intent.getExtras().getString("demand_id").toString());

		}
			
		// An intent with neither extra produces no notification.
		if(messageArr.size() > 0) {
			generateNotification(context, messageArr);
        }
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// The notification text is the literal key gcm_deleted, and no demand id is attached.
		HashMap<String, String> messageArr = new HashMap();
		messageArr.put("message", "gcm_deleted");
		
		generateNotification(context, messageArr);
	}

	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Checks only the single most recent task and compares the package of its top activity with
	 * this app's package; an empty or null task list counts as background.
	 */
	protected boolean isRunningForeground (Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks == null || tasks.isEmpty())
			return false;
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName()))
			return true;

		return false;
	}

	@SuppressWarnings("unchecked")
	private void generateNotification(Context context, HashMap<String, String> messageArr) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String message = messageArr.get("message");
		String demandId = messageArr.get("demand_id");

		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;

		// In the foreground, a tap opens the detail screen directly; otherwise it starts the
		// splash activity. Both targets get the same demand_id extra.
		if(isRunningForeground(mContext)) {
			notificationIntent = new Intent(context, DemandDetailActivity.class);
		} else {
			notificationIntent = new Intent(context, SplashActivity.class);
		}

        Bundle bundle=new Bundle();
        // demandId is null when the message had no demand_id, as with onDeletedMessages.
        bundle.putString("demand_id", demandId);
        notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT makes each notification rewrite the extras of
		// the same pending intent, so only the latest demand_id is delivered; FLAG_ONE_SHOT lets
		// the intent fire once.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		AudioManager volMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// Follows the current ringer mode: silent clears sound and vibration, vibrate keeps only
		// the default vibration, and normal adds both the default vibration and the default sound.
		switch (volMgr.getRingerMode()){
			case AudioManager.RINGER_MODE_SILENT:
				notification.sound = null;
				notification.vibrate = null;
				
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				notification.sound = null;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;

				break;
		}

		// The fixed id 5911 makes each new notification replace the previous one instead of
		// stacking.
		notificationManager.notify(5911, notification);
	}
}
