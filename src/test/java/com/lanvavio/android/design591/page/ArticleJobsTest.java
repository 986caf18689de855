/*
 * Exercises the article features against the fake server: the articles tab with its category and
 * label tabs, sorting and paging; the article web page with like, collect, comment, share and its
 * JavaScript bridge; topic pages; and the article favourites list. Tests step the looper until
 * adapter counts or recorded requests reach known values. `assertSent` then checks request
 * parameters by index, and `row` brings a list position into view before reading it, since a
 * `RecyclerView` binds only the rows on screen. The helpers are static apart from `assertSent`,
 * which needs `server`.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.fragment.ArticlesFragment;
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Articles tab, article page, topic, article favourites. */
public class ArticleJobsTest extends JobTest {

    @Test
    public void articlesTab() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        // The article button switches the pager to page 1, the articles tab.
        main.findViewById(R.id.bottom_menu_article).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        View page = null;
        // Takes the view of the articles fragment among those attached; if none is found `page`
        // stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ArticlesFragment) page = f.getView();
        TabLayout categories = page.findViewById(R.id.tabLayoutMain);
        TabLayout labels = page.findViewById(R.id.tabLayoutLabel);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Eleven rows are the first page of ten articles plus the footer.
        runUntil(main, () -> categories.getTabCount() == 3 && list.getAdapter().getItemCount() == 11);
        assertEquals(Arrays.asList("裝修知識", "風格靈感", "收納技巧"), tabTexts(categories));
        assertEquals(Arrays.asList("預算", "流程"), tabTexts(labels));
        assertSent("/articles", 0, "cate_id", "1", "keyword", "", "sorts", "new", "page", "1");
        // The first row uses the large layout with a label; the second uses the small layout,
        // which has no label view at all.
        View big = row(main, list, 0), small = row(main, list, 1);
        assertEquals("油漆工程預算", text(big, R.id.articles_item_title));
        assertEquals("預算", text(big, R.id.articles_item_label));
        assertNull(big.findViewById(R.id.articles_item_tag));
        assertEquals("老屋翻新預算表", text(small, R.id.articles_item_title));
        assertNull(small.findViewById(R.id.articles_item_label));

        // Bringing row 10, the footer, into view loads page 2, whose two articles make 13 rows.
        row(main, list, 10);
        runUntil(main, () -> list.getAdapter().getItemCount() == 13);
        assertSent("/articles", 1, "cate_id", "1", "page", "2");
        // The list is scrolled back to the top before sorting.
        row(main, list, 0);

