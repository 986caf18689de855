/*
 * Bridges push state to JavaScript as "notification" device events. A Timer started in the
 * constructor runs a task on its own thread. Each run compares the stored Firebase token and two
 * static fields of MainActivity with the last values it saw. When something changed, it emits a
 * map holding a Gson-serialized NotificationPass plus any new receive value. The last-seen values
 * live in instance fields, so a change is sent once; onCatalystInstanceDestroy cancels the timer,
 * and dataToJS separately hands the launching intent's pushcontent extra to a callback.
 */
package com.lanvavio.android.design591.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavio.android.design591.MainActivity;
import com.lanvavio.android.design591.bean.NotificationPass;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class PushIntentModule extends ReactContextBaseJavaModule {
    private final String TAG = "PushIntentModule";
    /**
     * Runs the polling task; cancelled in onCatalystInstanceDestroy.
     */
    private Timer timer;
    private String NOTIFICATION = "notification";
    /**
     * These flags keep their previous value on a tick whose source is null, so the json_value
     * check below is what prevents a repeat emit.
     */
    private boolean isPushNotification = false;
    private boolean isPushReceive = false;
    private boolean isPostRegid = false;
    /**
     * Last push content, token and receive value seen; they start empty, so the first non-null
     * value counts as a change.
     */
    public String puchContent = "";
    public String regid = "";
    public String receive = "";
    /**
     * JSON of the last emitted NotificationPass.
     */
    public String json_value = "";
    public Gson gson = new Gson();
    public NotificationPass notificationPass;

    public PushIntentModule(final ReactApplicationContext reactContext) {
        super(reactContext);

        // Polls stored token and push state every second and emits changes to JS
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                WritableMap dataMap = Arguments.createMap();

                // A fresh object on each tick, so only fields that changed on this tick are
                // filled; Gson leaves null fields out of the JSON by default.
                notificationPass = new NotificationPass();
                notificationPass.regid = null;
                notificationPass.regid_isPass = false;
                notificationPass.notification = null;
                SharedPreferences sharedPreferences = reactContext.getSharedPreferences("file_regid", Activity.MODE_PRIVATE); //規定檔名
                String regid_shard = sharedPreferences.getString("regid", null);
                Boolean regid_isPass_shard = sharedPreferences.getBoolean("regid_isPass", false);
                Log.d(TAG, "Refreshed token: " + regid_shard);
                if (regid_shard != null) {
                    // A stored token abc against the last-seen empty string marks a change and
                    // records abc; the next tick sees abc again and sends nothing for the token.
                    if(!regid_shard.equals(regid)) {
                        isPostRegid = true;
                        regid = regid_shard;
                        notificationPass.regid = regid_shard;
                        notificationPass.regid_isPass = regid_isPass_shard;
                        Log.d(TAG, "Refreshed token regid : ok " + regid_shard);
                    }else{
                        isPostRegid = false;
                    }
                }
                // The catch keeps an exception from the static reads inside run; an uncaught one
                // would end the Timer thread and stop all polling.
                try{
                    if(MainActivity.PushNotificationContent!=null) {
                        if (!MainActivity.PushNotificationContent.equals(puchContent)) {
                            puchContent = MainActivity.PushNotificationContent;
                            notificationPass.notification = puchContent;
                            isPushNotification = true;
                        } else {
                            isPushNotification = false;
                        }
                    }

                    if(MainActivity.RECEIVE!=null) {
                        if (!MainActivity.RECEIVE.equals(receive)) {
                            receive = MainActivity.RECEIVE;
                            dataMap.putString("receive", receive);
                            isPushReceive = true;
                        } else {
                            isPushReceive = false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(isPostRegid || isPushNotification || isPushReceive){
                    String json_notification = gson.toJson(notificationPass);
                    // A new receive value forces an emit even when the JSON matches the last one
                    // sent.
                    if(!json_notification.equals(json_value) || dataMap.hasKey("receive")) {
                        json_value = json_notification;
                        dataMap.putString("pushContent", json_notification);

                        // Reaches JavaScript listeners of the notification event, with the key
                        // pushContent and, when set, receive.
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(NOTIFICATION, dataMap);
                    }
                }
            }
        };

        timer = new Timer();
        // First run after one second, then once every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public String getName() {
        return "PushIntentModule";

    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        timer.cancel();
    }

    /**
     *  React Native 與原生溝通橋接方法
     * */
    @ReactMethod
    public void dataToJS(Callback successBack, Callback errorBack){
        try {
            Activity activity = getCurrentActivity();
            // A missing activity or extras bundle throws here, and the exception message goes to
            // errorBack.
            Bundle bundle = activity.getIntent().getExtras();
            String dataValue = bundle.getString("pushcontent");
            Log.d("MyFirebaseMsgService", "dataToJs: " + dataValue);
            // A null or empty extra is replaced with a fixed placeholder string before it reaches
            // successBack.
            dataValue = TextUtils.isEmpty(dataValue) ? "没有数据" : dataValue;
            successBack.invoke(dataValue);
        }catch (Exception e){
            errorBack.invoke(e.getMessage());
        }
    }

}
