/*
 * Exercises the actions on a work's detail screen and the screens reached from it: download and
 * the screenshot prompt, sharing, consulting or calling the company, the more screen, and the
 * consulting form's checks. Most tests open work 101 through openWork, then click buttons and
 * follow each started activity with Host.step or runUntilShown. Results are checked in three
 * places. The first is the UI and its toasts. The second is system state: the clipboard, the media
 * store and the started intents. The third is the requests and store of the test server, read
 * through server.received and lastReceived.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UserInfo;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Download and the screenshot prompt, share, consulting or calling a company. */
public class DetailActionsJobsTest extends JobTest {

    /**
     * Looks the id up on the whole activity window, not on one row.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns only after the screen has sent /works/picViewStat, so every test that calls it
     * starts from a screen that has reached that point.
     */
    private DetailWorkActivity openWork() throws Exception {
        DetailWorkActivity work = launch(DetailWorkActivity.class, new Intent(app, DetailWorkActivity.class).putExtra("work_id", "101"));
        runUntilReceived(work, "/works/picViewStat");
        return work;
    }

    /**
     * Gives the most recent request to a path. It throws IndexOutOfBoundsException when none
     * arrived, because it indexes size minus one.
     */
    private Map<String, String> lastReceived(String path) {
        List<Map<String, String>> all = server.received(path);
        return all.get(all.size() - 1);
    }

