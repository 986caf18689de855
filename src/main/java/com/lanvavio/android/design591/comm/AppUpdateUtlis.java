/*
 * Asks the server whether a newer app version exists and, if so, shows an update dialog.
 * checkUpdate posts to Config.isRemindUpdatePath, parses an UpdateBean and calls showUpdateDialog
 * when the status is 200 and is_upgrade is set. The dialog's update button opens the app's Play
 * Store page; network errors are ignored.
 */
package com.lanvavio.android.design591.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.UpdateBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.google.gson.internal.bind.GsonUtils;

import okhttp3.Call;

public class AppUpdateUtlis {
    public static void checkUpdate(Context context) {
        HttpUtils.post(context, Config.isRemindUpdatePath, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                UpdateBean updateBean = GsonUtils.buildGson().fromJson(response, UpdateBean.class);
                // Both checks must pass: a 200 status with is_upgrade false shows nothing.
                if (updateBean.status == 200 && updateBean.data.is_upgrade) {
                    showUpdateDialog(context, updateBean.data);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateBean.DataBean bean) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(bean.title);
        dialog.setMessage(bean.content);
        // The dialog stays cancelable even for forced upgrades, so back or an outside tap can
        // still dismiss it.
        dialog.setCancelable(true);
        // A forced upgrade gets no "later" button and only offers the update action.
        if (!bean.is_force_upgrade)
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "下次再說",
                    (dialog1, which) -> onLaterClick(dialog1, which));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新",
                (dialog1, which) -> onUpdateClick(context, dialog1, which));

        dialog.show();
        // Dialog buttons only exist after show(), so they are fetched afterwards for styling.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(context.getResources().getColor(R.color.mygray));
    }

    private static void onLaterClick(DialogInterface dialog, int which) {

    }

    private static void onUpdateClick(Context context, DialogInterface dialog, int which) {
        // Opens the store listing for this app's own package name; the dialog is not dismissed
        // explicitly here.
        GetUriUtils.openInGooglePlay(context, context.getPackageName());
    }
}
