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
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        java.util.ArrayList<com.lanvavio.android.design591.entry.AlbumListBean.DataBean.ListBean> al = new java.util.ArrayList<>();
        com.lanvavio.android.design591.entry.AlbumListBean.DataBean.ListBean a1 = new com.lanvavio.android.design591.entry.AlbumListBean.DataBean.ListBean();
        a1.work_id = 101; a1.big_img_url = server.url() + "/img/ff0000/a.png"; al.add(a1); al.add(a1);
        AlbumDetailActivity ad = start(AlbumDetailActivity.class, new Intent(ctx, AlbumDetailActivity.class).putExtra("listBeans", al).putExtra("position", 1));
        if (ad != null) System.out.println("PAGESB albumdetail page=" + ((TextView) ad.findViewById(R.id.album_detail_page)).getText());
        java.util.ArrayList<com.lanvavio.android.design591.entry.HistoryPicBean.DataBean.ListBean> hl = new java.util.ArrayList<>();
        com.lanvavio.android.design591.entry.HistoryPicBean.DataBean.ListBean h1 = new com.lanvavio.android.design591.entry.HistoryPicBean.DataBean.ListBean();
        h1.img_url = server.url() + "/img/00ff00/h.png"; hl.add(h1);
        HistoryPicDetailActivity hd = start(HistoryPicDetailActivity.class, new Intent(ctx, HistoryPicDetailActivity.class).putExtra("listBeans", hl));
        if (hd != null) System.out.println("PAGESB historydetail page=" + ((TextView) hd.findViewById(R.id.history_pic_detail_page)).getText());
        com.lanvavio.android.design591.entry.ImageDetailBean d = new com.lanvavio.android.design591.entry.ImageDetailBean();
        d.work_id = 101; d.img_id = 1001; d.img_url = server.url() + "/img/0000ff/d.png"; d.is_album = 0;
        RealTimeDetailActivity rt = start(RealTimeDetailActivity.class, new Intent(ctx, RealTimeDetailActivity.class).putExtra("detailBean", d));
        if (rt != null) {
            System.out.println("PAGESB realtime save=" + ((TextView) rt.findViewById(R.id.browse_collection_oparetion)).getText()
                + " picViewStat=" + server.received("/works/picViewStat"));
        }
    }
}
