/*
 * Walks the signed-in user's own pages under Robolectric: albums and their pictures, browsing
 * history, messages and push topic pages. Each test taps views, waits for the request it expects,
 * then checks the server's recorded parameters and the per-user state in its store. The helpers at
 * the end seed albums, answer input dialogs and find list rows by a label's text. Row lookups see
 * only children the lists have laid out, so the tests wait with runUntil before asserting.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.PushUtils;
import com.lanvavio.android.design591.entry.PushBean;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Albums, history, messages, push topics. */
public class UserPagesJobsTest extends JobTest {

    /**
     * Runs before every test, so each one starts signed in as this number. The same string keys
     * the user's state in the server store.
     */
    @Before
    public void loggedIn() {
        loginAs("0912345678");
    }

    @Test
    public void albums() throws Exception {
        // Seeds album 501 with two pictures, so its row's label is expected to show "2".
        addAlbum(501, "我的收藏", 1001, 1002);
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilReceived(main, "/usercenter/index");
        // Waits for /usercenter/index before looking for the menu row, because row throws as soon
        // as the label is missing.
        row(main, R.id.header_nav_recycler, R.id.setting_item_name, "創意集").performClick();
        Activity albums = Host.step(main);
        runUntil(albums, () -> rowOrNull(albums, R.id.album_recycler, R.id.album_item_title, "我的收藏") != null);
        assertEquals("2", text(row(albums, R.id.album_recycler, R.id.album_item_title, "我的收藏"), R.id.album_item_lable));

        ((ViewGroup) albums.findViewById(R.id.album_recycler)).getChildAt(0).performClick();
        // The list's first child opens an input dialog, and the name typed there should come back
        // as a new row.
        answerDialog(albums, "客廳靈感");
        runUntil(albums, () -> rowOrNull(albums, R.id.album_recycler, R.id.album_item_title, "客廳靈感") != null);

        // id_other switches the album list into selection, and the step lets the selection bar
        // appear before its move option is pressed.
        albums.findViewById(R.id.id_other).performClick();
        row(albums, R.id.album_recycler, R.id.album_item_title, "客廳靈感").findViewById(R.id.album_item_select).performClick();
        Host.step(albums);
        albums.findViewById(R.id.album_option_move).performClick();
        // The store holds only one album after 臥室 is deleted below, which shows that this dialog
        // renamed 客廳靈感 rather than adding a third album.
        answerDialog(albums, "臥室");
        runUntil(albums, () -> rowOrNull(albums, R.id.album_recycler, R.id.album_item_title, "臥室") != null);

        row(albums, R.id.album_recycler, R.id.album_item_title, "臥室").findViewById(R.id.album_item_select).performClick();
        Host.step(albums);
        albums.findViewById(R.id.album_option_delete).performClick();
        // Waits for the delete request first, then for the list to drop the row.
        runUntilReceived(albums, "/usercenter/operateAlbum");
        runUntil(albums, () -> rowOrNull(albums, R.id.album_recycler, R.id.album_item_title, "臥室") == null);
        synchronized (server.store()) {
            assertEquals(1, server.store().state("0912345678").albums.size());
        }

        // Outside selection, tapping an album opens its picture list.
        row(albums, R.id.album_recycler, R.id.album_item_title, "我的收藏").performClick();
        Activity album = Host.step(albums);
        assertTrue(album instanceof AlbumListActivity);
    }

    @Test
    public void albumNameRefusals() throws Exception {
        MeAlbumActivity albums = launch(MeAlbumActivity.class);
        runUntilReceived(albums, "/usercenter/getAlbum");
        ((ViewGroup) albums.findViewById(R.id.album_recycler)).getChildAt(0).performClick();
        // A name of only spaces is refused as empty, so blank input is treated like no input.
        answerDialog(albums, "  ");
        assertEquals("內容不能為空", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) albums.findViewById(R.id.album_recycler)).getChildAt(0).performClick();
        // 41 characters are refused, so 40 is the longest name allowed. Neither refusal may send
        // /usercenter/addAlbum.
        answerDialog(albums, String.join("", Collections.nCopies(41, "家")));
        assertEquals("名字不能超過40個字", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/usercenter/addAlbum").isEmpty());
    }

