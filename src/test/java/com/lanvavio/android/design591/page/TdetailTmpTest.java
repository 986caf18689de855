package com.lanvavio.android.design591.page;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.google.gson.internal.bind.GsonUtils;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.HomeData;
import com.lanvavio.android.design591.entry.HomeDataUtils;
import com.lanvavio.android.design591.entry.ImageDetailBean;
import com.lanvavio.android.design591.entry.SearchImaBean;
import java.util.ArrayList;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// THROWAWAY (tdetail)
public class TdetailTmpTest extends JobTest {
    private ArrayList<ImageDetailBean> page() throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/app/v1/index/search?type=img&page=1&pagesize=10").build()).execute()) {
            return GsonUtils.buildGson().fromJson(r.body().string(), SearchImaBean.class).data.list;
        }
    }

    private void exercise(Activity a) throws Exception {
        String name = a.getClass().getSimpleName();
        try {
            for (int i = 0; i < 10; i++) Host.step(a);
            a.findViewById(R.id.browse_share).performClick();
            for (int i = 0; i < 3; i++) Host.step(a);
            RecyclerView items = a.findViewById(R.id.detail_share_recycler);
            for (int k = 0; k < 3; k++) { items.getChildAt(k).performClick(); shadowOf(app).getNextStartedActivity(); }
            System.out.println("TDETAIL " + name + " share ok " + server.received("/works/statisticWorkShare"));
            a.findViewById(R.id.browse_down).performClick();
            runUntil(a, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            System.out.println("TDETAIL " + name + " down ok");
            a.findViewById(R.id.browse_collection_oparetion).performClick();
            for (int i = 0; i < 10; i++) Host.step(a);
            System.out.println("TDETAIL " + name + " collect dialog " + ShadowAlertDialog.getLatestAlertDialog());
            a.findViewById(R.id.browse_consulting).performClick();
            a.findViewById(R.id.recommend_sms).performClick();
            Activity b = a;
            for (int i = 0; i < 40 && b == a; i++) b = Host.step(b);
            System.out.println("TDETAIL " + name + " consult -> " + b.getClass().getSimpleName() + " " + b.getIntent().getExtras());
            a.findViewById(R.id.browse_more_layout).performClick();
            Intent more = shadowOf(app).getNextStartedActivity();
            System.out.println("TDETAIL " + name + " more -> " + more.getExtras());
        } catch (Throwable t) {
            System.out.println("TDETAIL " + name + " FAIL " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void all() throws Exception {
        loginAs("0912345678");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String type : new String[]{"home", "search", "album"}) {
            HomeData d = new HomeData(); d.type = type; d.cur = 1; d.page = 2; d.searchData = page();
            HomeDataUtils.getInstance().hashMap.put(type, d);
        }
        exercise(launch(DetailSpaceActivity.class, new Intent(app, DetailSpaceActivity.class).putExtra("type", "home")));
        exercise(launch(SearchPicDetailActivity.class, new Intent(app, SearchPicDetailActivity.class).putExtra("keyWord", "")));
        exercise(launch(DetailPicActivity.class, new Intent(app, DetailPicActivity.class).putExtra("type", "album")));
    }
}
