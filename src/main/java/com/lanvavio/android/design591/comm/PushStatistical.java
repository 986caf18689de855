/*
 * Reports push events to the server as form posts through HttpUtils.postWithParams, each with its
 * own anonymous callback. reportGroupReceive and reportGroupPush both post to openGroupPushMsgPath
 * and differ in the type value ("groupReceive" or "group") and in where reg_id comes from: the
 * cached token via TokenUtils, or FirebaseInstanceId directly. A 200 status on the group report
 * chains into uploadRegId, which posts the cached token to recordAppInfoPath. Errors are ignored
 * and nothing is returned to the caller.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.entry.PushBean;
import com.lanvavio.android.design591.entry.ResultBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.internal.bind.GsonUtils;

import java.util.HashMap;

import okhttp3.Call;

public class PushStatistical {
    //上报已收到群推消息
    public static void reportGroupReceive(final Context mContext, PushBean pushBean) {
        //埋点
        AntsSdk.onEvent("推送", "", "收到推送");
        String url = Config.openGroupPushMsgPath;
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with "" turns push_id into a string whatever its type.
        params.put("push_id", pushBean.push_id + "");
        params.put("type", "groupReceive");
        // getPushToken may fall back to Firebase and cache the result, so this call can write
        // preferences.
        params.put("reg_id", TokenUtils.getPushToken(mContext) + "");
        HttpUtils.postWithParams(mContext, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("response= " + response);
            }
        });
    }

    //上传regid
    public static void uploadRegId(final Context mContext, final String mRegId) {
        // Null or empty ids are not sent, which also covers the chained call from reportGroupPush
        // when no token is cached or available.
        if (TextUtils.isEmpty(mRegId)) {
            return;
        }

        String url = Config.recordAppInfoPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("reg_id", mRegId + "");
        HttpUtils.postWithParams(mContext, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {

                    // A parse failure is caught below, so a malformed body never reaches the
                    // caller.
                    ResultBean resultBean = GsonUtils.buildGson().fromJson(response, ResultBean.class);

                    if (resultBean != null) {
                        int status = resultBean.status;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //上报有消息推送的消息
    public static void reportGroupPush(final Context mContext, final PushBean pushBean) {

        String url = Config.openGroupPushMsgPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("push_id", pushBean.push_id + "");
        params.put("type", "group");
        // Unlike reportGroupReceive this reads the token from FirebaseInstanceId on each call,
        // bypassing the preferences cache; if getToken returns null the parameter is the text
        // "null".
        params.put("reg_id", FirebaseInstanceId.getInstance().getToken() + "");
        HttpUtils.postWithParams(mContext, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {

                    ResultBean resultBean = GsonUtils.buildGson().fromJson(response, ResultBean.class);
                    // Only status 200 counts as success; a status of 500, for example, or an
                    // unparsable body skips the reg_id upload.
                    if (resultBean != null && resultBean.status == 200) {
                        //上报成功

                        String pushToken = TokenUtils.getPushToken(mContext);
                        uploadRegId(mContext, pushToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
