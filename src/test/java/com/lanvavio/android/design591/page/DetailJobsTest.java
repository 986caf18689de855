/*
 * Drives the picture detail screens through the test server: the work pager, with its per-picture
 * view statistics and more-info screen, the picture pagers opened from the gallery, search and
 * album lists, and saving or removing a picture in an album. listTapped puts a page that
 * searchPage fetched over HTTP into the shared HomeDataUtils map, so each picture pager starts
 * where a list screen would have left it. The album tests need a logged-in user. They read the
 * server's stored albums under the store's lock. nameAlbum drives the create-album dialog that a
 * save tap raises when the user has no album.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.google.gson.internal.bind.GsonUtils;
import com.lanvavio.android.design591.comm.AlBumUtils;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.entry.HomeData;
import com.lanvavio.android.design591.entry.HomeDataUtils;
import com.lanvavio.android.design591.entry.ImageDetailBean;
import com.lanvavio.android.design591.entry.SearchImaBean;
import com.lanvavio.android.design591.entry.SerMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Work detail, picture detail, saving a picture to an album. */
public class DetailJobsTest extends JobTest {

    /**
     * Reads the text of the TextView with this id. The cast throws ClassCastException if the id
     * names another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void workDetailPagesRecordsAndOpensMore() throws Exception {
        // The pager checks below expect work 101 to hold four pictures; the id travels as a string
        // extra.
        Intent intent = new Intent(app, DetailWorkActivity.class).putExtra("work_id", "101");
        DetailWorkActivity work = launch(DetailWorkActivity.class, intent);
        // The pager and title assertions below are made only once the first picture's view
        // statistic has been sent.
        runUntilReceived(work, "/works/picViewStat");
        ViewPager pager = work.findViewById(R.id.browse_detail_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The title ends with a one-based position over the count: the first of four pictures
        // gives 1/4, and item 1 below gives 2/4.
        assertTrue(text(work, R.id.browse_title).endsWith(" 1/4"));
        assertEquals(View.VISIBLE, work.findViewById(R.id.browse_consulting).getVisibility());

        pager.setCurrentItem(1);
        assertTrue(text(work, R.id.browse_title).endsWith(" 2/4"));
        // Each picture shown sends its own view statistic. After the move the received list holds
        // two entries, and the second names picture 1002, the pager's item 1.
        runUntil(work, () -> server.received("/works/picViewStat").size() == 2);
        Map<String, String> second = server.received("/works/picViewStat").get(1);
        assertEquals("101", second.get("work_id"));
        assertEquals("1002", second.get("img_id"));

        // Clearing the received requests makes runUntilReceived wait for the more screen's own
        // /works/detail call instead of matching an earlier request.
        server.clearReceived();
        work.findViewById(R.id.browse_more_layout).performClick();
        // The click starts the more screen, and the step is expected to bring it to the front,
        // which the next assertion checks.
        Activity more = Host.step(work);
        assertTrue(more instanceof DetailMoreActivity);
        // runUntilReceived hands back an activity, so more is reassigned and the assertions go on
        // against the screen it returns.
        more = runUntilReceived(more, "/works/detail");
        assertEquals("大安區溫馨三房", text(more, R.id.detail_more_work_title));
        assertEquals("森林設計", text(more, R.id.detail_more_company_name));
        assertEquals(4, ((RecyclerView) more.findViewById(R.id.detail_more_image_recycler)).getAdapter().getItemCount());
        // Only the started intent is checked: tapping the company name asks for companyId 1.
        more.findViewById(R.id.detail_more_company_name).performClick();
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("companyId"));
        more.findViewById(R.id.detail_comments_view).performClick();
        Activity comments = Host.step(more);
        assertTrue(comments instanceof CommentsActivity);
        // The comments screen gets the current picture's id, 1002, because the work pager was left
        // on its second picture.
        assertEquals("1002", comments.getIntent().getStringExtra("commentId"));
    }

    /** A page of the picture search, as the lists (gallery, search, history) hold it after loading page 1. */
    private ArrayList<ImageDetailBean> searchPage(String keyword) throws Exception {
        // Builds the same query the list screens send for page 1 of picture results, ten per page.
        // The keyword is added only when one is given, so null asks for the unfiltered gallery
        // list.
        HttpUrl.Builder url = HttpUrl.parse(server.url() + "/api/app/v1/index/search").newBuilder()
                .addQueryParameter("type", "img").addQueryParameter("pagesize", "10").addQueryParameter("page", "1");
        if (keyword != null) url.addQueryParameter("keyword", keyword);
        // The call runs synchronously on the test thread and try-with-resources closes the
        // response; only data.list of the parsed SearchImaBean is returned.
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return GsonUtils.buildGson().fromJson(answer.body().string(), SearchImaBean.class).data.list;
        }
    }

    /** Puts the tapped list where the list screens put it before opening a picture detail. */
    private static void listTapped(String type, int position, ArrayList<ImageDetailBean> list) {
        // HomeDataUtils keeps one entry per list type, so a later call with the same type replaces
        // the earlier one. cur is the zero-based tapped position: 1 gives a title of 2/10 in the
        // gallery test.
        HomeData data = new HomeData();
        data.type = type;
        data.cur = position;
        data.page = 2;   // the lists keep the next page to request
        data.searchData = list;
        HomeDataUtils.getInstance().hashMap.put(type, data);
    }

    @Test
    public void galleryPictureDetailLoadsMoreAndReturnsThePosition() throws Exception {
        // The main screen is launched first so that it sits behind the picture pager. It can then
        // be stepped after the pager finishes, to see whether the extra page reached its list.
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilReceived(main, "/works/index");
        listTapped("home", 1, searchPage(null));
        // The map repeats the list's page-1 parameters so the pager can ask for more pictures with
        // the same filters. The load-more request below still asks for page 2, the page listTapped
        // stored, not the page in this map.
        SerMap serMap = new SerMap();
        serMap.hashMap = new HashMap<>();
        serMap.hashMap.put("type", "img");
        serMap.hashMap.put("pagesize", "10");
        serMap.hashMap.put("page", "1");
        Intent tap = new Intent(app, DetailSpaceActivity.class).putExtra("type", "home").putExtra("serMap", serMap);
        DetailSpaceActivity space = launch(DetailSpaceActivity.class, tap);
        // The pager is made to report that it is not the task root, as when it is opened over the
        // main screen.
        shadowOf(space).setIsTaskRoot(false);
        runUntilReceived(space, "/works/picViewStat");
        // Position 1 of a ten-picture page shows as 2/10.
        assertEquals("2/10", text(space, R.id.browse_title));
        // The expected work id comes from a second fetch of page 1, so this relies on the server
        // answering the same page the same way twice.
        assertEquals(server.received("/works/picViewStat").get(0).get("work_id"), String.valueOf(searchPage(null).get(1).work_id));

        ViewPager pager = space.findViewById(R.id.browse_detail_viewpager);
        int shown = pager.getAdapter().getCount();
        server.clearReceived();
        // Moving to the last picture shown makes the pager request the next page.
        pager.setCurrentItem(shown - 1);
        runUntilReceived(space, "/index/search");
        assertEquals("2", server.received("/index/search").get(0).get("page"));
        assertTrue(pager.getAdapter().getCount() > shown);

        space.findViewById(R.id.browse_back).performClick();
        assertTrue(space.isFinishing());
        Host.step(main);
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Going back hands the grown list to the main screen: two pages of ten plus the load-more
        // footer make 21 adapter items.
        assertEquals(20, list.getAdapter().getItemCount() - 1);   // the list now holds both pages (+ footer)
    }

    @Test
    public void searchAndAlbumPictureDetailsContinueTheirLists() throws Exception {
        ArrayList<ImageDetailBean> found = searchPage("北歐");
        // Position 8 of the first search page. The title below expects 11 results in all for this
        // keyword.
        listTapped("search", 8, found);
        SearchPicDetailActivity search = launch(SearchPicDetailActivity.class, new Intent(app, SearchPicDetailActivity.class).putExtra("keyWord", "北歐"));
        runUntilReceived(search, "/index/search");
        // Index 1, because the first received search is searchPage's own fetch above. The screen's
        // first request asks for page 2 with the same keyword.
        Map<String, String> more = server.received("/index/search").get(1);
        assertEquals("北歐|2", more.get("keyword") + "|" + more.get("page"));
        // 9/11 is position 8 counted from one over 11 results. The count reaches 11 only after the
        // page-2 results are appended, hence the wait.
        runUntil(search, () -> "9/11".equals(text(search, R.id.browse_title)));
        assertEquals(String.valueOf(found.get(8).img_id), server.received("/works/picViewStat").get(0).get("img_id"));

        // The album list reuses the same ten pictures, and position 2 shows as 3/10. Clearing the
        // received requests makes get(0) below the album pager's first statistic.
        listTapped("album", 2, found);
        server.clearReceived();
        DetailPicActivity album = launch(DetailPicActivity.class, new Intent(app, DetailPicActivity.class).putExtra("type", "album"));
        runUntilReceived(album, "/works/picViewStat");
        assertEquals("3/10", text(album, R.id.browse_title));
        assertEquals(String.valueOf(found.get(2).img_id), server.received("/works/picViewStat").get(0).get("img_id"));
    }

    private DetailWorkActivity openWork() throws Exception {
        // Returns only after the first view statistic has been sent, so the work's pictures are in
        // the pager.
        DetailWorkActivity work = launch(DetailWorkActivity.class, new Intent(app, DetailWorkActivity.class).putExtra("work_id", "101"));
        runUntilReceived(work, "/works/picViewStat");
        return work;
    }

    private void nameAlbum(DetailWorkActivity work, String name) throws Exception {
        // With no album yet, tapping save opens the create-album dialog. runUntil returns the
        // front activity, which is cast back to the work screen.
        work.findViewById(R.id.browse_collection_oparetion).performClick();
        work = (DetailWorkActivity) runUntil(work, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        // The positive button submits the name. The step after it lets the screen react, with a
        // toast for a refused name or an addAlbum request for an accepted one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.step(work);
    }

    private List<Integer> albumPictures(int album) {
        // The store is read under its own lock and the picture ids are copied, so the caller keeps
        // a snapshot that later requests cannot change. The albums read are those of the user
        // logged in as 0912345678.
        synchronized (server.store()) {
            return new ArrayList<>(server.store().state("0912345678").albums.get(album).imgs);
        }
    }

    @Test
    public void savePictureToAlbumAndRemoveIt() throws Exception {
        // The test starts logged out, so the first save tap opens the login chooser instead of
        // saving.
        UserInfo.getInstance().clearUser(app);
        DetailWorkActivity work = openWork();
        work.findViewById(R.id.browse_collection_oparetion).performClick();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After login the same tap raises the create-album dialog. Creating the album also saves
        // the current picture, 1001, into it.
        loginAs("0912345678");
        nameAlbum(work, "客廳靈感");
        runUntilReceived(work, "/usercenter/addAlbum");
        assertEquals("已收藏", text(work, R.id.browse_collection_oparetion));
        assertEquals(Arrays.asList(1001), albumPictures(0));

        // A second tap on a saved picture removes it from the album, and the button returns to the
        // unsaved label.
        work.findViewById(R.id.browse_collection_oparetion).performClick();
        runUntilReceived(work, "/usercenter/operateAlbumImg");
        assertEquals("+ Save", text(work, R.id.browse_collection_oparetion));
        assertEquals(Arrays.asList(), albumPictures(0));

        // Waits until the cached album list holds the one new album. The next save then goes
        // straight into it without a dialog.
        runUntil(work, () -> AlBumUtils.getInstance().album.data.list.size() == 1);
        ((ViewPager) work.findViewById(R.id.browse_detail_viewpager)).setCurrentItem(1);
        work.findViewById(R.id.browse_collection_oparetion).performClick();   // one album: saved into it directly
        runUntilReceived(work, "/usercenter/saveToAlbum");
        assertEquals("已收藏", text(work, R.id.browse_collection_oparetion));
        assertEquals(Arrays.asList(1002), albumPictures(0));
    }

    @Test
    public void albumNameEmptyOrTooLongIsRefused() throws Exception {
        loginAs("0912345678");
        DetailWorkActivity work = openWork();
        runUntilReceived(work, "/usercenter/getSimpleAlbum");
        // A name of spaces only is refused like an empty one, so the name is trimmed before the
        // empty check.
        nameAlbum(work, "  ");
        assertEquals("內容不能為空", ShadowToast.getTextOfLatestToast());
        // new char[41] is filled with '\0' and each one is replaced, giving 41 characters, one
        // over the limit.
        nameAlbum(work, new String(new char[41]).replace('\0', '家'));
        assertEquals("名字不能超過40個字", ShadowToast.getTextOfLatestToast());
        // A few steps give any refused name time to send a request, so the empty received list
        // below shows that none was sent.
        for (int i = 0; i < 5; i++) Host.step(work);
        assertTrue(server.received("/usercenter/addAlbum").isEmpty());

        // Exactly 40 characters is accepted, so the limit includes 40. The new album then holds
        // the current picture, 1001.
        nameAlbum(work, new String(new char[40]).replace('\0', '家'));
        runUntilReceived(work, "/usercenter/addAlbum");
        assertEquals(Arrays.asList(1001), albumPictures(0));
    }

    @Test
    public void saveBeforeTheAlbumsArriveWaitsForThem() throws Exception {
        // With no cached albums, the save tap comes before any album list is known. The test
        // expects the screen to end up offering to create an album, as the dialog title checks.
        AlBumUtils.getInstance().album = null;   // as in a new process: nothing loaded yet
        loginAs("0912345678");
        listTapped("home", 0, searchPage(null));
        DetailSpaceActivity space = launch(DetailSpaceActivity.class, new Intent(app, DetailSpaceActivity.class).putExtra("type", "home"));
        space.findViewById(R.id.browse_collection_oparetion).performClick();
        runUntil(space, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("創建創意集", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