    @Test
    public void albumPictures() throws Exception {
        // Album 502 starts empty and is the only other album, so it is the move target offered
        // below.
        addAlbum(501, "我的收藏", 1001, 1002, 1003);
        addAlbum(502, "臥室");
        Activity album = launch(AlbumListActivity.class, new Intent(app, AlbumListActivity.class)
                .putExtra("album_id", "501").putExtra("title", "我的收藏"));
        // Three pictures must be laid out before the first one is tapped.
        runUntil(album, () -> countRows(album) == 3);
        pictures(album).getChildAt(0).performClick();
        assertTrue(Host.step(album) instanceof DetailPicActivity);

        album.findViewById(R.id.id_other).performClick();
        Host.step(album);
        View select = pictures(album).getChildAt(0).findViewById(R.id.album_list_item_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        album.findViewById(R.id.album_option_move).performClick();
        // The target list is taken from the newest dialog, and the step that follows lets its rows
        // be laid out before they are read.
        ViewGroup targets = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.album_move_recycler);
        Host.step(album);
        assertEquals("臥室", text(targets.getChildAt(0), R.id.album_move_item_text));
        // Traced through the store checks below: album 501 starts as 1001, 1002, 1003. The first
        // row moved here is 1003 and the first row deleted next is 1002, which leaves 501 with
        // 1001 and 502 with 1003. So the list shows imgs from last to first.
        targets.getChildAt(0).performClick();
        runUntilReceived(album, "/usercenter/operateAlbumImg");

        pictures(album).getChildAt(0).findViewById(R.id.album_list_item_select).performClick();
        album.findViewById(R.id.album_option_delete).performClick();
        // The move was the first operateAlbumImg request, so a second one means the delete has
        // been sent.
        runUntil(album, () -> server.received("/usercenter/operateAlbumImg").size() == 2);
        Host.step(album);
        synchronized (server.store()) {
            List<Store.Album> all = server.store().state("0912345678").albums;
            assertEquals(Arrays.asList(1001), all.get(0).imgs);
            assertEquals(Arrays.asList(1003), all.get(1).imgs);
        }
        assertEquals(1, countRows(album));
        assertEquals(View.GONE, album.findViewById(R.id.album_option).getVisibility());   // nothing is selected any more
    }

