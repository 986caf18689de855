package com.lanvavio.android.design591.comm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.PermissionsUtils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Shared helpers for runtime permissions and one browse report. onRequestPermissionsResult handles
 * two request codes: 100, whose grant uploads the push token and whose denial shows an explanation
 * dialog, and 101, the storage request made by checkStoragePermission. reportImage posts a browse
 * record only when phone-state permission is granted.
 */
public class CommOperationUtil {
    public static void showPermissionDeniedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您似乎拒絕了權限申請，功能無法正常使用，請同意權限請求或去設置開啟權限");
        builder.setNegativeButton("好的", null);
        builder.show();
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, int[] grantResults, ScreenshotDetector sdetector) {
        switch (requestCode) {
            case 100:
                // An empty result array counts as a denial, which happens when the request is
                // interrupted.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDeniedDialog(context);
                } else {
                    PushStatistical.uploadRegId(context, TokenUtils.getPushToken(context));
                }
                break;
            // storage permission requested by checkStoragePermission
            case 101:
                // Only a grant with a non-null detector does anything: the latest screenshot is
                // checked and the device id is loaded. Denial or a null detector is silent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (sdetector != null) {
                        sdetector.checkLatestScreenshot();
                        UUIDUtil.getInstance(context).loadDeviceId();

                    }
                }
            default:
                break;
        }
    }

    public static void reportImage(Context context, String type, String id, String imageId) {
        // Without READ_PHONE_STATE nothing is sent.
        if (PermissionsUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            String path = Config.recordDecisionBrowsePath;
            HashMap<String, String> params = new HashMap<>();
            params.put("type",type);
            params.put("work_id",id);
            params.put("img_id",imageId);
            // The response and any error are ignored.
            HttpUtils.postWithParams(context, path, params, new HttpCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                }
            });
        }
    }
    public static boolean checkStoragePermission(Context context){
        if (!PermissionsUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The context must be an Activity for the request; the result arrives later under code
            // 101.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
            // false means the permission is missing and the request is in flight, so callers
            // should wait for the result instead of going ahead.
            return false;
        } else return true;
    }

}
