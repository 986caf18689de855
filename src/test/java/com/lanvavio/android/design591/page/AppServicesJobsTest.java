/*
 * Runs the app's service features end to end under Robolectric against the fake server reached
 * through `server`. Each test seeds server or local state, opens a screen, and pumps the main
 * looper with `runUntil`, `runUntilReceived` or `Host.step` until a request or view state appears.
 * It then checks both the UI and the parameters the server recorded. Main screens opened through
 * `main()` are collected in `mains` and torn down in `release` after every test, which also resets
 * `MyApplication.environment`. The helpers filter shown dialogs by their screen, build popbox
 * JSON, and reach into Firebase and Play services statics by reflection.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.bradatro.utils.SPUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.MyApplication;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.dialog.AdDialog;
import com.lanvavio.android.design591.dialog.RecommendDialog;
import com.lanvavio.android.design591.page.feedback.FeedBackActivity;
import com.lanvavio.android.design591.page.setting.SettingActivity;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, environment switch, update, rate prompt, maintenance, ad dialogs, recommendation. */
public class AppServicesJobsTest extends JobTest {

    /**
     * Every controller `main()` built during the test, in build order; `release` destroys each of
     * them so none stays subscribed to RxBus into the next test.
     */
    private final List<ActivityController<MainTabNewActivity>> mains = new ArrayList<>();

    /**
     * Runs after every test, even a failing one, so `environmentSwitch` setting the environment to
     * 2 cannot leak into later tests.
     */
    @After
    public void release() {
        MyApplication.environment = 1;
        // `setup()` left each screen resumed, so pause, stop and destroy walk it back down the
        // lifecycle in the order Android would.
        for (ActivityController<MainTabNewActivity> main : mains) main.pause().stop().destroy();
    }

    /** Opens the main screen, to be destroyed after the test: it stays subscribed to RxBus (static) till then. */
    private MainTabNewActivity main() {
        Host.startProviders();
        // `setup()` takes the screen through create, start and resume, so its startup requests go
        // out on the next looper steps.
        mains.add(Robolectric.buildActivity(MainTabNewActivity.class).setup());
        return mains.get(mains.size() - 1).get();
    }

    @Test
    public void settings() throws Exception {
        // The token is planted before settings opens, so the push-status query carries it as
        // `reg_id`.
        pushToken("reg-29");
        // Storing 1 for this token makes the server answer that push is off; the store is locked
        // whenever the test touches it, as in every test here.
        synchronized (server.store()) {
            server.store().pushClosed.put("reg-29", 1);
        }
        Activity settings = openSettings();
        // The switch shows unchecked only once the `isOpenPush` answer has come back and been
        // applied.
        runUntil(settings, () -> !((CompoundButton) settings.findViewById(R.id.setting_item_switch)).isChecked());
        assertEquals("reg-29", server.received("/push/isOpenPush").get(0).get("reg_id"));
        CompoundButton push = settings.findViewById(R.id.setting_item_switch);
        // Turning the switch on sends option "on", and the server records 0 for the token, as the
        // next checks show.
        push.performClick();
        runUntilReceived(settings, "/push/switchPush");
        assertEquals("on", server.received("/push/switchPush").get(0).get("option"));
        synchronized (server.store()) {
            assertEquals(Integer.valueOf(0), server.store().pushClosed.get("reg-29"));
        }
        // Only the unit suffix of the cache size label is checked, since the size itself varies
        // from run to run.
        View cache = row(settings, "清理緩存");
        assertTrue(((TextView) cache.findViewById(R.id.setting_item_other)).getText().toString().endsWith("B"));
        cache.performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // The feedback row's side label shows the installed version name from the package manager,
        // prefixed by "V ".
        assertEquals("V " + versionName(), text(row(settings, "意見反饋"), R.id.setting_item_other));
        row(settings, "意見反饋").performClick();
        assertTrue(Host.step(settings) instanceof FeedBackActivity);
    }

