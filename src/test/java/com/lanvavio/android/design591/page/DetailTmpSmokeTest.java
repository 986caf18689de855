package com.lanvavio.android.design591.page;

import android.content.Intent;
import android.widget.TextView;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.HomeData;
import com.lanvavio.android.design591.entry.HomeDataUtils;
import com.lanvavio.android.design591.entry.SearchImaBean;
import com.lanvavio.android.design591.entry.SerMap;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import server.ApiServer;

// THROWAWAY (detail): smoke check, deleted after the run
@RunWith(RobolectricTestRunner.class)
public class DetailTmpSmokeTest {
    ApiServer server;
    @Before public void up() {
        server = ApiServer.startForApp();
        System.out.println("FIREBASE apps=" + com.google.firebase.FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size()
                + " FB=" + com.facebook.FacebookSdk.isInitialized());
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }
    @After public void down() { server.stop(); }

    private void idle() throws Exception {
        for (int k = 0; k < 60; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
    }

    private HomeData data(String type) throws Exception {
        InputStream in = new URL(server.url() + "/api/app/v1/index/search?type=img&page=1&pagesize=10").openStream();
        String json = new String(in.readAllBytes(), "UTF-8");
        SearchImaBean b = new com.google.gson.Gson().fromJson(json, SearchImaBean.class);
        HomeData h = new HomeData();
        h.page = 1; h.cur = 1; h.type = type; h.searchData = b.data.list;
        HomeDataUtils.getInstance().hashMap.put(type, h);
        System.out.println(type + " list size=" + b.data.list.size());
        return h;
    }

    @Test public void search() throws Exception {
        data("search");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchPicDetailActivity.class).putExtra("keyWord", "");
        ActivityController<SearchPicDetailActivity> c = Robolectric.buildActivity(SearchPicDetailActivity.class, i).setup();
        idle();
        System.out.println("SEARCH TITLE=" + ((TextView) c.get().findViewById(R.id.browse_title)).getText());
        System.out.println("SEARCH picViewStat=" + server.received("/works/picViewStat"));
        c.get().findViewById(R.id.browse_back).performClick();
    }

    @Test public void pic() throws Exception {
        data("history");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailPicActivity.class).putExtra("type", "history");
        ActivityController<DetailPicActivity> c = Robolectric.buildActivity(DetailPicActivity.class, i).setup();
        idle();
        System.out.println("PIC TITLE=" + ((TextView) c.get().findViewById(R.id.browse_title)).getText());
        System.out.println("PIC picViewStat=" + server.received("/works/picViewStat"));
    }

    @Test public void space() throws Exception {
        data("home");
        SerMap m = new SerMap();
        m.hashMap = new HashMap<>();
        m.hashMap.put("type", "img");
        m.hashMap.put("pagesize", "10");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailSpaceActivity.class).putExtra("type", "home").putExtra("serMap", m);
        ActivityController<DetailSpaceActivity> c = Robolectric.buildActivity(DetailSpaceActivity.class, i).setup();
        idle();
        System.out.println("SPACE TITLE=" + ((TextView) c.get().findViewById(R.id.browse_title)).getText());
        System.out.println("SPACE picViewStat=" + server.received("/works/picViewStat"));
        c.get().findViewById(R.id.browse_share).performClick();
        android.support.v7.widget.RecyclerView rv = c.get().findViewById(R.id.detail_share_recycler);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000);
        System.out.println("SPACE share items=" + rv.getChildCount());
        if (rv.getChildCount() > 1) rv.getChildAt(1).performClick();
        idle();
        System.out.println("SPACE share stat=" + server.received("/works/statisticWorkShare"));
        System.out.println("SPACE next=" + org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity());
    }
}
