/*
 * Exercises the search screen against the test server. It opens the screen from the main screen on
 * the current tab, and checks hot words, keyword tips and history. A submitted keyword should fill
 * the picture, article and company tabs, and each tab should page on and open its detail. The
 * helpers submit keywords through the editor's search action and find each tab's fragment view by
 * class. They also count result rows without the load-more footer, so conditions can wait on each
 * tab on its own.
 */
package com.lanvavio.android.design591.page;

import static com.lanvavio.android.design591.page.GalleryJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.bradatro.utils.SPUtils;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.fragment.SearchArticleFragment;
import com.lanvavio.android.design591.fragment.SearchCompanyFragment;
import com.lanvavio.android.design591.fragment.SearchPicFragment;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search: SearchActivity and its three result tabs, against the stand-in server. */
public class SearchJobsTest extends JobTest {

    /** The search bar opens search on the current tab; hot words and tips show; a search fills the three tabs. */
    @Test
    public void searchFromMainScreen() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        // The company item is chosen first so that search opens on the matching tab, index 2.
        main.findViewById(R.id.bottom_bar).findViewById(R.id.bottom_menu_company).performClick();
        main.findViewById(R.id.id_search).performClick();
        // runUntil returns the search screen that sent the tips request. That screen is then
        // stepped until its hot labels show.
        Activity front = runUntil(main, () -> !server.received("/index/keywordTips").isEmpty());
        SearchActivity search = (SearchActivity) runUntil(front, () -> shown(front.findViewById(R.id.hot_labels), "收納") != null);
        assertEquals(2, ((ViewPager) search.findViewById(R.id.search_viewpager)).getCurrentItem());

        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("北");
        // A few steps let the tips for the typed prefix arrive.
        for (int i = 0; i < 3; i++) Host.step(search);
        assertNotNull(shown(search.findViewById(R.id.search_extension_recycler), "北歐色彩"));
        edit.setText("設計");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Ten pictures is one full page. The test expects four companies and at least one article.
        runUntil(search, () -> rows(search, SearchPicFragment.class, R.id.id_recyclerview) == 10
                && rows(search, SearchArticleFragment.class, R.id.search_recycler) > 0
                && rows(search, SearchCompanyFragment.class, R.id.search_recycler) == 4);
        // Every search request, from every tab, carries the submitted keyword.
        for (Map<String, String> sent : server.received("/index/search")) assertEquals("設計", sent.get("keyword"));
        // History is kept as a JSON string in preferences, in the form the blank-keyword test
        // seeds.
        assertTrue(((String) SPUtils.get(app, "search_history", "")).contains("設計"));

        RecyclerView pics = list(search, SearchPicFragment.class, R.id.id_recyclerview);
        pics.scrollToPosition(10);                                   // load-more: the second page of pictures
        runUntil(search, () -> rows(search, SearchPicFragment.class, R.id.id_recyclerview) > 10);
        // row scrolls and steps first, so the row is laid out before it is clicked.
        row(search, pics, 0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchPicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("設計", detail.getStringExtra("keyWord"));
    }

    /** Article and company results page on and open their pages. */
    @Test
    public void articleAndCompanyResultsPageAndOpen() throws Exception {
        // position 1 opens the screen on the article tab.
        SearchActivity search = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("position", 1));
        submit(search, "設計");
        submit(search, "裝修");   // replaces the search in flight; 12 articles of 裝修知識: two pages
        // Twelve articles at ten per page: the first page shows 10, and load-more brings 12.
        runUntil(search, () -> rows(search, SearchArticleFragment.class, R.id.search_recycler) == 10);
        RecyclerView articles = list(search, SearchArticleFragment.class, R.id.search_recycler);
        articles.scrollToPosition(10);
        runUntil(search, () -> rows(search, SearchArticleFragment.class, R.id.search_recycler) == 12);
        row(search, articles, 0).performClick();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), article.getComponent().getClassName());
        // An article opens in the web screen, with a jump_url containing /article/.
        assertTrue(article.getStringExtra("jump_url").contains("/article/"));

        runUntil(search, () -> rows(search, SearchCompanyFragment.class, R.id.search_recycler) > 0);
        row(search, list(search, SearchCompanyFragment.class, R.id.search_recycler), 0).performClick();
        Intent company = shadowOf(app).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertNotNull(company.getStringExtra("companyId"));
        runUntil(search, () -> server.received("/index/search").stream()   // each tab searched the second keyword
                .filter(sent -> "裝修".equals(sent.get("keyword"))).map(sent -> sent.get("type")).distinct().count() == 3);
    }

    /** A blank keyword is refused without a search; history shows and clearing empties it; no match shows the empty views. */
    @Test
    public void blankRefusedHistoryClearedNoMatchEmpty() throws Exception {
        // History is seeded as the screen stores it: a list of objects, each with a keywords
        // field.
        SPUtils.put(app, "search_history", "{\"list\":[{\"keywords\":\"客廳\"}]}");
        SearchActivity search = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("position", 0));
        assertNotNull(shown(search.findViewById(R.id.history_labels), "客廳"));
        // A keyword of spaces only is refused like an empty one.
        submit(search, "   ");
        assertEquals("搜索內容不能為空", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.history_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());
        // Clearing stores an empty string. The default x would come back if the key were removed
        // instead.
        assertEquals("", SPUtils.get(app, "search_history", "x"));
        // Ten steps give any search time to go out, so an empty received list shows that none was
        // sent.
        for (int i = 0; i < 10; i++) Host.step(search);
        assertTrue(server.received("/index/search").isEmpty());

        // A keyword that matches nothing should switch all three tabs to their empty views.
        submit(search, "沒有這個字");
        runUntil(search, () -> empty(search, SearchPicFragment.class) && empty(search, SearchArticleFragment.class)
                && empty(search, SearchCompanyFragment.class));
    }

    // ---- helpers

    private static void submit(SearchActivity search, String keyword) {
        EditText edit = search.findViewById(R.id.search_edit);
        // Setting the text and firing the search action stands for typing a keyword and pressing
        // search on the keyboard.
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View root(SearchActivity search, Class<? extends Fragment> tab) {
        // Returns the view of the first fragment of the given class. The AssertionError means the
        // tab has not been created.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) if (tab.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static RecyclerView list(SearchActivity search, Class<? extends Fragment> tab, int id) {
        return root(search, tab).findViewById(id);
    }

    /**
     * findViewByPosition gives null if the row is still not laid out after three steps.
     */
    private static View row(SearchActivity search, RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        for (int i = 0; i < 3; i++) Host.step(search);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Result rows shown (the load-more footer follows the rows). */
    private static int rows(SearchActivity search, Class<? extends Fragment> tab, int id) {
        RecyclerView.Adapter<?> adapter = list(search, tab, id).getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // No adapter, or an empty one, counts as zero rows; otherwise one item is the footer.
        return count > 0 ? count - 1 : 0;
    }

    private static boolean empty(SearchActivity search, Class<? extends Fragment> tab) {
        // Every tab uses the same empty view id, so the lookup is kept to that tab's root.
        return root(search, tab).findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE;
    }
}