    @Test
    public void history() throws Exception {
        // Opening a work and an article records browsing, and the main screen is started only once
        // both the article and the picture view records have arrived.
        launch(DetailWorkActivity.class, new Intent(app, DetailWorkActivity.class).putExtra("work_id", "101"));
        launch(WebNewActivity.class, new Intent(app, WebNewActivity.class).putExtra("jump_url", server.url() + "/article/3"));
        Activity main = runUntil(launch(MainTabNewActivity.class), () -> !server.received("/article/recordUserBrowse").isEmpty()
                && !server.received("/works/picViewStat").isEmpty());
        synchronized (server.store()) {   // more pictures than the history's page of 100
            // Pads the list to 105 entries with 1002 + size % 36. For example, index 100 gets 1002
            // + 100 % 36 = 1030, the picture the picViewStat wait below looks for.
            List<Integer> seen = server.store().state("0912345678").browsePics;
            while (seen.size() < 105) seen.add(1002 + seen.size() % 36);
        }
        runUntilReceived(main, "/usercenter/index");
        row(main, R.id.header_nav_recycler, R.id.setting_item_name, "我看過的").performClick();
        Activity history = Host.step(main);
        runUntil(history, () -> ((ViewGroup) history.findViewById(R.id.history_pic_recycler)).getChildCount() > 0);
        ((ViewGroup) history.findViewById(R.id.history_pic_recycler)).getChildAt(0).performClick();
        Activity pictures = Host.step(history);
        assertTrue(pictures instanceof DetailPicActivity);
        ViewPager pager = pictures.findViewById(R.id.browse_detail_viewpager);
        // Clears old records so the scanHistory check reads only the load that paging starts.
        server.clearReceived();
        // Item 98 lies near the end of the first 100. Reaching it must fetch page 2 (type 3,
        // pagesize 100) and grow the pager to 105.
        pager.setCurrentItem(98);
        runUntil(pictures, () -> pager.getAdapter().getCount() == 105);
        Map<String, String> more = server.received("/usercenter/scanHistory").get(0);
        assertEquals("3|2|100", more.get("type") + "|" + more.get("page") + "|" + more.get("pagesize"));
        // The title counts from 1, so item 100 shows as "101/105".
        pager.setCurrentItem(100);
        assertEquals("101/105", ((TextView) pictures.findViewById(R.id.browse_title)).getText().toString());
        runUntil(pictures, () -> server.received("/works/picViewStat").stream().anyMatch(v -> "1030".equals(v.get("img_id"))));   // history's 101st
        RecyclerView grid = history.findViewById(R.id.history_pic_recycler);
        grid.scrollToPosition(100);                                          // the grid's own load-more: page 2
        runUntil(history, () -> grid.getAdapter().getItemCount() == 106);    // 105 pictures and the footer

        history.findViewById(R.id.history_article).performClick();
        // A null text matches the first row whose title is not empty.
        runUntil(history, () -> rowOrNull(history, R.id.history_article_recycler, R.id.history_item_title, null) != null);
        View article = rowOrNull(history, R.id.history_article_recycler, R.id.history_item_title, null);
        assertEquals("北歐風的五個關鍵", text(article, R.id.history_item_title));
        article.performClick();
        assertTrue(Host.step(history) instanceof WebNewActivity);

        assertEquals(View.VISIBLE, history.findViewById(R.id.id_other).getVisibility());
        history.findViewById(R.id.id_other).performClick();
        // Pressing the dialog's negative button is what sends the delete here. Afterwards id_other
        // hides, and the request names object_type "2" for articles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntilReceived(history, "/usercenter/delBrowseHistory");
        assertEquals(View.GONE, history.findViewById(R.id.id_other).getVisibility());
        assertEquals("2", server.received("/usercenter/delBrowseHistory").get(0).get("object_type"));
        synchronized (server.store()) {
            assertTrue(server.store().state("0912345678").browseArticles.isEmpty());
        }
    }

    @Test
    public void messages() throws Exception {
        // Seeds a reply from user 2 to user 1's own comment on article 1. findFirst().get() throws
        // if the store has no such comment, so the test depends on that seed data.
        synchronized (server.store()) {
            Store.Comment reply = new Store.Comment();
            Store.Comment mine = server.store().comments.stream().filter(c -> c.user_id == 1 && c.id_value == 1).findFirst().get();
            reply.id = 900;
            reply.id_value = 1;
            reply.comment_type = "article";
            reply.user_id = 2;
            reply.to_user_id = 1;
            reply.parent_id = mine.id;
            reply.content = "謝謝你的分享";
            reply.commented_content = mine.content;
            reply.add_time = "2026-06-10 10:00:00";
            server.store().comments.add(reply);
        }
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        runUntilReceived(main, "/usercenter/index");
        row(main, R.id.header_nav_recycler, R.id.setting_item_name, "我的消息").performClick();
        Activity messages = Host.step(main);
        View notice = runUntilRow(messages, R.id.dynamic_recyclerview, R.id.dynamic_item_content, "謝謝你的分享");
        notice.performClick();
        Activity comments = Host.step(messages);
        assertTrue(comments instanceof CommentsActivity);
        // Tapping the reply notice opens the comment thread with commentId "1".
        assertEquals("1", comments.getIntent().getStringExtra("commentId"));

        messages.findViewById(R.id.message_push).performClick();
        View push = runUntilRow(messages, R.id.message_recyclerview, R.id.message_item_title, "本週精選作品：森林系木質宅");
        push.performClick();
        Activity work = Host.step(messages);
        assertTrue(work instanceof DetailWorkActivity);
        assertEquals("106", work.getIntent().getStringExtra("work_id"));
        // From here Robolectric throws if a started activity has no match in the manifest.
        shadowOf(app).checkActivities(true);
        // The article push closes the message screen and leaves main's pager on tab 1. Idling the
        // main looper runs the posted work before the checks.
        runUntilRow(messages, R.id.message_recyclerview, R.id.message_item_title, "本月熱門裝修文章").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isFinishing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());

