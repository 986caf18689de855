/*
 * Decides which stored popup dialogs to show on a page and keeps the local table of them in step
 * with the server. showPageDialogs maps a page name to a location code. While the stored
 * dialogFirstLoad flag is false, it fetches the popup list, inserts or updates one row per popup,
 * deletes rows listed as invalid, shows the matching dialogs and then sets the flag. Otherwise it
 * shows dialogs from the stored rows alone. showDialogForCode filters rows by location, time
 * window and show rule, saves the updated rule state, and builds an AdDialog whose buttons go to
 * jumpToPage or just dismiss.
 */
package com.lanvavio.android.design591.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lanvavio.android.design591.MyApplication;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.comm.PushUtils;
import com.lanvavio.android.design591.entity.AdDialogEntity;
import com.lanvavio.android.design591.entry.CustomeDialogBean;
import com.lanvavio.android.design591.entry.DialogIntentBean;
import com.lanvavio.android.design591.gen.AdDialogEntityDao;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.rxbus.RxBus;
import com.bradatro.utils.SPUtils;
import com.google.gson.internal.bind.GsonUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class AdDialogUtil {
    /**
     * Last dialog built, shared by all calls so that showing a new one first closes the previous
     * one if it is still on screen.
     */
    private AdDialog dialog;
    /**
     * Taken once from the application's DAO session in the constructor; every read and write of
     * popup rows goes through it.
     */
    private AdDialogEntityDao entityDao;

    public AdDialogUtil() {
        this.entityDao = MyApplication.getInstance().getDaoSession().getAdDialogEntityDao();
    }

    /**
     * 根据code查询不同页面的不同的弹框，然后根据规则显示对应的弹框
     */
    private void showDialogForCode(Context context, int code) {
        // Every stored row is scanned. When several rows match the same code, each one built
        // replaces the previous dialog, so at most the last one shown stays open. A row skipped by
        // the window or the show rule leaves the dialog on screen as it is.
        List<AdDialogEntity> entities = this.entityDao.loadAll();
        for (final AdDialogEntity entity : entities) {
            int position = entity.getLocation();
            if (code == position) {
                Date date = new Date();
                // Seconds since the epoch, the unit the stored start and end times use. Both
                // bounds are exclusive: with start 1000 and end 2000, a now of 1000 or 2000 shows
                // nothing, while 1500 passes.
                long timeStampSec = date.getTime() / 1000;
                if (timeStampSec > entity.getStartTime() && timeStampSec < entity.getEndTime()) {//在有效期内
                    // Rule 1 shows once: the rule is set to 0, which lands in the final else
                    // branch on every later call, so the row is skipped from then on.
                    if (entity.getShowRule() == 1) {
                        entity.setShowRule(0);
                    } else if (entity.getShowRule() == 2) {
                        // Rule 2 shows at most once per local calendar day: the day is stored in
                        // mark as yyyyMMdd, and a later call on the same day finds the two equal
                        // and skips the row.
                        String time = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date);
                        if (time.equals(entity.getMark())) {
                            continue;
                        }
                        entity.setMark(time);
                    } else if (entity.getShowRule() == 3) {
                        // Rule 3 shows once until mark is cleared, which happens only when a
                        // server refresh sends appear_rule 3 again for an existing row. A null
                        // mark is handled because the literal is the receiver of equals.
                        if ("rule3".equals(entity.getMark())) {
                            continue;
                        }
                        entity.setMark("rule3");
                    } else {//其他规则不显示
                        continue;
                    }

                    // The changed rule or mark is saved before the dialog appears, so the
                    // once-only rules hold even if the user closes the dialog without pressing any
                    // button.
                    this.entityDao.update(entity);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Tapping the image always calls jumpToPage, whatever the jump type. The
                    // confirm button jumps only for a non-zero jump type, and the close and cancel
                    // buttons only dismiss. Outside taps close the dialog only if the stored
                    // closeWay string contains blank.
                    dialog = new AdDialog.Builder(context)
                            .setComponent(entity.getComponent())
                            .setTitle(entity.getTitle())
                            .setContent(entity.getContent())
                            .setImage(entity.getImgUrl(), (dialogInterface, which) -> onButtonConfirm(context, code, entity, dialogInterface, which))
                            .setButtonCount(entity.getButtonNum())
                            .setCloseButton(entity.getIsClose() == 1, (dialogInterface, which) -> dismissDialogOnClick(dialogInterface, which))
                            .setButton1(entity.getCancelText(), (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                            .setButton2(entity.getConfirmText(), (dialogInterface, which) -> onButtonAction(entity, context, code, dialogInterface, which))
                            .setCanceledOnTouchOutside(entity.getCloseWay().contains("blank"))
                            .create();
                    dialog.show();
                }
            }
        }
    }

    //跳转到指定页面
    private void jumpToPage(Context context, int code, AdDialogEntity entity) {
        Log.e("toPage", "code: " + code);
        DialogIntentBean bean;
        // Only these location codes may switch tabs in place; any other code opens a new activity
        // built from the row's jump fields.
        if (code == 100 || code == 200 || code == 300 || code == 400 || code == 502) {//弹框位于tab页面，能跳转不同的页面
            int type = entity.getJumpType();
            // Jump types 100 to 400 start no activity. Event 7 is posted on RxBus with 0 for types
            // 100 and 200, 2 for type 300 and 1 for type 400. When the location is 502, event 34
            // is posted first.
            if (type == 100 || type == 200) {//首页
                if (code == 502) {
                    RxBus.getInstance().post(34, "");
                }
                RxBus.getInstance().post(7, 0);

            } else if (type == 300) {
                if (code == 502) {
                    RxBus.getInstance().post(34, "");
                }
                RxBus.getInstance().post(7, 2);

            } else if (type == 400) {
                if (code == 502) {
                    RxBus.getInstance().post(34, "");
                }
                RxBus.getInstance().post(7, 1);

            } else {
                // Any other jump type opens an activity from the intent PushUtils builds out of
                // the type, the jump id and the URL.
                bean = new DialogIntentBean();
                bean.type = entity.getJumpType();
                bean.jump_id = entity.getJumpParams();
                bean.jump_url = entity.getJumpUrl();
                context.startActivity(PushUtils.Companion.createDialogIntent(context, bean));
            }
        } else {
            // Same activity path as in the tab branch, used for every jump type.
            bean = new DialogIntentBean();
            bean.type = entity.getJumpType();
            bean.jump_id = entity.getJumpParams();
            bean.jump_url = entity.getJumpUrl();
            context.startActivity(PushUtils.Companion.createDialogIntent(context, bean));
        }
    }

    /**
     * Image click handler: it jumps without checking the jump type, so a row with jump type 0
     * reaches the activity branch of jumpToPage. It then dismisses the dialog.
     */
    private void onButtonConfirm(Context context, int code, AdDialogEntity entity, DialogInterface dialogInterface, int which) {
        jumpToPage(context, code, entity);
        dialogInterface.dismiss();
    }

    /**
     * Cancel button handler: it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Confirm button handler: jump type 0 means the button just dismisses the dialog.
     */
    private void onButtonAction(AdDialogEntity entity, Context context, int code, DialogInterface dialogInterface, int which) {
        if (entity.getJumpType() != 0) {
            jumpToPage(context, code, entity);
        }
        dialogInterface.dismiss();
    }

    /**
     * Close icon handler; it has the same effect as dismissDialog.
     */
    private static void dismissDialogOnClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * 首屏广告弹窗 - 获取屏幕广告弹窗并存到数据库中
     */
    public void showPageDialogs(Context context, String pageName) {
        // Unknown page names leave the code at 0, so only rows whose location is 0 can match.
        int code = 0;
        switch (pageName) {
            case "MainTabNewActivity":
                code = 100;
                break;
            case "PersonalInfo":
                code = 502;
                break;
            case "HomeFragment":
                code = 200;
                break;
            default:
                break;
        }

        // Once this flag is stored true after a successful load, later calls skip the request and
        // show dialogs from the stored rows only.
        boolean dialogLoad = (boolean) SPUtils.get(MyApplication.getInstance(), "dialogFirstLoad", false);
        if (!dialogLoad) {
            // Effectively final copy of the code, so the anonymous callback can capture it.
            int finalCode = code;
            HttpUtils.getRequest(context, Config.customizePopboxsPath, new HttpCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure nothing is shown and the flag stays false, so the next call sends
                    // the request again.
                    Log.e("Dialog", "Exception: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    // An empty string for jump_params is rewritten as an empty object so Gson can
                    // read it into the object-typed field. The match includes the trailing comma,
                    // so an occurrence that is last in its object is left unchanged.
                    if (response.contains("\"jump_params\":\"\",")) {
                        response = response.replace("\"jump_params\":\"\",", "\"jump_params\":{},");
                    }
                    Log.e("Dialog", "response: " + response);
                    CustomeDialogBean bean = GsonUtils.buildGson().fromJson(response, CustomeDialogBean.class);
                    // A non-200 status or missing data leaves the table, the screen and the flag
                    // untouched.
                    if (bean.status_code == HttpURLConnection.HTTP_OK && bean.data != null) {
                        CustomeDialogBean.DataBean data = bean.data;
                        List<CustomeDialogBean.DataBean.PopBox> popBoxes = data.popboxs;
                        for (CustomeDialogBean.DataBean.PopBox popBox : popBoxes) {
                            // Rows are matched by the server popup id. When several rows match,
                            // only the first one is updated.
                            List<AdDialogEntity> entities = entityDao.queryBuilder().where(AdDialogEntityDao.Properties.dialogId.eq(popBox.id)).list();
                            if (entities.size() <= 0) {
                                AdDialogEntity entity = new AdDialogEntity();
                                entity.setDialogId(popBox.id);
                                entity.setTitle(popBox.title);
                                entity.setContent(popBox.content);
                                entity.setImgUrl(popBox.img_url);
                                // The button count is the list size. Only the confirm and cancel
                                // types set button text; buttons of other types are counted but
                                // otherwise ignored.
                                entity.setButtonNum(popBox.button.size());
                                for (CustomeDialogBean.DataBean.PopBox.ButtonBean buttonBean : popBox.button) {
                                    if (buttonBean.type.equals("confirm")) {
                                        entity.setConfirmText(buttonBean.text);
                                    } else if (buttonBean.type.equals("cancel")) {
                                        entity.setCancelText(buttonBean.text);
                                    }
                                }
                                // Each close way is followed by a comma, so the list [blank, x] is
                                // stored as "blank,x,". The show step only checks whether blank
                                // appears in it.
                                StringBuilder sb = new StringBuilder();
                                for (String close : popBox.closed_way) {
                                    sb.append(close);
                                    sb.append(",");
                                }
                                entity.setCloseWay(sb.toString());
                                entity.setIsClose(popBox.is_closed);
                                entity.setJumpType(popBox.jump_type);
                                // A null jump_params stores empty strings rather than null.
                                entity.setJumpParams(popBox.jump_params == null ? "" : popBox.jump_params.id);
                                entity.setJumpUrl(popBox.jump_params == null ? "" : popBox.jump_params.jump_url);
                                entity.setLocation(popBox.location);
                                entity.setShowRule(popBox.appear_rule);
                                entity.setComponent(popBox.component);
                                // Start and end times arrive as strings of epoch seconds; a value
                                // that is not numeric makes parseLong throw.
                                entity.setStartTime(Long.parseLong(popBox.start_time));
                                entity.setEndTime(Long.parseLong(popBox.end_time));
                                // An empty mark counts as never shown for both rule 2 and rule 3.
                                entity.setMark("");
                                entity.setIsShow(1);
                                entityDao.insert(entity);
                            } else {
                                // Existing rows keep their rowId and mark; every display field is
                                // overwritten.
                                AdDialogEntity entity = entities.get(0);
                                entity.setTitle(popBox.title);
                                entity.setContent(popBox.content);
                                entity.setImgUrl(popBox.img_url);
                                entity.setButtonNum(popBox.button.size());
                                for (CustomeDialogBean.DataBean.PopBox.ButtonBean buttonBean : popBox.button) {
                                    if (buttonBean.type.equals("confirm")) {
                                        entity.setConfirmText(buttonBean.text);
                                    } else if (buttonBean.type.equals("cancel")) {
                                        entity.setCancelText(buttonBean.text);
                                    }
                                }
                                StringBuilder sb = new StringBuilder();
                                for (String close : popBox.closed_way) {
                                    sb.append(close);
                                    sb.append(",");
                                }
                                entity.setCloseWay(sb.toString());
                                entity.setIsClose(popBox.is_closed);
                                entity.setJumpType(popBox.jump_type);
                                entity.setJumpParams(popBox.jump_params == null ? "" : popBox.jump_params.id);
                                entity.setJumpUrl(popBox.jump_params == null ? "" : popBox.jump_params.jump_url);
                                entity.setLocation(popBox.location);
                                entity.setComponent(popBox.component);
                                entity.setStartTime(Long.parseLong(popBox.start_time));
                                entity.setEndTime(Long.parseLong(popBox.end_time));
                                // A rule is merged with the stored state rather than copied
                                // blindly. Any appear_rule other than 1, 2 or 3 leaves the stored
                                // rule unchanged.
                                switch (popBox.appear_rule) {
                                    case 1:
                                        // Keeps 0 for a rule-1 row that has already been shown, so
                                        // a refresh does not show it again.
                                        if (entity.getShowRule() != 0) {
                                            entity.setShowRule(popBox.appear_rule);
                                        }
                                        break;
                                    case 2:
                                        // The mark is left as it is, so a dialog already shown
                                        // today stays hidden until the next day.
                                        entity.setShowRule(popBox.appear_rule);
                                        break;
                                    case 3:
                                        // Clearing the mark lets a rule-3 dialog show once more
                                        // after each refresh that sends it.
                                        entity.setShowRule(popBox.appear_rule);
                                        entity.setMark("");
                                        break;
                                }
                                entityDao.update(entity);
                            }
                        }

                        List<Integer> invaid_popboxs = data.invaid_popboxs;
                        // Each id listed as invalid deletes only the first matching row; ids with
                        // no row are ignored.
                        for (int popbox : invaid_popboxs) {
                            List<AdDialogEntity> entities = entityDao.queryBuilder().where(AdDialogEntityDao.Properties.dialogId.eq(popbox)).list();
                            if (entities.size() > 0) {
                                entityDao.delete(entities.get(0));
                            }
                        }
                        // Called after the table is refreshed, so new and updated rows can be
                        // shown.
                        showDialogForCode(context, finalCode);

                        // Set only after a response with status 200 and non-null data.
                        SPUtils.put(MyApplication.getInstance(), "dialogFirstLoad", true);
                    }
                }
            });

        } else {//不是首次读取弹框
            // No request here; only the stored rows and their saved rule state decide what
            // appears.
            showDialogForCode(context, code);
        }
    }
}
