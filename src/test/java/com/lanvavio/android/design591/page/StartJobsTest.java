/*
 * Drives the launch screen under Robolectric against the test server, covering the first launch,
 * later launches and opening a link. The server object records each request's parameters per path
 * and keeps state in its store, which the tests read while holding the store's lock. A first
 * launch shows a three-page guide and then the role pick, and the picked role reaches the server.
 * Once the "guilde" preference is false, launches show the welcome fragment instead. An
 * ACTION_VIEW link is expanded through /index/shortUrl before any page opens.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bradatro.utils.SPUtils;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UUIDUtil;
import com.lanvavio.android.design591.fragment.GuildeFragment;
import com.lanvavio.android.design591.fragment.WelcomeFragment;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** First launch (guide, role pick), later launch (welcome image), launch with a short link. */
public class StartJobsTest extends JobTest {

    /**
     * Same action and category as a home-screen tap, so StartActivity takes its normal launch path
     * rather than the link path used by the ACTION_VIEW tests.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Checks every recorded parameter map and stops at the first match. Calling value.equals puts
     * the non-null side first, so a request without the key is only a miss. An empty list gives
     * false.
     */
    private static boolean received(java.util.List<Map<String, String>> requests, String key, String value) {
        for (Map<String, String> r : requests) if (value.equals(r.get(key))) return true;
        return false;
    }

    @Test
    public void firstLaunchShowsGuideThenRolePickThenMain() throws Exception {
        StartActivity start = launch(StartActivity.class, launcher());
        // A fresh install shows the guide pager with exactly three pages, and its jump button
        // leads to the role pick.
        assertEquals(3, ((ViewPager) start.findViewById(R.id.guilde_viewpager)).getAdapter().getCount());
        start.findViewById(R.id.guilde_jump).performClick();
        Activity role = Host.step(start);
        assertTrue(role instanceof RoleActivity);
        // A complete back press, down then up, must leave the role screen open, so the user cannot
        // skip picking a role.
        role.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        role.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(role.isFinishing());

        role.findViewById(R.id.rb_sjs).performClick();
        // Waits until the role label request reaches the server, then expects the main tab screen
        // and a confirmation toast.
        Activity main = runUntilReceived(role, "/user/recordUserLabel");
        assertTrue(main instanceof MainTabNewActivity);
        assertEquals("確認成功", ShadowToast.getTextOfLatestToast());
        // Checks both the sent parameter and the role the server stored against this device's id.
        assertEquals("design", server.received("/user/recordUserLabel").get(0).get("role"));
        synchronized (server.store()) {
            assertEquals("design", server.store().deviceRoles.get(UUIDUtil.deviceId));
        }

        // With a role now picked, a second launch puts WelcomeFragment into start_layou in place
        // of the guide.
        StartActivity again = launch(StartActivity.class, launcher());
        assertTrue(again.getFragmentManager().findFragmentById(R.id.start_layou) instanceof WelcomeFragment);
    }

    @Test
    public void guideLastPageLeadsStraightToMainOnceTheRoleIsPicked() throws Exception {
        SPUtils.put(app, "role", false);
        StartActivity start = launch(StartActivity.class, launcher());
        ViewPager guide = start.findViewById(R.id.guilde_viewpager);
        // Jumps straight to the third page without animation, and the step that follows lets the
        // pager lay out its pages before their images are searched.
        guide.setCurrentItem(2, false);
        Host.step(start);
        for (int i = 0; i < guide.getChildCount(); i++) {
            View image = guide.getChildAt(i).findViewById(R.id.banner_item_image);
            if (image.hasOnClickListeners()) image.performClick();   // only the last page's image has one
        }
        assertTrue(Host.step(start) instanceof MainTabNewActivity);
    }

