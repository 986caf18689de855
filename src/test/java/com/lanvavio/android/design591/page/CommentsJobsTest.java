/*
 * Drives the article comments screen under a simulated app and checks what it shows and what the
 * test server records. Each test logs in and opens the screen through open with an article id. It
 * then submits text through send and waits on the server's recorded requests before asserting,
 * because loading, liking and posting are answered asynchronously.
 */
package com.lanvavio.android.design591.page;

import static com.lanvavio.android.design591.page.ArticleJobsTest.row;
import static com.lanvavio.android.design591.page.ArticleJobsTest.shownState;
import static com.lanvavio.android.design591.page.ArticleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** The comments on an article, as the article page opens them. */
public class CommentsJobsTest extends JobTest {

    /**
     * The extras match what the article page sends: the id goes under commentId and comment_type
     * is fixed to article, so the screen loads that article's comments.
     */
    private CommentsActivity open(String articleId) {
        return launch(CommentsActivity.class, new Intent(app, CommentsActivity.class).putExtra("anim", true)
                .putExtra("commentId", articleId).putExtra("comment_type", "article"));
    }

    /**
     * Submits the way a user does, by setting the text and firing the keyboard send action.
     * Whether this posts a reply or a top-level comment depends on the screen's state, as the
     * comments test shows.
     */
    private static void send(CommentsActivity screen, String content) {
        EditText edit = screen.findViewById(R.id.comments_edit);
        edit.setText(content);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void comments() throws Exception {
        loginAs("0912345678");
        CommentsActivity screen = open("2");
        RecyclerView list = screen.findViewById(R.id.comments_recycler);
        // The first page fills 11 adapter rows, while the title reports the server's total of 12
        // comments.
        runUntil(screen, () -> list.getAdapter().getItemCount() == 11);
        assertEquals("12評論", ((Toolbar) screen.findViewById(R.id.id_toolbar)).getTitle().toString());
        // Binding row 10, the last one, makes the list request the next page, so the second
        // /comment/list request must carry page 2.
        row(screen, list, 10);
        runUntil(screen, () -> list.getAdapter().getItemCount() == 13);
        Map<String, String> second = server.received("/comment/list").get(1);
        assertEquals("2", second.get("page"));

        View first = row(screen, list, 0);
        // The first tap likes the top comment, raising its count to 1 and sending action confirm.
        // The second tap sends cancel, so the like toggles.
        first.findViewById(R.id.comments_item_praise_image).performClick();
        runUntilReceived(screen, "/comment/like");
        assertEquals("1", text(row(screen, list, 0), R.id.comments_item_praise));
        assertEquals("confirm", server.received("/comment/like").get(0).get("action"));
        row(screen, list, 0).findViewById(R.id.comments_item_praise_image).performClick();
        runUntil(screen, () -> server.received("/comment/like").size() == 2);
        assertEquals("cancel", server.received("/comment/like").get(1).get("action"));

        // Tapping the reply icon of the first comment puts the edit box into reply mode, shown by
        // a hint that names that comment's author.
        row(screen, list, 0).findViewById(R.id.comments_item_comment_image).performClick();
        assertEquals("回覆 陳美麗", ((EditText) screen.findViewById(R.id.comments_edit)).getHint().toString());
        send(screen, "謝謝分享");
        runUntilReceived(screen, "/comment/reply");
        assertEquals("已送出", ShadowToast.getTextOfLatestToast());
        // The first send after the reply tap went to /comment/reply. This next one goes to
        // /comment/comment, so reply mode covers a single message.
        send(screen, "寫得很清楚");
        runUntilReceived(screen, "/comment/comment");
        // Read while holding the store's monitor. The last two stored entries are the reply, with
        // a nonzero parent_id, and the top-level comment, with parent_id 0, both on article 2.
        synchronized (server.store()) {
            int n = server.store().comments.size();
            Store.Comment reply = server.store().comments.get(n - 2), comment = server.store().comments.get(n - 1);
            assertTrue(reply.parent_id > 0 && reply.content.equals("謝謝分享") && reply.id_value == 2);
            assertTrue(comment.parent_id == 0 && comment.content.equals("寫得很清楚") && comment.id_value == 2);
        }
        // 13 rows plus the two new messages gives 15, so both posts were added to the visible
        // list.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListThenFirstCommentEmptyRefusedGuestSentToLogin() throws Exception {
        loginAs("0912345678");
        // Article 4 has no comments, so after the list request the content view is gone and the
        // empty state message is shown in its parent.
        CommentsActivity screen = open("4");
        runUntilReceived(screen, "/comment/list");
        View content = screen.findViewById(R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("還沒有評論", shownState((ViewGroup) content.getParent()));
        send(screen, "   ");
        assertEquals("內容為空", ShadowToast.getTextOfLatestToast());
        send(screen, "第一則留言");
        runUntilReceived(screen, "/comment/comment");
        // The first accepted comment makes the list visible and becomes row 0.
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("第一則留言", text(row(screen, (RecyclerView) screen.findViewById(R.id.comments_recycler), 0),
                R.id.comments_item_reply_content));

        // With the user cleared, a send starts the login chooser instead of posting, and the
        // server still holds a single /comment/comment request.
        UserInfo.getInstance().clearUser(app);
        send(screen, "好文");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, server.received("/comment/comment").size());
    }
}
