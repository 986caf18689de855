/*
 * Walks from the companies tab into a company's page and its three tabs, then follows the links
 * that leave the app. companies clicks through the bottom menu, a list row, the works, articles
 * and info tabs, and the call and message buttons. It uses Host.step to reach the activity each
 * click starts, and runUntil or runUntilReceived to wait for data. externalPages opens a company
 * page directly and checks the in-app web view. Both tests reach a tab's content by fragment type
 * through fragmentView, because the pager holds the tabs as fragments of the activity.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.fragment.CompanyArticleFragment;
import com.lanvavio.android.design591.fragment.CompanyInfoFragment;
import com.lanvavio.android.design591.fragment.CompanyListFragment;
import com.lanvavio.android.design591.fragment.CompanyWorksFragment;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** Companies tab and company page, external pages. */
public class CompanyJobsTest extends JobTest {

    @Test
    public void companies() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        main.findViewById(R.id.bottom_menu_company).performClick();
        View tab = fragmentView(main, CompanyListFragment.class);
        ViewGroup list = tab.findViewById(R.id.company_list_recyler);
        // More than one child means the first page of companies has arrived and been laid out.
        runUntil(main, () -> list.getChildCount() > 1);
        View first = list.getChildAt(0);
        assertEquals("森林設計", text(first, R.id.company_list_item_title));
        assertEquals("作品 2", text(first, R.id.company_list_item_work));
        // For this company the first row shows its middle block and hides the right one.
        assertTrue(first.findViewById(R.id.company_list_item_middle).isShown());
        assertFalse(first.findViewById(R.id.company_list_item_right).isShown());

        tab.findViewById(R.id.conpamyChoose).performClick();
        // The filter button starts the chooser, and Host.step yields the activity the click
        // started.
        assertTrue(Host.step(main) instanceof ChooseActivity);

        first.performClick();
        CompanyDetailActivity company = (CompanyDetailActivity) Host.step(main);
        // The company id travels as a string extra, and the first row's company has id 1.
        assertEquals("1", company.getIntent().getStringExtra("companyId"));
        runUntilReceived(company, "/company/index");   // its tabs come with the company's answer
        runUntil(company, () -> ((ViewGroup) fragmentView(company, CompanyWorksFragment.class)
                .findViewById(R.id.company_works_recycler_view)).getChildCount() > 1);
        // The header line joins city, district and price band with a middle dot.
        assertEquals("台北市 · 大安區 · 每坪6-8萬", text(company.getWindow().getDecorView(), R.id.company_detail_content));
        // The pager has three tabs: works, articles and info.
        assertEquals(3, ((TabLayout) company.findViewById(R.id.company_detail_tablayout)).getTabCount());

        ViewGroup works = fragmentView(company, CompanyWorksFragment.class).findViewById(R.id.company_works_recycler_view);
        assertEquals("森林系木質宅", text(works.getChildAt(0), R.id.company_work_title));
        works.getChildAt(0).performClick();
        assertTrue(Host.step(company) instanceof DetailWorkActivity);

        ViewGroup articles = fragmentView(company, CompanyArticleFragment.class).findViewById(R.id.company_article_recycler_view);
        runUntil(company, () -> articles.getChildCount() > 1);
        articles.getChildAt(0).performClick();
        assertTrue(Host.step(company) instanceof WebNewActivity);

        ((ViewPager) company.findViewById(R.id.company_detail_content_viewpager)).setCurrentItem(2);
        // Info is the third tab. It is read after the pager moves to index 2, and a step runs
        // before its fields are checked.
        View info = fragmentView(company, CompanyInfoFragment.class);
        Host.step(company);
        assertEquals("設計公司：森林室內設計有限公司", text(info, R.id.company_info_name));
        // This company gets one trophy view and two team member views.
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.company_info_trophy)).getChildCount());
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.company_info_team)).getChildCount());

        // The phone button starts a dial intent with the company number as a tel: URI.
        company.findViewById(R.id.company_detail_phone).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:02-2700-1001", dial.getDataString());
        company.findViewById(R.id.company_detail_sms).performClick();
        // The message button first asks /company/getLatestMsg, and the run ends on the consulting
        // form.
        assertTrue(runUntilReceived(company, "/company/getLatestMsg") instanceof ConsultingActivity);
    }

    @Test
    public void externalPages() throws Exception {
        CompanyDetailActivity company = launch(CompanyDetailActivity.class,
                new Intent(app, CompanyDetailActivity.class).putExtra("companyId", "1"));
        runUntilReceived(company, "/company/index");
        ((ViewPager) company.findViewById(R.id.company_detail_content_viewpager)).setCurrentItem(2);
        Host.step(company);
        // The Facebook fans link opens the app's own web view on the company's page. Its user
        // agent carries the app's versionName after version=.
        fragmentView(company, CompanyInfoFragment.class).findViewById(R.id.company_info_facebook_fans).performClick();
        Activity page = Host.step(company);
        assertTrue(page instanceof CommWebViewActivity);
        WebView web = page.findViewById(R.id.web_webView);
        assertEquals("https://facebook.example/forestdesign", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("version=" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));

        String link = Config.noticeUrl249;
        // The proxy implements WebResourceRequest: getUrl returns the notice link and every other
        // method returns null. This lets shouldOverrideUrlLoading be called directly.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(link) : null);
        // The client returns true and loads the notice link into the same web view, so the link
        // stays inside the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Returns the view of the first attached support fragment of the given type, and fails the
     * test instead of returning null when there is none.
     */
    private static View fragmentView(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * findViewById returns null for an absent id, which ends in a NullPointerException here.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
