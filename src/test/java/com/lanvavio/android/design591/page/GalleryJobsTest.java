/*
 * Checks the main screen and its gallery tab against the test server. It covers the first load
 * reached from the start screen, and the space, sort, style and filter menus with the query
 * parameters they send. It also covers paging through unviewed then viewed works, the empty state,
 * the bottom tabs, the user drawer and pressing back to exit. The helpers find views by their
 * visible text and pick entries from the drop-down menu. They also step the app while drawing its
 * window so that drawer slides move on. The filter lists in HomeMenuUtils' companion object
 * outlive any one activity, so they are cleared before and after each test.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bradatro.utils.SPUtils;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.HomeMenuUtils;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Gallery (main screen tab 0, HomeFragment) and the main screen itself, against the stand-in server. */
public class GalleryJobsTest extends JobTest {

    /** The filter lists live in a companion object; a new process starts without them, as each test should. */
    @Before
    @After
    public void newProcessFilters() {
        // Both the loaded filter list and its cache are emptied; leaving either would carry one
        // test's filters into the next.
        HomeMenuUtils.Companion.getFilterList().clear();
        HomeMenuUtils.Companion.getFilterCache().clear();
    }

    /** From the program's start the gallery lists the works in two columns; a tap opens the work. */
    @Test
    public void galleryFromStart() throws Exception {
        // The test expects this flag to let the start screen go on to the main screen, as the
        // instanceof check below asserts.
        SPUtils.put(app, "guilde", false);
        Activity shown = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // runUntil returns the activity in front once the condition holds, here the main screen
        // that made the first works request.
        Activity main = runUntil(shown, () -> !server.received("/works/index").isEmpty());
        assertTrue(main instanceof MainTabNewActivity);
        // More than ten items means ten works plus the load-more footer.
        RecyclerView list = runUntilRows(main, 10);
        assertEquals(1, server.received("/index/menuV2").size());
        Map<String, String> first = server.received("/works/index").get(0);
        assertEquals("1", first.get("page"));
        // The first page asks for unviewed works, is_browse 0.
        assertEquals("0", first.get("is_browse"));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailWorkActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("work_id"));   // newest work first
    }

    /** Space mode: a space other than 整屋 lists pictures from the search (type img); a tap opens the picture pager on that picture. */
    @Test
    public void spaceListsPicturesAndOpensPictureDetail() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilRows(main, 10);
        pickMenu(main, R.id.home_menu_space, "客廳");
        runUntilReceived(main, "/index/search");
        RecyclerView list = runUntilRows(main, 1);
        // Choosing a space turns the request into a picture search, with 客廳 sent as space 1.
        Map<String, String> sent = last(server.received("/index/search"));
        assertEquals("img", sent.get("type"));
        assertEquals("1", sent.get("space"));
        assertEquals("客廳", ((TextView) main.findViewById(R.id.menu_space_text)).getText().toString());

        // Position 2 is the third picture, whose id 1030 the pager's first statistic is checked
        // against.
        list.getLayoutManager().findViewByPosition(2).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailSpaceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("home", detail.getStringExtra("type"));

        Activity pictures = launch(DetailSpaceActivity.class, detail);
        runUntilReceived(pictures, "/works/picViewStat");
        assertEquals("1030", server.received("/works/picViewStat").get(0).get("img_id"));   // the third newest 客廳 picture
        // 3/7 is position 2 counted from one over the seven pictures listed for that space.
        assertEquals("3/7", ((TextView) pictures.findViewById(R.id.browse_title)).getText().toString());
        ViewPager pager = pictures.findViewById(R.id.browse_detail_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(list.getAdapter().getItemCount() - 1, pager.getAdapter().getCount());   // each picture once (list less its footer)
    }

    /** A sort and the filter drawer (house mode: 坪數/預算/屋況 only) reload the works with those parameters. */
    @Test
    public void sortAndFilterDrawerAreSent() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilRows(main, 10);
        pickMenu(main, R.id.home_menu_sort, "熱門");
        // The 熱門 entry is sent as sorts=hot.
        runUntil(main, () -> "hot".equals(last(server.received("/works/index")).get("sorts")));

        main.findViewById(R.id.home_menu_screening).performClick();
        // Drawing on each step lets the drawer finish sliding open before isDrawerOpen is checked.
        step(main, 10);
        DrawerLayout drawer = main.findViewById(R.id.id_drawerlayout);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.menu_right)));
        View menu = main.findViewById(R.id.screening_recycler);
        assertNotNull(shown(menu, "坪數"));
        // 畫面顏色 must not be offered in house mode.
        assertNull(shown(menu, "畫面顏色"));
        shown(menu, "20-40坪").performClick();
        main.findViewById(R.id.screening_sure).performClick();
        // The 20-40坪 option is sent as size 2, and the same request keeps the earlier sort.
        runUntil(main, () -> "2".equals(last(server.received("/works/index")).get("size")));
        assertEquals("hot", last(server.received("/works/index")).get("sorts"));
        step(main, 5);
        // Once confirmed, the chosen filter also shows as a tag in the list's own filter bar.
        assertNotNull(shown(main.findViewById(R.id.screen_recycler), "20-40坪"));

        main.findViewById(R.id.home_menu_screening).performClick();   // the drawer edits a copy: reset clears it,
        step(main, 5);
        main.findViewById(R.id.screening_reset).performClick();
        step(main, 5);
        // After reset the option is expected back in colour 0xFF333333.
        assertEquals(0xFF333333, shown(main.findViewById(R.id.screening_recycler), "20-40坪").getCurrentTextColor());
        assertNotNull(shown(main.findViewById(R.id.screen_recycler), "20-40坪"));   // the list keeps its filter
        main.findViewById(R.id.screening_sure).performClick();                       // until confirmed
        // Confirming the cleared drawer drops the size parameter from the next works request.
        runUntil(main, () -> !last(server.received("/works/index")).containsKey("size"));
    }

    /** Load-more takes the unviewed works (is_browse 0) page by page, then the viewed ones (is_browse 1), then ends. */
    @Test
    public void pagingGoesThroughUnviewedThenViewedAndEnds() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        RecyclerView list = runUntilRows(main, 10);
        // Scrolling to the footer at position 10 asks for page 2 of the unviewed works. That page
        // adds a single row, so the list then has 11.
        list.scrollToPosition(10);
        list = runUntilRows(main, 11);
        // Scrolling to the new footer, with the unviewed works used up, asks for page 1 of the
        // viewed works.
        list.scrollToPosition(11);
        runUntil(main, () -> server.received("/works/index").size() >= 3);
        // Extra steps give any further request time to be sent. A count of exactly three therefore
        // shows that paging stopped, and the end marker is visible.
        step(main, 10);
        List<Map<String, String>> sent = server.received("/works/index");
        assertEquals("2/0", sent.get(1).get("page") + "/" + sent.get(1).get("is_browse"));
        assertEquals("1/1", sent.get(2).get("page") + "/" + sent.get(2).get("is_browse"));
        assertEquals(3, sent.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_load_end).getVisibility());
    }

    /** Filters that match nothing show the empty state. */
    @Test
    public void emptyResultShowsEmptyState() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilRows(main, 10);
        main.findViewById(R.id.home_menu_style).performClick();
        step(main, 5);
        main.findViewById(R.id.menu_view_mask).performClick();   // closed by the mask, the menu opens again on one tap
        pickMenu(main, R.id.home_menu_style, "古典風");   // works 105, 110: 20-40坪 and 20坪以下
        // 古典風 is sent as style 5.
        runUntil(main, () -> "5".equals(last(server.received("/works/index")).get("style")));
        main.findViewById(R.id.home_menu_screening).performClick();
        step(main, 10);
        // Those works are only in the smaller sizes, so adding 40坪以上 leaves nothing to list.
        shown(main.findViewById(R.id.screening_recycler), "40坪以上").performClick();
        main.findViewById(R.id.screening_sure).performClick();
        // The empty text is searched from the drawer layout, the screen's root, so it is found
        // wherever the tab shows it.
        runUntil(main, () -> shown(main.findViewById(R.id.id_drawerlayout), "暫無數據") != null);
    }

    /** A push's "select" extra opens the main screen on that page, with its bottom item checked. */
    @Test
    public void selectExtraOpensItsPage() throws Exception {
        // select 2 is the third page, the one the company item stands for.
        MainTabNewActivity main = launch(MainTabNewActivity.class, new Intent(app, MainTabNewActivity.class).putExtra("select", 2));
        step(main, 5);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertEquals(R.id.bottom_menu_company, ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).getSelectedItemId());
    }

    /** The main screen: the bottom navigation switches the three pages, the user drawer opens, back twice exits. */
    @Test
    public void mainScreenTabsDrawerAndBackTwice() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        step(main, 10);
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        // The bottom items map to pages 0 to 2: article to 1 and company to 2.
        assertEquals(3, pager.getAdapter().getCount());
        bar.findViewById(R.id.bottom_menu_company).performClick();
        step(main, 5);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.bottom_menu_company, bar.getSelectedItemId());
        bar.findViewById(R.id.bottom_menu_article).performClick();
        step(main, 5);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.bottom_menu_article, bar.getSelectedItemId());

        main.findViewById(R.id.id_user).performClick();
        step(main, 10);
        DrawerLayout drawer = main.findViewById(R.id.id_drawerlayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The same ACTION_DOWN event is reused. The first press, with its release, only closes the
        // open drawer, so no toast is shown yet.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step(main, 10);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The next press, with the drawer closed, shows the press-again toast instead of exiting.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The press after that calls System.exit. This manager records the status and throws
        // instead of exiting, so the test JVM keeps running. checkPermission allows everything
        // else, including putting the old manager back in the finally block.
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.dispatchKeyEvent(back);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // -1 would mean exit was never called; the screen is expected to exit with status 0.
        assertEquals(0, exit[0]);
    }

    // ---- helpers

    private RecyclerView runUntilRows(Activity main, int rows) throws InterruptedException {
        // Before the first load the adapter may not be set, hence the null check in the condition.
        RecyclerView list = main.findViewById(R.id.home_recycler);
        runUntil(main, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > rows);  // rows + footer
        return list;
    }

    private void pickMenu(Activity main, int button, String entry) throws InterruptedException {
        // The click opens the drop-down. Only the menu's laid-out children are searched, so an
        // entry that is not on screen ends in the AssertionError.
        main.findViewById(button).performClick();
        step(main, 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_view).getVisibility());
        RecyclerView menu = main.findViewById(R.id.menu_recycler);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shown(menu.getChildAt(i), entry) != null) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Runs the app and draws its window each time, as the screen would (drawer slides advance on draw). */
    private void step(Activity main, int times) throws InterruptedException {
        View window = main.getWindow().getDecorView();
        // The bitmap is at least one pixel each way, because a window not yet laid out reports
        // zero size and createBitmap refuses zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < times; i++) {
            com.lanvavio.android.design591.Host.step(main);
            window.draw(canvas);
        }
    }

    private static Map<String, String> last(List<Map<String, String>> received) {
        // Expects at least one received request; an empty list makes get(-1) throw.
        return received.get(received.size() - 1);
    }

    /** The shown TextView with this text under root, or null. */
    static TextView shown(View root, String text) {
        // A view that is not visible hides its whole subtree, so text inside a gone layout never
        // counts.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        // Children are searched depth-first in order, and the first match is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
