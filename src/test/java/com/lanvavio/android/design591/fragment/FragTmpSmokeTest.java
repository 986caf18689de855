package com.lanvavio.android.design591.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.page.CompanyDetailActivity;
import com.view.use.MyStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

// frag's temporary smoke test (deleted after use)
@RunWith(RobolectricTestRunner.class)
public class FragTmpSmokeTest {
    ApiServer server;

    @Before public void up() { server = ApiServer.startForApp(); }
    @After public void down() { server.stop(); }

    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    @Test public void companyWorksTab() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class).putExtra("companyId", "1");
        CompanyDetailActivity a = Robolectric.buildActivity(CompanyDetailActivity.class, i).setup().get();
        idle(3000);
        RecyclerView rv = a.findViewById(R.id.company_works_recycler_view);
        System.out.println("FRAG works rv=" + rv + " items=" + (rv == null ? -1 : rv.getAdapter().getItemCount()));
        View content = a.findViewById(R.id.content);
        System.out.println("FRAG content parent=" + (content == null ? null : content.getParent().getClass()) + " shown=" + (content == null ? null : content.isShown()));
        System.out.println("FRAG requests: " + server.requests());
        assertTrue(rv != null && rv.getAdapter().getItemCount() > 0);
        assertTrue(content.getParent() instanceof MyStatusView);
    }
}