        messages.findViewById(R.id.id_other).performClick();
        Host.step(messages);
        // The negative button confirms clearing again. The store must then list five deleted
        // pushes for this user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntilReceived(messages, "/usercenter/delPushHistory");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertEquals(5, server.store().state("0912345678").deletedPushes.size());
        }
    }

    @Test
    public void pushTopics() throws Exception {
        PushBean topic = new PushBean();
        topic.type = 700;
        topic.push_id = 3;
        // A type 700 push with push_id 3 opens the topic page, which reports itself as push_id "3"
        // of type "group".
        Activity detail = launch(PushDetailActivity.class, PushUtils.Companion.createPushIntent(app, topic, false));
        View work = runUntilRow(detail, R.id.push_detail_recycler, R.id.push_detail_item_title, "板橋採光宅");
        Map<String, String> report = server.received("/push/openGroupPushMsg").get(0);
        assertEquals(Arrays.asList("3", "group"), Arrays.asList(report.get("push_id"), report.get("type")));
        work.performClick();
        assertEquals("102", Host.step(detail).getIntent().getStringExtra("work_id"));

        PushBean like = new PushBean();
        // A type 900 push carries the work id in options.page_id, and the list's "look" button
        // opens that work, 101.
        like.type = 900;
        like.options = new PushBean.OptionsBean();
        like.options.page_id = 101;
        Activity liked = launch(PushLikeActivity.class, PushUtils.Companion.createPushIntent(app, like, false));
        runUntilReceived(liked, "/push/personTopic");
        ViewGroup list = liked.findViewById(R.id.push_like_recycler);
        runUntil(liked, () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.push_like_look).performClick();
        assertEquals("101", Host.step(liked).getIntent().getStringExtra("work_id"));
    }

    private void addAlbum(int id, String name, Integer... pictures) {
        synchronized (server.store()) {
            Store.Album album = new Store.Album();
            album.id = id;
            album.name = name;
            // The day digit is id % 10, so albums seeded with different last digits get different
            // creation times.
            album.create_time = "2026-06-0" + (id % 10) + " 10:00:00";
            album.imgs.addAll(Arrays.asList(pictures));
            server.store().state("0912345678").albums.add(album);
        }
    }

    /** Types into the open input dialog and presses its positive button. */
    private static void answerDialog(Activity screen, String text) throws Exception {
        // Stepping first lets the dialog show before it is read as the latest one. Stepping again
        // lets the screen handle the button's result.
        Host.step(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step(screen);
    }

    private static ViewGroup pictures(Activity album) {
        return album.findViewById(R.id.album_list_recycler);
    }

    /**
     * Counts only children that hold a picture image, so other children in the list add nothing.
     */
    private static int countRows(Activity album) {
        int n = 0;
        for (int i = 0; i < pictures(album).getChildCount(); i++) {
            if (pictures(album).getChildAt(i).findViewById(R.id.album_list_item_image) != null) n++;
        }
        return n;
    }

    private View runUntilRow(Activity screen, int list, int label, String text) throws Exception {
        runUntil(screen, () -> rowOrNull(screen, list, label, text) != null);
        // Looks the row up again once the wait succeeds and returns it, which saves each caller a
        // second search.
        return rowOrNull(screen, list, label, text);
    }

    private static View row(Activity screen, int list, int label, String text) {
        View row = rowOrNull(screen, list, label, text);
        // Fails the test with the text it looked for, rather than with a later
        // NullPointerException.
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** The list's row whose label shows the text (any text when null). */
    private static View rowOrNull(Activity screen, int list, int label, String text) {
        // Searches only the children the list has attached, so rows scrolled out of view are not
        // found. contentEquals compares the shown CharSequence, including styled text.
        ViewGroup rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(label);
            if (view != null && (text == null ? view.getText().length() > 0 : text.contentEquals(view.getText()))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Expects the view to exist and to be a TextView, and throws otherwise.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