    @Test
    public void laterLaunchShowsWelcomeImageWhoseTapOpensItsTarget() throws Exception {
        // Marks the guide as already seen, so this launch takes the welcome path.
        SPUtils.put(app, "guilde", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = launch(StartActivity.class, launcher());
        ImageView image = start.findViewById(R.id.welcome_image);
        runUntil(start, () -> image.getVisibility() == View.VISIBLE);
        assertTrue(image.getDrawable() != null);
        // The skip label must read "跳過 " followed by one digit and "s", so the countdown never
        // shows two digits.
        assertTrue(((TextView) start.findViewById(R.id.welcome_time)).getText().toString().matches("跳過 \\ds"));
        // start-time work: a device id, and the rate prompt check (recorded, then asked)
        assertFalse(UUIDUtil.deviceId.startsWith("000000"));
        runUntil(start, () -> received(server.received("/collect/evaluate"), "type", "pop"));
        // By the time the "pop" record arrives, an "open" record must already be on the server.
        assertTrue(received(server.received("/collect/evaluate"), "type", "open"));

        // The welcome image's target is work 101, and the detail page is told it came from
        // "start".
        start.findViewById(R.id.welcome_detail).performClick();
        Activity target = Host.step(start);
        assertTrue(target instanceof DetailWorkActivity);
        assertEquals("101", target.getIntent().getStringExtra("work_id"));
        assertEquals("start", target.getIntent().getStringExtra("fromType"));
    }

    @Test
    public void welcomeSkipOpensMainAtOnceAndCountdownAfterFourSeconds() throws Exception {
        SPUtils.put(app, "guilde", false);
        StartActivity start = launch(StartActivity.class, launcher());
        TextView skip = start.findViewById(R.id.welcome_time);
        runUntil(start, () -> skip.getVisibility() == View.VISIBLE);
        // Skipping opens the main screen without waiting for the countdown.
        skip.performClick();
        assertTrue(Host.step(start) instanceof MainTabNewActivity);

        StartActivity again = launch(StartActivity.class, launcher());
        TextView skip2 = again.findViewById(R.id.welcome_time);
        runUntil(again, () -> skip2.getVisibility() == View.VISIBLE);
        // Timing starts when the skip label appears. The countdown must then let at least 4000 ms
        // of the looper clock pass before the start screen finishes on its own.
        long shown = SystemClock.uptimeMillis();
        Activity main = runUntil(again, again::isFinishing);
        assertTrue(main instanceof MainTabNewActivity);
        assertTrue(SystemClock.uptimeMillis() - shown >= 4000);
        // the daily-active mark, 5 s after the start
        runUntil(main, () -> received(server.received("/user/behaviorStatistics"), "event", "活跃"));
        boolean marked = false;
        // Any default preference whose key begins with "active_" and holds Boolean.TRUE counts. A
        // string value of "true" would not, because equals compares against the Boolean object.
        for (Map.Entry<String, ?> e : PreferenceManager.getDefaultSharedPreferences(app).getAll().entrySet()) {
            marked |= e.getKey().startsWith("active_") && Boolean.TRUE.equals(e.getValue());
        }
        assertTrue(marked);
    }

    @Test
    public void shortLinkOpensThePageItsLongUrlNames() throws Exception {
        String link = "https://interior.example/s/w101";
        StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The raw link is sent as "url" with option "expand", and the reply decides the page: here
        // work 101, after which the start screen finishes.
        Activity shown = runUntilReceived(start, "/index/shortUrl");
        assertEquals(link, server.received("/index/shortUrl").get(0).get("url"));
        assertEquals("expand", server.received("/index/shortUrl").get(0).get("option"));
        assertTrue(shown instanceof DetailWorkActivity);
        assertEquals("101", shown.getIntent().getStringExtra("work_id"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void shortLinkThatExpandsToNothingFallsBackToTheGuide() throws Exception {
        StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://interior.example/s/gone")));
        // When the link expands to nothing, runUntilReceived hands back the start screen itself.
        // It stays open and, with no stored preferences, shows the guide fragment.
        Activity shown = runUntilReceived(start, "/index/shortUrl");
        assertTrue(shown == start && !start.isFinishing());
        assertTrue(start.getFragmentManager().findFragmentById(R.id.start_layou) instanceof GuildeFragment);
    }
}