    /** The media store as the screenshot detector finds it just after a screenshot. */
    private static class ScreenshotMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Writes are ignored; insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Every query answers with one row holding a display name, a path under Screenshots and an
         * added time of now in seconds. The three values fill the first three projection columns
         * in order. MatrixCursor rejects the row with IllegalArgumentException if the projection
         * has a different length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"s.png", "/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis() / 1000});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void downloadSavesThePictureAndAScreenshotPromptsToSave() throws Exception {
        // Runs as a guest with storage permission granted, which is why accepting the screenshot
        // prompt later leads to login.
        UserInfo.getInstance().clearUser(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailWorkActivity work = openWork();

        work.findViewById(R.id.browse_down).performClick();
        // Success is shown by toast, and the file lands under DCIM in a folder named after the
        // work and picture 1001, with index 0.
        runUntil(work, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "100室內設計/大安區溫馨三房 客廳_1001_0.jpg");
        assertTrue(saved.length() > 0);
        // The picture must also be registered in the media store. The first row's name matches the
        // saved file, and reading its content URI yields as many bytes as the file holds.
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID}, null, null, null)) {
            assertTrue(gallery.moveToFirst());
            assertEquals(saved.getName(), gallery.getString(0));
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(1));
            try (InputStream bytes = app.getContentResolver().openInputStream(image)) {
                long size = 0;
                while (bytes.read() != -1) size++;
                assertEquals(saved.length(), size);
            }
        }
        // The download also reports a share statistic of type down.
        assertEquals("down", server.received("/works/statisticWorkShare").get(0).get("type"));

        // The fake provider replaces the media store. The change notification on the external
        // images URI then makes the detector read the fresh screenshot row and show the prompt.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ScreenshotMediaStore());
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存圖片最好的方式是註冊帳號,Save到創意集，永久保存.", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt takes a guest to the login chooser.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity next = Host.step(work);
        assertTrue(next instanceof com.lanvavio.android.design591.page.loginselect.LoginSelectActivity);
    }

    @Test
    public void shareCopiesTheLinkAndOpensLineAndFacebook() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);   // the share statistic needs it
        DetailWorkActivity work = openWork();
        work.findViewById(R.id.browse_share).performClick();
        // The share panel opens inside the same activity, and three steps run before its list's
        // children are read.
        assertEquals(View.VISIBLE, work.findViewById(R.id.detail_share_layout).getVisibility());
        for (int i = 0; i < 3; i++) Host.step(work);
        RecyclerView items = work.findViewById(R.id.detail_share_recycler);

        // Item 0 copies the work link tagged from=android to the clipboard.
        items.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/works/101?from=android"));

        // Item 1 opens a line.me URL whose end is the encoded picture URL.
        items.getChildAt(1).performClick();
        Intent line = shadowOf(app).getNextStartedActivity();
        assertEquals("line.me", line.getData().getHost());
        assertTrue(line.getDataString().endsWith(Uri.encode(server.url() + "/img/e57373/pic-1001.png")));

        // Item 2 starts the Facebook SDK activity.
        items.getChildAt(2).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The first two recorded share statistics are line then fb, the second one carrying
        // picture 1001. The latest decision-browse record holds share, work 101 and picture 1001.
        runUntil(work, () -> server.received("/works/statisticWorkShare").size() == 2);
        assertEquals("line", server.received("/works/statisticWorkShare").get(0).get("type"));
        assertEquals("fb", server.received("/works/statisticWorkShare").get(1).get("type"));
        assertEquals("1001", server.received("/works/statisticWorkShare").get(1).get("img_id"));
        assertEquals("share|101|1001", String.join("|", lastReceived("/works/recordDecisionBrowse").get("type"),
                lastReceived("/works/recordDecisionBrowse").get("work_id"), lastReceived("/works/recordDecisionBrowse").get("img_id")));

        // An article page opened by URL shares to Facebook the same way and reports type fb to the
        // article statistic.
        WebNewActivity article = launch(WebNewActivity.class, new Intent(app, WebNewActivity.class).putExtra("jump_url", server.url() + "/article/3"));
        runUntilReceived(article, "/article/isCollect");
        article.findViewById(R.id.web_share_facebook).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        runUntilReceived(article, "/article/statisticArticle");
        assertEquals("fb", lastReceived("/article/statisticArticle").get("type"));
    }

    /**
     * Waits for /company/area before using the city picker. It picks the first row of the picker
     * list and ticks the consent box, leaving the send click to the caller.
     */
    private void fillConsulting(ConsultingActivity form, String name, String contact) throws Exception {
        runUntilReceived(form, "/company/area");
        ((TextView) form.findViewById(R.id.consulting_edit_nickname)).setText(name);
        ((TextView) form.findViewById(R.id.consulting_edit_contact)).setText(contact);
        ((TextView) form.findViewById(R.id.consulting_edit_content)).setText("想詢問客廳設計");
        form.findViewById(R.id.consulting_edit_city).performClick();
        // Three steps run between opening the picker and clicking its first row.
        for (int i = 0; i < 3; i++) Host.step(form);
        ((RecyclerView) form.findViewById(R.id.consulting_screen)).getChildAt(0).performClick();
        ((CheckBox) form.findViewById(R.id.consulting_check)).setChecked(true);
    }

    @Test
    public void consultTheCompanyOfAWorkOrCallIt() throws Exception {
        loginAs("0912345678");
        DetailWorkActivity work = openWork();
        // The consult button reveals the call and message buttons, and call dials the company's
        // number.
        work.findViewById(R.id.browse_consulting).performClick();
        work.findViewById(R.id.recommend_phone).performClick();
        assertEquals("tel:02-2700-1001", shadowOf(app).getNextStartedActivity().getDataString());

        work.findViewById(R.id.recommend_sms).performClick();   // no earlier inquiry: the form opens
        ConsultingActivity form = runUntilShown(work, ConsultingActivity.class);
        // regs names the calling screen: work_detail here, company_index from the company page.
        assertEquals("work_detail", server.received("/company/getLatestMsg").get(0).get("regs"));
        runUntilReceived(form, "/company/index");
        assertEquals("森林室內設計有限公司", text(form, R.id.consulting_company_name));
        fillConsulting(form, "王小明", "0911222333");
        form.findViewById(R.id.consulting_send).performClick();
        // The form finishes after a successful send.
        runUntil(form, form::isFinishing);
        Map<String, String> sent = server.received("/company/sendMessageV2").get(0);
        // The request carries name, contact, company 1, work 101, picture 1001, type 2 and region
        // 1 from the first area. Type is 2 with this phone contact and 0 with an email in the form
        // test.
        assertEquals("王小明|0911222333|1|101|1001|2|1", String.join("|", sent.get("sender_name"), sent.get("sender_contact"),
                sent.get("design_id"), sent.get("work_id"), sent.get("img_id"), sent.get("type"), sent.get("region_id")));

        work.findViewById(R.id.recommend_sms).performClick();   // the last inquiry prefills the dialog; send it again
        runUntil(work, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("王小明", ((TextView) again.findViewById(R.id.dialog_consulting_nickname)).getText().toString());
        assertEquals("0911222333", ((TextView) again.findViewById(R.id.dialog_consulting_phone)).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(work, () -> server.received("/company/sendMessageV2").size() == 2);
        assertEquals("王小明", lastReceived("/company/sendMessageV2").get("sender_name"));

        work.findViewById(R.id.recommend_sms).performClick();   // clear and refill: the authorisation is cancelled
        // getLatestAlertDialog keeps returning the earlier dialog until a new one is shown, so the
        // wait compares against it.
        runUntil(work, () -> ShadowAlertDialog.getLatestAlertDialog() != again);
        // The negative button cancels the stored authorisation and opens the form. The server
        // records option cancel and sets is_auth to 0 on the second stored inquiry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntilShown(work, ConsultingActivity.class);
        assertEquals("cancel", server.received("/company/authorizationMessage").get(0).get("option"));
        synchronized (server.store()) {
            assertEquals(0, server.store().inquiries.get(1).is_auth);   // the one sent last
        }
    }

    /**
     * Calls Host.step up to 400 times, replacing current with each result until it is the wanted
     * type. It then casts, and the assert fails the test with the screen's name if the type never
     * appears.
     */
    private <T extends Activity> T runUntilShown(Activity current, Class<T> screen) throws InterruptedException {
        for (int i = 0; i < 400 && !screen.isInstance(current); i++) current = Host.step(current);
        assertTrue(screen.getSimpleName() + " did not open", screen.isInstance(current));
        return screen.cast(current);
    }

    @Test
    public void detailMoreCallsAndOpensTheForm() throws Exception {
        // The more screen takes workId and imageId. After /works/detail its call button dials the
        // company, and the form it opens receives company 1, work 101 and picture 1002.
        Intent intent = new Intent(app, DetailMoreActivity.class).putExtra("workId", "101").putExtra("imageId", "1002").putExtra("type", "workDetail");
        DetailMoreActivity more = launch(DetailMoreActivity.class, intent);
        runUntilReceived(more, "/works/detail");
        more.findViewById(R.id.detail_more_cell_phone).performClick();
        assertEquals("tel:02-2700-1001", shadowOf(app).getNextStartedActivity().getDataString());
        more.findViewById(R.id.detail_more_sms).performClick();
        ConsultingActivity form = runUntilShown(more, ConsultingActivity.class);
        assertEquals("1|101|1002", String.join("|", form.getIntent().getStringExtra("companyId"),
                form.getIntent().getStringExtra("workId"), form.getIntent().getStringExtra("imgId")));
    }

    @Test
    public void consultingFormRefusesMissingNameAndContactAndLinksTheTerms() throws Exception {
        CompanyDetailActivity company = launch(CompanyDetailActivity.class, new Intent(app, CompanyDetailActivity.class).putExtra("companyId", "1"));
        company.findViewById(R.id.company_detail_sms).performClick();
        ConsultingActivity form = runUntilShown(company, ConsultingActivity.class);
        // Opening the message from the company page reports regs company_index.
        assertEquals("company_index", server.received("/company/getLatestMsg").get(0).get("regs"));
        // An empty name is refused with a toast before anything is sent.
        fillConsulting(form, "", "0911222333");
        form.findViewById(R.id.consulting_send).performClick();
        assertEquals("請完整填寫信息", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.consulting_edit_nickname)).setText("王小明");
        ((TextView) form.findViewById(R.id.consulting_edit_contact)).setText("12345");
        // A five-digit contact is refused with the same toast.
        form.findViewById(R.id.consulting_send).performClick();
        assertEquals("請完整填寫信息", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.consulting_edit_contact)).setText("wang@example.com");
        // An email address is accepted, so only one send request reaches the server.
        form.findViewById(R.id.consulting_send).performClick();
        runUntilReceived(form, "/company/sendMessageV2");
        assertEquals(1, server.received("/company/sendMessageV2").size());   // the short contact was not sent
        // An email contact is sent with type 0.
        assertEquals("0|wang@example.com", server.received("/company/sendMessageV2").get(0).get("type") + "|"
                + server.received("/company/sendMessageV2").get(0).get("sender_contact"));

        // The terms text carries a clickable span. Clicking the first span starts an activity
        // whose url extra is the notice link.
        TextView terms = form.findViewById(R.id.consulting_text1);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(com.lanvavio.android.design591.comm.Config.noticeUrl250, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
