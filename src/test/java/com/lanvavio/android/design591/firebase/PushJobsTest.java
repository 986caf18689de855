/*
 * Drives the app's push handling under Robolectric by handing data messages straight to
 * MyFirebaseMessagingService, then checks the notifications it posts, the intents their taps carry
 * and the requests the server logs. The notification helper runs the main looper until the
 * NotificationManager shadow holds a given id. In these tests that id is the push id plus one: 7
 * gives 8, 5 gives 6, and the unparseable "x9" gives 1. One test walks PushUtils' table from push
 * type to screen. Others cover saving and uploading the token, and the behaviour statistics that
 * page enters, exits and clicks send. JobTest gives each test a fresh server and providers.
 */
package com.lanvavio.android.design591.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import com.bradatro.utils.SPUtils;
import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.PushUtils;
import com.lanvavio.android.design591.comm.TokenUtils;
import com.lanvavio.android.design591.entry.PushBean;
import com.lanvavio.android.design591.page.ArticleProDetailActivity;
import com.lanvavio.android.design591.page.CommentsActivity;
import com.lanvavio.android.design591.page.CompanyDetailActivity;
import com.lanvavio.android.design591.page.DetailWorkActivity;
import com.lanvavio.android.design591.page.MainTabNewActivity;
import com.lanvavio.android.design591.page.MessageActivity;
import com.lanvavio.android.design591.page.PushDetailActivity;
import com.lanvavio.android.design591.page.PushLikeActivity;
import com.lanvavio.android.design591.page.StartActivity;
import com.lanvavio.android.design591.page.WebNewActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Push receipt, push token, behaviour statistics; PushUtils' type table; the malformed push. */
public class PushJobsTest extends JobTest {

    /** The service as Android starts it, in a process where FirebaseInitProvider has run. */
    private MyFirebaseMessagingService service() {
        // An empty app list means no default FirebaseApp exists yet, so the init provider is set
        // up only then; the malformed-push test calls service() twice and the second call reuses
        // the app already there.
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvavio.android.design591.firebaseinitprovider");
        }
        // Each call builds and creates a new service instance, as Android would for a fresh
        // delivery.
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** A data message as Firebase hands it over (null values are left out). */
    private static RemoteMessage message(String pushId, String type, String message, String options) {
        Bundle data = new Bundle();
        data.putString("from", "sender-1");
        // A missing field is left out of the bundle rather than stored as null; the malformed test
        // relies on "message" and "options" being absent.
        if (pushId != null) data.putString("push_id", pushId);
        if (type != null) data.putString("type", type);
        if (message != null) data.putString("message", message);
        if (options != null) data.putString("options", options);
        return new RemoteMessage(data);
    }