    @Test
    public void unbindGoogle() throws Exception {
        // The login type google is what the unbind row's action reports as `type` in
        // `permissionRecord`.
        loginAs("0912345678");
        UserInfo.getInstance().saveLoginType(app, "google");
        forgetGoogleApis();
        Activity settings = openSettings();
        row(settings, "解除綁定Google賬號").performClick();
        runUntilReceived(settings, "/user/permissionRecord");
        assertEquals("google", server.received("/user/permissionRecord").get(0).get("type"));
        assertEquals("解除綁定成功", ShadowToast.getTextOfLatestToast());
        // A successful unbind clears the logged-in user and closes the settings screen.
        assertNull(UserInfo.getInstance().user);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedback() throws Exception {
        loginAs("0912345678");
        Activity feedback = launch(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望多一些小坪數的案例");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The thanks toast appears only after the server has answered the submission.
        runUntil(feedback, () -> "感謝您的反饋".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        synchronized (server.store()) {
            assertEquals("希望多一些小坪數的案例", server.store().feedback.get(0).content);
        }
    }

    @Test
    public void feedbackRefusals() throws Exception {
        Activity feedback = launch(FeedBackActivity.class);
        EditText edit = feedback.findViewById(R.id.feedback_edit);
        // Text of only spaces is refused as empty, so the content must be trimmed before the
        // check.
        edit.setText("   ");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("反饋內容不能為空", ShadowToast.getTextOfLatestToast());
        // 201 characters, one over the 200 limit.
        edit.setText(String.join("", Collections.nCopies(201, "家")));
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("反饋內容不能超過200個字", ShadowToast.getTextOfLatestToast());
        // Ten extra steps give any stray request time to go out before checking that none did.
        for (int i = 0; i < 10; i++) Host.step(feedback);
        assertTrue(server.received("/usercenter/recordUserSuggestion").isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void environmentSwitch() throws Exception {
        loginAs("0912345678");
        Activity feedback = launch(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("100design");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Activity evg = Host.step(feedback);
        assertTrue(evg instanceof EvgChangeActivity);
        assertTrue(server.received("/usercenter/recordUserSuggestion").isEmpty());
        // The release URL is swapped for an unreachable `.invalid` host while the switch runs, and
        // is restored in finally whatever the outcome.
        String release = Config.apiBaseUrl;
        Config.apiBaseUrl = "http://release.invalid/api/app/v1";
        try {
            evg.findViewById(R.id.evg_debug).performClick();
            // Choosing debug sets environment 2 and logs the user out; a new main screen still
            // reaching `isRemindUpdate` on the fake server shows calls go there.
            assertEquals(2, MyApplication.environment);
            assertNull(UserInfo.getInstance().user);
            Activity main = main();
            runUntilReceived(main, "/works/isRemindUpdate");
        } finally {
            Config.apiBaseUrl = release;
        }
    }

    @Test
    public void updateCheck() throws Exception {
        // The second argument true makes the update forced, so the dialog hides its negative
        // button; `updateNotForced` passes false and gets a "下次再說" button.
        server.setUpdate(true, true);
        // Registers a Play Store activity for the market intent, so the package manager resolves
        // it and the positive button can start it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
        MainTabNewActivity main = main();
        runUntil(main, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the click's activity start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), opened.getDataString());
    }

    @Test
    public void ratePrompt() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        server.setRatePrompt(true);
        Activity start = launch(StartActivity.class);
        // With the prompt switched on, the client reports "open", "pop" and "next" in that order;
        // without it, `ratePromptNotPopped` sees only two reports and no dialog.
        runUntil(start, () -> server.received("/collect/evaluate").size() >= 3);
        assertEquals("open", server.received("/collect/evaluate").get(0).get("type"));
        assertEquals("pop", server.received("/collect/evaluate").get(1).get("type"));
        assertEquals("next", server.received("/collect/evaluate").get(2).get("type"));
        assertEquals("給個好評唄", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void maintenance() throws Exception {
        server.setMaintenance("系統升級中", "2026-12-31 06:00 ~ 08:00");
        Activity main = main();
        Activity shown = main;
        // Each step returns the screen now in front; up to 200 steps are allowed for the 503
        // answer to bring up the maintenance screen.
        for (int i = 0; i < 200 && !(shown instanceof MaintenanceActivity); i++) shown = Host.step(shown);
        assertTrue(shown instanceof MaintenanceActivity);
        assertEquals("系統升級中", ((TextView) shown.findViewById(R.id.maintenance_title)).getText().toString());
        assertEquals("2026-12-31 06:00 ~ 08:00", ((TextView) shown.findViewById(R.id.maintenance_time)).getText().toString());
        Activity maintenance = shown;
        for (int i = 0; i < 100; i++) assertSame(maintenance, shown = Host.step(shown));   // later 503s make no copy
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only warns with a toast.
        assertTrue(maintenance.dispatchKeyEvent(back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A one-slot array, so the anonymous security manager can write the exit status the test
        // reads afterwards.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets the test install and later remove this manager, while
            // `checkExit` records the status and throws so `System.exit` does not end the test
            // JVM.
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("the app exits");
            }
        });
        try {
            maintenance.dispatchKeyEvent(back);
        } catch (SecurityException exits) {
            // System.exit was called, as the second press does
        } finally {
            // Removed in finally so no later code runs under the throwing manager.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        // After the exit call, the looper drain shows the main screen beneath is finishing too.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adDialog() throws Exception {
        // Location 502 is where ads show on the `id_user` click; `adDialogShowRules` shows a
        // location-100 ad left out of that click.
        server.addPopbox(popbox(7, 502, 1, "新春優惠", 86400));
        MainTabNewActivity main = main();
        runUntilReceived(main, "/popboxs/customize");
        main.findViewById(R.id.id_user).performClick();
        Dialog ad = shown(main, AdDialog.class).get(0);
        assertEquals("新春優惠", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        // The confirm button follows jump type 301 to the company whose id comes from
        // `jump_params`, here "1".
        ad.findViewById(R.id.ad_btn2).performClick();
        Activity company = Host.step(main);
        assertTrue(company instanceof CompanyDetailActivity);
        assertEquals("1", company.getIntent().getStringExtra("companyId"));
        // Showing the ad saves exactly one record of it in the local database.
        assertEquals(1, MyApplication.getInstance().getDaoSession().getAdDialogEntityDao().loadAll().size());
    }

    @Test
    public void recommendation() throws Exception {
        loginAs("0987654321");
        MainTabNewActivity main = main();
        runUntil(main, () -> !shown(main, RecommendDialog.class).isEmpty());
        shown(main, RecommendDialog.class).get(0).findViewById(R.id.dialog_recommand_positive).performClick();
        Activity choose = Host.step(main);
        assertTrue(choose instanceof ChooseActivity);
        runUntilReceived(choose, "/company/area");
        ((EditText) choose.findViewById(R.id.choose_edit_nickname)).setText("王先生");
        ((EditText) choose.findViewById(R.id.choose_edit_contact)).setText("0911222333");
        ((EditText) choose.findViewById(R.id.choose_edit_content)).setText("三房兩廳，預算200萬");
        choose.findViewById(R.id.choose_send).performClick();
        runUntil(choose, () -> "發送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The recommendation form is sent with type "1".
        assertEquals("1", server.received("/company/sendMessageV2").get(0).get("type"));
    }

    @Test
    public void updateNotForced() throws Exception {
        server.setUpdate(true, false);
        MainTabNewActivity main = main();
        runUntil(main, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下次再說", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Declining a non-forced update closes the dialog without opening the store.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ratePromptNotPopped() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity start = launch(StartActivity.class);
        // Without `setRatePrompt`, the start screen reports twice, and ten more steps add no third
        // report and no dialog.
        runUntil(start, () -> server.received("/collect/evaluate").size() >= 2);
        for (int i = 0; i < 10; i++) Host.step(start);
        assertEquals(2, server.received("/collect/evaluate").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adDialogShowRules() throws Exception {
        // Rules 1 to 4 all run one day. Id 5 ended a minute ago and id 6 is at location 100. The
        // first click shows rules 1, 2 and 3 only; rule 4, the expired ad and the other location
        // are skipped.
        server.addPopbox(popbox(1, 502, 1, "一次", 86400));
        server.addPopbox(popbox(2, 502, 2, "每天", 86400));
        server.addPopbox(popbox(3, 502, 3, "更新前一次", 86400));
        server.addPopbox(popbox(4, 502, 4, "其他規則", 86400));
        server.addPopbox(popbox(5, 502, 1, "過期", -60));
        server.addPopbox(popbox(6, 100, 1, "首頁", 86400));
        MainTabNewActivity main = main();
        runUntilReceived(main, "/popboxs/customize");
        // The steps let loading settle, and the reset drops dialogs shown before the click, so
        // only the click's dialogs are counted.
        for (int i = 0; i < 10; i++) Host.step(main);
        ShadowDialog.reset();
        main.findViewById(R.id.id_user).performClick();
        assertEquals(new HashSet<>(Arrays.asList("一次", "每天", "更新前一次")), new HashSet<>(adTitles(main)));
        List<Dialog> ads = shown(main, AdDialog.class);
        assertTrue(ads.get(ads.size() - 1).isShowing());   // the rows skipped after it leave it on screen
        // A second click shows nothing: rules 1 and 3 were already shown once, and rule 2 once
        // today.
        ShadowDialog.reset();
        main.findViewById(R.id.id_user).performClick();
        assertEquals(Arrays.asList(), adTitles(main));
    }

    @Test
    public void recommendationLimits() throws Exception {
        loginAs("0987654321");
        MainTabNewActivity main = main();
        runUntil(main, () -> !shown(main, RecommendDialog.class).isEmpty());
        shown(main, RecommendDialog.class).get(0).findViewById(R.id.dialog_recommand_negative).performClick();
        // Declining the dialog stores 1 under `home_dialog`, which keeps the next main screen from
        // showing it again.
        assertEquals(1, SPUtils.get(app, "home_dialog", 0));
        runUntilReceived(main, "/popboxs/customize");
        MainTabNewActivity again = main();
        // The second screen's user info request is the second one overall; waiting for it lets
        // that screen decide before the check.
        runUntil(again, () -> server.received("/user/info").size() >= 2);
        for (int i = 0; i < 10; i++) Host.step(again);
        assertTrue(shown(again, RecommendDialog.class).isEmpty());
    }

    /**
     * Titles of this screen's ad dialogs, in the order they were shown.
     */
    private static List<String> adTitles(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (Dialog d : shown(screen, AdDialog.class)) titles.add(((TextView) d.findViewById(R.id.ad_title)).getText().toString());
        return titles;
    }

    /** The dialogs of that kind the screen has shown (screens of earlier tests stay subscribed to RxBus). */
    private static List<Dialog> shown(Activity screen, Class<? extends Dialog> type) {
        // A dialog's context wraps the activity that made it, so comparing the base context drops
        // dialogs of other screens; a context that is not a `ContextWrapper` makes the cast throw.
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && ((ContextWrapper) d.getContext()).getBaseContext() == screen) dialogs.add(d);
        return dialogs;
    }

    /**
     * Builds one popbox as JSON that starts an hour ago and ends `endsIn` seconds from now, so a
     * negative value gives an expired ad; for example, -60 ended a minute ago. All ads jump with
     * type 301 to id "1" and carry close and confirm buttons.
     */
    private String popbox(int id, int location, int rule, String title, long endsIn) {
        long now = System.currentTimeMillis() / 1000;
        return "{\"id\":" + id + ",\"location\":" + location + ",\"appear_rule\":" + rule + ",\"is_closed\":1,\"component\":\"text\","
                + "\"jump_type\":301,\"jump_params\":{\"id\":\"1\",\"jump_url\":\"\"},\"img_url\":\"ff0000\",\"title\":\"" + title
                + "\",\"content\":\"全館八折\",\"start_time\":\"" + (now - 3600) + "\",\"end_time\":\"" + (now + endsIn)
                + "\",\"closed_way\":[\"blank\"],\"button\":[{\"type\":\"cancel\",\"text\":\"關閉\"},{\"type\":\"confirm\",\"text\":\"去看看\"}]}";
    }

    /** The push token the device got from Firebase on an earlier run, put where FirebaseInstanceId keeps it. */
    private void pushToken(String token) throws Exception {
        // Called first so the class's static fields are filled before they are scanned.
        FirebaseInstanceId.getInstance();
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            // Only static fields that hold an object are searched, and within each one every
            // `SharedPreferences` field gets the token written under the key built from the app's
            // sender id.
            if (!Modifier.isStatic(store.getModifiers())) continue;
            store.setAccessible(true);
            Object value = store.get(null);
            if (value == null) continue;
            for (Field prefs : value.getClass().getDeclaredFields()) {
                if (prefs.getType() != SharedPreferences.class) continue;
                prefs.setAccessible(true);
                ((SharedPreferences) prefs.get(value)).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*",
                        "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
            }
        }
    }

    /** Play services keeps its API manager in a static bound to the first test's app; a new app starts without one. */
    private static void forgetGoogleApis() throws Exception {
        // Every field of the manager's own type is set to null, so the next use of Play services
        // starts without the manager kept from an earlier test.
        Class<?> manager = Class.forName("com.google.android.gms.common.api.internal.GoogleApiManager");
        for (Field instance : manager.getDeclaredFields()) {
            if (instance.getType() != manager) continue;
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * One step lets the drawer list fill before its "設置" row is looked up; the second step yields
     * the settings screen started by the click.
     */
    private Activity openSettings() throws Exception {
        MainTabNewActivity main = main();
        Host.step(main);
        row(main, R.id.header_nav_recycler, "設置").performClick();
        Activity settings = Host.step(main);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    private String versionName() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    private static View row(Activity screen, String name) {
        return row(screen, R.id.setting_recycler, name);
    }

    /**
     * Only the children laid out at the moment are searched, so a row scrolled out of view is not
     * found and raises an `AssertionError`.
     */
    private static View row(Activity screen, int list, String name) {
        ViewGroup rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.setting_item_name);
            if (label != null && name.contentEquals(label.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Throws if the view under the row is not a `TextView`.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
