package com.lanvavio.android.design591.page;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UserInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.ApiServer;

// THROWAWAY (pagesb): smoke check of pagesb's screens, deleted after the run
@RunWith(RobolectricTestRunner.class)
public class PagesbTmpSmokeTest {
    ApiServer server;
    @Before public void up() {
        server = ApiServer.startForApp();
        if (com.google.firebase.FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty())
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.lanvavio.android.design591.firebaseinitprovider");
    }
    @After public void down() { server.stop(); }

    private void idle() throws Exception {
        for (int k = 0; k < 60; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
    }

    private <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
        if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
        try {
            T a = Robolectric.buildActivity(c, i).setup().get();
            idle();
            System.out.println("PAGESB OK " + c.getSimpleName());
            return a;
        } catch (Throwable t) {
            System.out.println("PAGESB FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
            return null;
        }
    }

    private void login() {
        UserInfo.getInstance().saveUser(RuntimeEnvironment.getApplication(), server.loginJson("0912345678"));
    }

    @Test public void screens() throws Exception {
        login();
        start(com.lanvavio.android.design591.page.setting.SettingActivity.class, null);
        com.lanvavio.android.design591.page.feedback.FeedBackActivity fb = start(com.lanvavio.android.design591.page.feedback.FeedBackActivity.class, null);
        if (fb != null) {
            ((EditText) fb.findViewById(R.id.feedback_edit)).setText("很好用");
            fb.findViewById(R.id.feedback_submit).performClick();
            idle();
            System.out.println("PAGESB feedback received=" + server.received("/usercenter/recordUserSuggestion") + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        start(AlbumListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class).putExtra("album_id", "1").putExtra("title", "t"));
        PushDetailActivity pd = start(PushDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PushDetailActivity.class).putExtra("push_id", 1));
        start(PushLikeActivity.class, null);
        start(EvgChangeActivity.class, null);
        start(com.lanvavio.android.design591.page.loginselect.LoginSelectActivity.class, null);
        UserInfo.getInstance().clearUser(RuntimeEnvironment.getApplication());
        com.lanvavio.android.design591.page.login.LoginActivity la = start(com.lanvavio.android.design591.page.login.LoginActivity.class, null);
        if (la != null) {
            ((EditText) la.findViewById(R.id.login_username)).setText("0912345678");
            ((EditText) la.findViewById(R.id.login_password)).setText("pass1234");
            la.findViewById(R.id.login).performClick();
            idle();
            System.out.println("PAGESB login user=" + (UserInfo.getInstance().user != null) + " finishing=" + la.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        start(MenuMoreActiivty.class, new Intent(RuntimeEnvironment.getApplication(), MenuMoreActiivty.class).putExtra("type", "客廳"));
        start(TestActivity.class, null);
    }
}
