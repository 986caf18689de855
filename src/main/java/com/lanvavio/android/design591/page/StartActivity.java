/*
 * Launch screen that loads device and push identifiers, logs launch analytics, then either opens a
 * deep-link destination or shows a guide or welcome fragment. When the launch Intent carries a
 * data URI, it is posted to Config.shortUrlPath for expansion. If the expanded URL has page_type,
 * type and page_id query values, PushUtils builds the destination Intent and this activity
 * finishes. A missing data URI, a request error, a non-200 status or incomplete query values each
 * end in showGuideOrWelcome. The daily-active event is delayed five seconds and recorded at most
 * once per calendar day in shared preferences.
 */
package com.lanvavio.android.design591.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.base.AntsFragment;
import com.lanvavio.android.design591.comm.CommentUtils;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.comm.PushStatistical;
import com.lanvavio.android.design591.comm.PushUtils;
import com.lanvavio.android.design591.comm.StatisticalUtls;
import com.lanvavio.android.design591.comm.TokenUtils;
import com.lanvavio.android.design591.comm.UUIDUtil;
import com.lanvavio.android.design591.entry.ShortBean;
import com.lanvavio.android.design591.entry.SmsData;
import com.lanvavio.android.design591.fragment.GuildeFragment;
import com.lanvavio.android.design591.fragment.WelcomeFragment;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.DateUtil;
import com.bradatro.utils.SPUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.internal.bind.GsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

/**
 *  启动界面
 */

public class StartActivity extends AppCompatActivity {

    private WelcomeFragment welcomeFragment;
    private GuildeFragment guildeFragment;
    //当前页面
    private Context context = StartActivity.this;

    private void checkShortLink(String shortLink) {
        String url = Config.shortUrlPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("url",shortLink);
        params.put("option","expand");
        // A failed expansion still falls through to the normal start flow.
        HttpUtils.postWithParams(context, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showGuideOrWelcome();
            }

            @Override
            public void onResponse(String response, int id) {
                ShortBean shortBean = GsonUtils.buildGson().fromJson(response, ShortBean.class);
                // For example, a long URL whose query is page_type=2&type=x&page_id=7 yields
                // SmsData with page_type 2, type "x" and page_id "7". Missing any of the three
                // values falls back to showGuideOrWelcome.
                if (shortBean.status == 200 && shortBean.data != null) {
                    String longUrl = shortBean.data.longurl;
                    if (!TextUtils.isEmpty(longUrl)) {
                        Uri longUri =  Uri.parse(longUrl);
                        String page_type = longUri.getQueryParameter("page_type");
                        String type = longUri.getQueryParameter("type");
                        String page_id = longUri.getQueryParameter("page_id");
                        if (!TextUtils.isEmpty(page_type) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(page_id)) {
                            SmsData smsData = new SmsData();
                            smsData.page_type = Integer.parseInt(page_type);
                            smsData.page_id = page_id;
                            smsData.type = type;
                            Intent gotoDestIntent = PushUtils.Companion.createSmsIntent(context, smsData);
                            // The destination replaces this screen, so neither fragment is shown.
                            StartActivity.this.startActivity(gotoDestIntent);
                            StartActivity.this.finish();
                            return;
                        }else {
                            showGuideOrWelcome();
                            return;
                        }
                    }
                }
                showGuideOrWelcome();
            }
        });
    }

    private void trackDailyActive() {
        //app激活
        long currentTime = System.currentTimeMillis();

        // The key is "active_" plus the day in yyyy-MM-dd form, so the flag starts unset on each
        // new calendar day.
        String activeDate = DateUtil.formatDate(currentTime, "yyyy-MM-dd");
        String activeKey = "active_" + activeDate;
        Boolean hasActive = (Boolean) SPUtils.get(this ,activeKey, false);

        if (!hasActive) {
            // Fires once after 5000 ms, and the 1000 ms ticks are ignored. The key is written only
            // in onFinish, so if the process ends before then the day stays unmarked and a later
            // launch tries again.
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    AntsSdk.onEvent("启动", "活跃", "活跃");
                    StatisticalUtls.logEvent(getApplicationContext(), "活跃", "活跃");
                    SPUtils.put(context ,activeKey, true);
                }
            }.start();
        }
    }

    private void trackAppLaunch() {
        // Logged on every onCreate, unlike the once-per-day active event.
        StatisticalUtls.logEvent(getApplicationContext(), "S_App启动次数", "App启动次数");
        AntsSdk.onEvent("打开APP", "S_App启动次数", "App启动次数");
        System.out.println("event : S_App启动次数");
    }

    private void showGuideOrWelcome() {
        // Uses the framework FragmentManager, so both fragments must be framework fragment types.
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        AntsFragment fragmentTart;
        // The "guilde" flag defaults to true, so a fresh install shows the guide. The welcome
        // fragment appears only once the flag reads false.
        Boolean isfirstimes = (Boolean) SPUtils.get(this, "guilde", true);

        if (isfirstimes) {
            guildeFragment = new GuildeFragment();
            fragmentTart = guildeFragment;
        } else{
            welcomeFragment = new WelcomeFragment();
            fragmentTart = welcomeFragment;
        }
        fragmentTransaction.replace(R.id.start_layou, fragmentTart);
        // Allowing state loss lets this run from a network callback that may arrive after the
        // activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void uploadPushToken() {
        // The Firebase token is passed on to PushStatistical.uploadRegId. Firebase returns null
        // until it has issued a token.
        String token = FirebaseInstanceId.getInstance().getToken();
        TokenUtils.getPushToken(context);
        PushStatistical.uploadRegId(context,token);
    }

    public void handleLaunchIntent() {
        UUIDUtil.getInstance(this).loadDeviceId();
        uploadPushToken();
        CommentUtils.checkEvaluateAndPop(this,"open",false);


        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // A data URI means the app was opened from a link. It is sent for expansion before any
        // fragment is shown.
        if (data != null) {
            checkShortLink(data.toString());
        } else {
            showGuideOrWelcome();
        }
    }

    /*** [Activity生命周期] */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_main);
        handleLaunchIntent();

        trackDailyActive();
        trackAppLaunch();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //[umeng]
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //[umeng]
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"StartActivity","启动页");
    }
}