        // Picking hot in the sort popup requests page 1 again, and the list is replaced rather
        // than extended, so it returns to 11 rows.
        page.findViewById(R.id.tvSort).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sortHot).performClick();
        runUntil(main, () -> server.received("/articles").size() == 3 && list.getAdapter().getItemCount() == 11);
        assertSent("/articles", 2, "sorts", "hot", "page", "1");
        assertEquals("驗收清單", text(row(main, list, 0), R.id.articles_item_title));

        // The second category brings three labels and six rows; picking its second label filters
        // by that keyword and leaves three rows, checked on the last request.
        categories.getTabAt(1).select();
        runUntil(main, () -> labels.getTabCount() == 3 && list.getAdapter().getItemCount() == 6);
        labels.getTabAt(1).select();
        runUntil(main, () -> list.getAdapter().getItemCount() == 3);
        assertSent("/articles", -1, "cate_id", "2", "keyword", "工業風", "sorts", "hot");
        row(main, list, 0).performClick();
        Activity article = Host.step(main);
        assertTrue(article instanceof WebNewActivity);
        assertEquals(server.url() + "/article/4", article.getIntent().getStringExtra("jump_url"));
    }

    @Test
    public void articlePage() throws Exception {
        loginAs("0912345678");
        String url = server.url() + "/article/3";
        // The controller is kept so the test can destroy the page itself and see the request sent
        // on destroy.
        ActivityController<WebNewActivity> controller = Robolectric.buildActivity(WebNewActivity.class,
                new Intent(app, WebNewActivity.class).putExtra("jump_url", url)).setup();
        WebNewActivity page = controller.get();
        runUntilReceived(page, "/article/isCollect");
        WebView web = page.findViewById(R.id.web_webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // For a logged-in user, the web view's user agent carries a bearer authorization part.
        assertTrue(web.getSettings().getUserAgentString().contains("Authorization=Bearer "));
        assertSent("/article/recordUserBrowse", 0, "id", "3", "type", "2");
        // Like, collect and comment counts as the server gives them for article 3.
        assertEquals(Arrays.asList("9", "6", "1"), Arrays.asList(text(page, R.id.web_zan_text),
                text(page, R.id.web_collect_text), text(page, R.id.web_comment_text)));

        // Each count on screen grows by one only after the server accepts, for example 9 to 10 for
        // a like.
        page.findViewById(R.id.web_zan).performClick();
        runUntil(page, () -> "10".equals(text(page, R.id.web_zan_text)));
        assertEquals("按贊成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.web_collect).performClick();
        runUntil(page, () -> "7".equals(text(page, R.id.web_collect_text)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            Store.UserState state = server.store().state("0912345678");
            assertTrue(state.articleLikes.contains(3) && state.articleCollects.contains(3));
        }

        // The comment button opens the comments screen with the article id and the type "article".
        page.findViewById(R.id.web_comment).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(Arrays.asList("3", "article"),
                Arrays.asList(comments.getStringExtra("commentId"), comments.getStringExtra("comment_type")));
        shadowOf(page).clickMenuItem(R.id.action_share);
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_share_layout).getVisibility());
        // Sharing to LINE hides the share panel and opens a `line.me` link.
        page.findViewById(R.id.web_share_line).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.web_share_layout).getVisibility());
        assertEquals("line.me", shadowOf(app).getNextStartedActivity().getData().getHost());
        runUntil(page, () -> server.received("/article/statisticArticle").size() == 2);   // each share's count in order
        page.findViewById(R.id.web_share_facebook).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        runUntil(page, () -> server.received("/article/statisticArticle").size() == 3);
        assertSent("/article/statisticArticle", 1, "type", "line", "article_id", "3");
        assertSent("/article/statisticArticle", 2, "type", "fb", "article_id", "3");

        // The bridge acts only while the page shown is on the app's site (100.com.tw); the WebView reports each page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The bridge method is called by reflection, since the test has only the object the web
        // view was given.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        Method showInfo = bridge.getClass().getMethod("showInfoFromJs", String.class);
        showInfo.setAccessible(true);
        // Type 402 asks to open topic page 1.
        String topic = "{\"type\":402,\"options\":{\"page_id\":1}}";
        // While the page shown is on the fake server's host, the bridge call opens nothing.
        client.doUpdateVisitedHistory(web, url, false);
        showInfo.invoke(bridge, topic);
        assertNull(shadowOf(app).getNextStartedActivity());
        client.doUpdateVisitedHistory(web, "https://www.100.com.tw/article/4", false);
        showInfo.invoke(bridge, topic);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleProDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("proId"));
        // Reporting article 4 also makes the page ask whether article 4 is collected (the fourth
        // such request) and send the read rate for article 3, the one being left.
        runUntil(page, () -> server.received("/article/isCollect").size() == 4
                && server.received("/article/readCompleteRate").size() == 1);
        assertSent("/article/isCollect", 3, "article_id", "4");
        assertSent("/article/readCompleteRate", 0, "article_id", "3");

        // Back finishes the page; destroying it then sends article 4's read rate with "complete"
        // 0.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        runUntil(page, () -> server.received("/article/readCompleteRate").size() == 2);
        assertSent("/article/readCompleteRate", 1, "article_id", "4", "complete", "0");
    }

    @Test
    public void guestIsSentToLoginToCollectAndToldTheServersAnswerToLike() throws Exception {
        // With no user, collecting goes straight to login with no request. Liking still asks the
        // server, which answers "請先登入", and the count stays at 9.
        UserInfo.getInstance().clearUser(app);
        WebNewActivity page = launch(WebNewActivity.class,
                new Intent(app, WebNewActivity.class).putExtra("jump_url", server.url() + "/article/3"));
        runUntilReceived(page, "/article/isCollect");
        page.findViewById(R.id.web_collect).performClick();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.received("/collect/collect").isEmpty());
        page.findViewById(R.id.web_zan).performClick();
        runUntilReceived(page, "/article/statisticArticle");
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast());
        assertEquals("9", text(page, R.id.web_zan_text));
    }

    @Test
    public void topic() throws Exception {
        ArticleProDetailActivity topic = launch(ArticleProDetailActivity.class,
                new Intent(app, ArticleProDetailActivity.class).putExtra("proId", "1"));
        RecyclerView list = topic.findViewById(R.id.pro_detail_recycler);
        // Topic 1 has four rows.
        runUntil(topic, () -> list.getAdapter().getItemCount() == 4);
        assertEquals("從預算到流程，一次搞懂。", text(topic, R.id.pro_detail_describe));
        View first = row(topic, list, 0);
        assertEquals("裝修預算怎麼抓？一次看懂", text(first, R.id.pro_detail_item_title));
        // The look button opens that article's web page.
        first.findViewById(R.id.pro_detail_item_look).performClick();
        Activity article = Host.step(topic);
        assertTrue(article instanceof WebNewActivity);
        assertEquals(server.url() + "/article/1", article.getIntent().getStringExtra("jump_url"));

        ArticleProDetailActivity missing = launch(ArticleProDetailActivity.class,
                new Intent(app, ArticleProDetailActivity.class).putExtra("proId", "9"));
        // The second `topicDetail` request is the one for topic 9; the wait that follows lets its
        // reply be handled. A missing topic leaves an empty description and no rows.
        runUntil(missing, () -> server.received("/article/topicDetail").size() == 2);
        runUntilReceived(missing, "/article/topicDetail");
        assertEquals("", text(missing, R.id.pro_detail_describe));
        assertEquals(0, ((RecyclerView) missing.findViewById(R.id.pro_detail_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void articleFavourites() throws Exception {
        loginAs("0912345678");
        synchronized (server.store()) {
            // The list shows them last added first, so row 0 is article 3 and row 1 is article 99,
            // which is marked off and opens nothing when tapped. Four rows are the three articles
            // and the footer.
            server.store().state("0912345678").articleCollects.addAll(Arrays.asList(5, 99, 3));
        }
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        ViewGroup drawer = main.findViewById(R.id.header_nav_recycler);
        // Clicks the drawer row labelled "文章收藏".
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if ("文章收藏".equals(text(drawer.getChildAt(i), R.id.setting_item_name))) drawer.getChildAt(i).performClick();
        }
        Activity shown = Host.step(main);
        assertTrue(shown instanceof ArticleCollectActivity);
        RecyclerView list = shown.findViewById(R.id.acticle_recycler);
        runUntil(shown, () -> list.getAdapter().getItemCount() == 4);
        assertEquals("北歐風的五個關鍵", text(row(shown, list, 0), R.id.articles_item_title));
        assertEquals(View.GONE, row(shown, list, 0).findViewById(R.id.articles_item_off).getVisibility());
        View off = row(shown, list, 1);
        assertEquals(View.VISIBLE, off.findViewById(R.id.articles_item_off).getVisibility());
        off.findViewById(R.id.articles_item_rippleview).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Delete buttons stay hidden until the edit menu item is chosen.
        assertEquals(View.GONE, row(shown, list, 0).findViewById(R.id.articles_item_delete).getVisibility());
        shadowOf(shown).clickMenuItem(R.id.action_edit);
        View first = row(shown, list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.articles_item_delete).getVisibility());
        first.findViewById(R.id.articles_item_delete).performClick();
        runUntil(shown, () -> list.getAdapter().getItemCount() == 3);
        // Deleting sends a cancel for article 3 with type 2, and the server then holds only 5 and
        // 99.
        assertSent("/collect/collect", 0, "work_id", "3", "type", "2", "is_cancel", "1");
        synchronized (server.store()) {
            assertEquals(Arrays.asList(5, 99), server.store().state("0912345678").articleCollects);
        }
        assertEquals("日式無印風小宅", text(row(shown, list, 1), R.id.articles_item_title));

        // Deletes the two remaining rows one by one; `n` is a copy because the lambda needs an
        // effectively final value.
        for (int deleted = 2; deleted <= 3; deleted++) {
            row(shown, list, 0).findViewById(R.id.articles_item_delete).performClick();
            int n = deleted;
            runUntil(shown, () -> server.received("/collect/collect").size() == n);
            runUntilReceived(shown, "/collect/collect");
        }
        // Once the list is empty, the swipe layout is hidden and the status view shows "暫無數據".
        View swipe = shown.findViewById(R.id.id_swiperefreshlayout);
        assertEquals(View.GONE, swipe.getVisibility());
        assertEquals("暫無數據", shownState((ViewGroup) swipe.getParent()));
    }

    @Test
    public void articleFavouritesLoadMoreAfterADeleteSkipsNone() throws Exception {
        loginAs("0912345678");
        synchronized (server.store()) {
            // Twelve favourites fill page 1 with ten and leave two for page 2.
            for (int id = 1; id <= 12; id++) server.store().state("0912345678").articleCollects.add(id);
        }
        ArticleCollectActivity shown = launch(ArticleCollectActivity.class);
        RecyclerView list = shown.findViewById(R.id.acticle_recycler);
        runUntil(shown, () -> list.getAdapter().getItemCount() == 11);   // a page of 10 and the footer
        shadowOf(shown).clickMenuItem(R.id.action_edit);
        row(shown, list, 0).findViewById(R.id.articles_item_delete).performClick();
        runUntil(shown, () -> server.received("/collect/userCollect").size() == 2   // page 1 again: the rest moved up
                && list.getAdapter().getItemCount() == 11);
        // After the delete, 11 are left: ten on the reloaded page 1 and one on page 2. Bringing
        // the footer into view loads that one, so none is skipped.
        list.scrollToPosition(10);
        runUntil(shown, () -> list.getAdapter().getItemCount() == 12);   // all 11 left
    }

    /** Brings the list's row at the position into view and returns it. */
    static View row(Activity screen, RecyclerView list, int position) throws InterruptedException {
        // The step lets the list lay out; a position still not laid out makes the lookup return
        // null and the call throw.
        list.scrollToPosition(position);
        Host.step(screen);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the state (empty/error) the status view shows over the content. */
    static String shownState(ViewGroup status) {
        // Returns the first visible `TextView` child, or null when neither state shows.
        for (int i = 0; i < status.getChildCount(); i++) {
            View child = status.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) return ((TextView) child).getText().toString();
        }
        return null;
    }

    static String text(Object root, int id) {
        // `root` must be an activity or a view; anything else makes the cast throw.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static List<String> tabTexts(TabLayout tabs) {
        String[] texts = new String[tabs.getTabCount()];
        // Each tab's text is read from its custom view, which must be a `TextView`.
        for (int i = 0; i < texts.length; i++) texts[i] = ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
        return Arrays.asList(texts);
    }

    /** Checks the parameters of the request to the path at the index (-1: the last one). */
    private void assertSent(String path, int index, String... keyValues) {
        // A negative index counts from the end, so -1 is the last request. Arguments are key-value
        // pairs, and each key doubles as the assertion message.
        List<Map<String, String>> all = server.received(path);
        Map<String, String> sent = all.get(index < 0 ? all.size() + index : index);
        for (int i = 0; i < keyValues.length; i += 2) assertEquals(keyValues[i], keyValues[i + 1], sent.get(keyValues[i]));
    }
}
