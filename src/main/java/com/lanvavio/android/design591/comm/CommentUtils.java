/*
 * Drives the in-app rating prompt through the server's evaluate endpoint. checkEvaluateAndPop
 * posts the given type; after a share, download or open it posts again with "pop", and the pop
 * reply decides whether to show the rating dialog. When the dialog is shown, a "next" request is
 * sent and a per-version flag is saved in SPUtils. Rating opens the store page.
 */
package com.lanvavio.android.design591.comm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.EvaluateBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.AppUtils;
import com.bradatro.utils.PermissionsUtils;
import com.bradatro.utils.SPUtils;
import com.google.gson.internal.bind.GsonUtils;

import java.util.HashMap;

import okhttp3.Call;

public class CommentUtils {
    /**
     * Tells the server the prompt was shown; the reply is ignored.
     */
    public static void requestNextEvaluate(Context context) {
        String path = Config.evaluatePath;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "next");
        HttpUtils.postWithParams(context, path, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    private static void onRateClick(Context context, DialogInterface dialog, int which) {
        // Opens the store listing for a fixed package name rather than the running package.
        GetUriUtils.openInGooglePlay(context, "com.lanvavio.android.design591");
    }

    /**
     * Same as checkEvaluateAndPop with isShowCash false, so the dialog may appear.
     */
    public static void checkEvaluate(Context context, String about) {
        checkEvaluateAndPop(context, about,false);
    }

    public static void checkEvaluateAndPop(Context context, String type, boolean isShowCash) {
        //选择评论类型  share  download pop  open
        if (!TextUtils.isEmpty(type) && PermissionsUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE) && !TextUtils.isEmpty(UUIDUtil.getInstance(context).getDeviceId())) {
            String path = Config.evaluatePath;
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type);
            HttpUtils.postWithParams(context, path, params, new HttpCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    // For example, checkEvaluate(ctx, "share") posts type=share, ignores its reply
                    // and posts type=pop. If that reply has status 200 and is_pop 1, the dialog is
                    // shown. Any other type is posted once and nothing follows.
                    if (type.equals("share") || type.equals("download") || type.equals("open")) {
                        // isShowCash is carried into the second call, so a true value still blocks
                        // the dialog after the pop request.
                        checkEvaluateAndPop(context, "pop",isShowCash);
                    } else if (type.equals("pop")) {
                        EvaluateBean evaluateBean = GsonUtils.buildGson().fromJson(response, EvaluateBean.class);
                        if (evaluateBean.status == 200 && evaluateBean.data.is_pop == 1) {
                            if(!isShowCash){
                                showRateDialog(context);
                                requestNextEvaluate(context);
                            }
                        }
                    }

                }
            });
        }
    }

    private static void onDelayClick(DialogInterface dialog, int which) {

    }

    public static void showRateDialog(Context context) {
        // The context must be an Activity; a finishing activity is skipped so the dialog is never
        // attached to a closing window.
        if(((Activity) context).isFinishing()){
            return;
        }

        // The key includes the version name, so the saved value is kept separately for each app
        // version.
        SPUtils.put(context, "evaluate_type" + AppUtils.getVersionName(), "2");
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("給個好評唄");
        dialog.setMessage("感謝大大~覺得圖庫還不錯，那給我們五星好評鼓勵一下吧~");
        // Not cancelable, so the user has to press one of the two buttons.
        dialog.setCancelable(false);

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "下次再說",
                (dialog1, which) -> onDelayClick(dialog1, which));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的",
                (dialog1, which) -> onRateClick(context, dialog1, which));

        dialog.show();
        // Buttons are only available after show(), which is why the styling comes last.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(context.getResources().getColor(R.color.mygray));
    }
}