    private Notification notification(int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a null screen, Host.step hands null straight back unless some activity was started,
        // so this only advances the looper, for up to 400 steps, until the id is posted.
        runUntil(null, () -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    private static boolean has(List<Map<String, String>> requests, String key, String value) {
        // Calling value.equals keeps requests that lack the key (get returns null) from matching
        // or throwing.
        for (Map<String, String> r : requests) if (value.equals(r.get(key))) return true;
        return false;
    }

    @Test
    public void pushShowsImageNotificationWhoseTapOpensTheWorkOverMain() throws Exception {
        // The image is served by the test server, so the notification's image download stays
        // inside the test.
        String image = server.url() + "/img/ff8800/push.png";
        // Type 201 with page_id 101 should lead to DetailWorkActivity with work_id "101", the same
        // mapping the table test checks.
        service().onMessageReceived(message("7", "201", "{\"title\":\"新作品\",\"content\":\"北歐小宅\"}",
                "{\"page_id\":101,\"img_url\":\"" + image + "\"}"));
        // Id 8 is push_id 7 plus one.
        Notification shown = notification(8);
        assertEquals("新作品", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.contentView);   // the image variant (push_layout_main)
        // Receipt is reported to openGroupPushMsg as type groupReceive, carrying the push's id.
        assertTrue(has(server.received("/push/openGroupPushMsg"), "type", "groupReceive"));
        assertEquals("7", server.received("/push/openGroupPushMsg").get(0).get("push_id"));

        // The tap carries a stack of intents; the last one is the screen shown on top, and the
        // ones before it sit beneath it.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        Intent target = tap[tap.length - 1];
        assertEquals(DetailWorkActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("101", target.getStringExtra("work_id"));
        // Launched directly, as the system would after the tap; its creation asks the server for
        // the work's detail.
        DetailWorkActivity work = launch(DetailWorkActivity.class, target);
        assertEquals("101", server.received("/works/detail").get(0).get("work_id"));
        // Opening from a push reports a behaviour event whose name ends in the push id, 7 here.
        runUntil(work, () -> has(server.received("/user/behaviorStatistics"), "event", "推送打开_7"));
        // opened from a push (fromType goHome), leaving it shows the main screen
        work.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Host.step finds the main screen that the back press started and launches it.
        assertTrue(Host.step(work) instanceof MainTabNewActivity);
    }

    @Test
    public void malformedPushShowsTheDefaultNotificationAndIsReported() throws Exception {
        service().onMessageReceived(message("x9", "201", null, null));
        Notification shown = notification(1);   // push_id 0 + 1
        // The parse failure falls back to the app's default title and text instead of the
        // message's content.
        assertEquals("100室內設計", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有您一條消息", shown.extras.getString(Notification.EXTRA_TEXT));
        // Here the stack holds the main screen alone, opened on tab 0.
        Intent target = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(MainTabNewActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(0, target.getIntExtra("select", -1));
        runUntil(null, () -> !server.received("/push/recordErrorInfo").isEmpty());
        // The report's error field holds the raw data as JSON, so the bad id shows up quoted as a
        // string.
        assertTrue(server.received("/push/recordErrorInfo").get(0).get("error").contains("\"push_id\":\"x9\""));
        // valid ids but no message field: the same default text, not a crash
        service().onMessageReceived(message("5", "201", null, null));
        // Id 6 is push_id 5 plus one.
        assertEquals("有您一條消息", notification(6).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushTypesOpenTheirScreens() {
        // Each row holds a push type, the screen it should open, the extra to read and its
        // expected string. A null skips the value check for 500, whose extra is the bean itself.
        // Because every bean carries the same fields, each expected value shows which field that
        // type reads: page_id 12 for 201, 402, 301 and 900; push_id 3 for 700; jump_url for 800;
        // options.type for 501; fixed tabs 1, 2 and 0 for 400, 300 and 100.
        Object[][] table = {
                {201, DetailWorkActivity.class, "work_id", "12"}, {402, ArticleProDetailActivity.class, "proId", "12"},
                {301, CompanyDetailActivity.class, "companyId", "12"}, {400, MainTabNewActivity.class, "select", "1"},
                {300, MainTabNewActivity.class, "select", "2"}, {700, PushDetailActivity.class, "push_id", "3"},
                {800, WebNewActivity.class, "jump_url", "http://x/article/1"}, {900, PushLikeActivity.class, "work_id", "12"},
                {500, MessageActivity.class, "pushBean", null}, {501, CommentsActivity.class, "comment_type", "article"},
                {100, MainTabNewActivity.class, "select", "0"}};
        for (Object[] row : table) {
            PushBean bean = new PushBean();
            bean.type = (Integer) row[0];
            bean.push_id = 3;
            bean.options = new PushBean.OptionsBean();
            bean.options.page_id = 12;
            bean.options.jump_url = "http://x/article/1";
            bean.options.type = "article";
            Intent intent = PushUtils.Companion.createPushIntent(app, bean, false);
            assertEquals("type " + row[0], ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            // String.valueOf lets int extras such as select compare equal to the table's strings.
            if (row[3] != null) assertEquals("type " + row[0], row[3], String.valueOf(intent.getExtras().get((String) row[2])));
        }
    }

    @Test
    public void newTokenIsSavedAndUploaded() throws Exception {
        // Called directly, as Firebase does when it issues a new registration token.
        service().onNewToken("token-28");
        // The token is saved in shared preferences under pushToken, and TokenUtils reads it back
        // from there.
        assertEquals("token-28", SPUtils.get(app, "pushToken", ""));
        assertEquals("token-28", TokenUtils.getPushToken(app));
        // The upload is asynchronous; the test waits until recordAppInfo arrives and then checks
        // that its reg_id is the token.
        runUntil(null, () -> !server.received("/push/recordAppInfo").isEmpty());
        assertEquals("token-28", server.received("/push/recordAppInfo").get(0).get("reg_id"));
    }

    @Test
    public void pageEntersExitsAndClicksReachTheStatisticsPath() throws Exception {
        // Marks the guide as seen, so StartActivity shows its ad screen with the skip control.
        SPUtils.put(app, "guilde", false);
        StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView skip = start.findViewById(R.id.welcome_time);
        // The skip control becomes visible only after some looper time, so the test waits for it.
        runUntil(start, () -> skip.getVisibility() == android.view.View.VISIBLE);
        skip.performClick();   // a click in an AntsFragment
        // The test takes the started intent and builds the main screen itself rather than calling
        // Host.step, so it keeps the controller and can destroy the screen below.
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainTabNewActivity> main = Robolectric.buildActivity(MainTabNewActivity.class, next).setup();
        main.get().findViewById(R.id.tvSort).performClick();   // a click in an AntsFragmentV4 (ArticlesFragment)
        // Destroying the screen is what sends the page-exit event awaited next.
        main.pause().stop().destroy();
        runUntil(null, () -> has(server.received("/user/behaviorStatistics"), "event", "页面退出"));
        List<Map<String, String>> events = server.received("/user/behaviorStatistics");
        // contains compares with Map.equals, so a match needs a logged request whose fields are
        // exactly these three.
        assertTrue(events.toString(), events.contains(event("启动页", "启动广告", "点击跳过")));
        assertTrue(events.toString(), events.contains(event("图库", "图库列表", "进入页面")));
        assertTrue(events.toString(), events.contains(event("图库", "图库列表", "C_排序")));
        assertTrue(events.toString(), events.contains(event("图库", "图库列表", "页面退出")));
        // Firebase Analytics records the screens' events only with its receiver and service registered and enabled
        PackageManager pm = app.getPackageManager();
        // Both components are looked up through PackageManager, which reflects the merged
        // manifest, and each must be enabled.
        assertTrue(pm.getReceiverInfo(new ComponentName(app, AppMeasurementReceiver.class), 0).enabled);
        assertTrue(pm.getServiceInfo(new ComponentName(app, AppMeasurementService.class), 0).enabled);
    }

    /**
     * Builds the exact field map a statistics request should carry, for comparison with the logged
     * ones.
     */
    private static Map<String, String> event(String screenClass, String screenId, String event) {
        Map<String, String> m = new java.util.HashMap<>();
        m.put("screen_class", screenClass);
        m.put("screen_id", screenId);
        m.put("event", event);
        return m;
    }
}
