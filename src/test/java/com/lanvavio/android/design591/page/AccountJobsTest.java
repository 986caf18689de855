/*
 * Drives the account screens under Robolectric against the test server: login from the drawer,
 * refused logins, Facebook and Google sign-in results, registration with a verification code,
 * password reset, and the drawer's logged-in view. Every test starts logged out. Screens chain
 * through Host.step, which launches whatever the current screen started, while runUntil and
 * runUntilReceived wait on the looper until a screen finishes or the server has logged a request.
 * The Facebook result is built by reflection from the SDK's own classes, and the Google account
 * from JSON. Small helpers type into fields, find drawer rows by their label and recheck the
 * drawer after a resume.
 */
package com.lanvavio.android.design591.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lanvavio.android.design591.Host;
import com.lanvavio.android.design591.JobTest;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.comm.UserInfo;
import com.lanvavio.android.design591.page.login.LoginActivity;
import com.lanvavio.android.design591.page.loginselect.LoginSelectActivity;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Social login, login, register, forget password, the user drawer. */
public class AccountJobsTest extends JobTest {

    @Before
    public void loggedOut() {
        // JobTest clears only the login held in memory, so the saved login is also cleared here to
        // make each test begin logged out.
        UserInfo.getInstance().clearUser(app);
    }

    @Test
    public void loginFromTheDrawer() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        // The login header starts LoginSelectActivity, which the next step launches.
        main.findViewById(R.id.header_nav_login).performClick();
        Activity select = Host.step(main);
        select.findViewById(R.id.login_select_login).performClick();
        Activity login = Host.step(select);
        type(login, R.id.login_username, "0912345678");
        type(login, R.id.login_password, "pass1234");
        login.findViewById(R.id.login).performClick();
        // A successful login finishes its own screen, so the test waits on that rather than on a
        // fixed number of steps.
        runUntil(login, login::isFinishing);

        // The select screen has finished as well, so a login closes both screens it passed
        // through.
        assertTrue(select.isFinishing());
        assertEquals("0912345678", UserInfo.getInstance().user.data.mobile);
        // After login the app asks for the album summary; waiting for it lets that answer arrive
        // before the drawer is checked.
        runUntilReceived(login, "/usercenter/getSimpleAlbum");
        showsUserAfterResume(main, "0912345678");
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // Nine digits fail the phone format check locally, as does the empty number after it, and
        // an empty password is refused next; none of these reach the server.
        type(login, R.id.login_username, "091234567");
        type(login, R.id.login_password, "pass1234");
        login.findViewById(R.id.login).performClick();
        assertEquals("行動電話號碼格式錯誤", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("行動電話號碼格式錯誤", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "0912345678");
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("密碼不能為空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/user/login").isEmpty());

        // A well-formed number with a wrong password does reach the server, which refuses it; no
        // user is stored and the screen stays open.
        type(login, R.id.login_password, "wrong99");
        login.findViewById(R.id.login).performClick();
        runUntilReceived(login, "/user/login");
        assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.getInstance().user);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void facebookAndGoogleButtons() throws Exception {
        LoginSelectActivity select = launch(LoginSelectActivity.class);
        select.findViewById(R.id.button_facebook_login).performClick();
        // FacebookActivity is only started, never run; its result is fed in below.
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The SDK's login request code lets the callback manager route the result to the app's
        // Facebook login callback.
        shadowOf(select).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, facebookResult("fb-1001", "fb-token-1"));
        runUntil(select, select::isFinishing);
        Map<String, String> sent = server.received("/user/login").get(0);
        assertEquals(Arrays.asList("facebook", "fb-1001", "fb-token-1"),
                Arrays.asList(sent.get("login_type"), sent.get("auth_id"), sent.get("auth_token")));
        // A social login stores an empty mobile number and remembers its login type.
        assertEquals("", UserInfo.getInstance().user.data.mobile);
        assertEquals("facebook", UserInfo.getInstance().getLoginType(app));

        // The app is logged out again and the select screen relaunched so that Google sign-in runs
        // from a clean state.
        UserInfo.getInstance().clearUser(app);
        select = launch(LoginSelectActivity.class);
        select.findViewById(R.id.login_select_email).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        // The account's id and tokenId are what the app should send as auth_id and auth_token.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-2001\",\"tokenId\":\"g-token\","
                + "\"expirationTime\":\"99999999999\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        // The result arrives under request code 123 with the account in the googleSignInAccount
        // extra, as the app reads it.
        shadowOf(select).callOnActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        runUntil(select, select::isFinishing);
        // Index 1 is the second login request; index 0 was the Facebook one.
        sent = server.received("/user/login").get(1);
        assertEquals(Arrays.asList("google", "g-2001", "g-token"),
                Arrays.asList(sent.get("login_type"), sent.get("auth_id"), sent.get("auth_token")));
        assertTrue(UserInfo.getInstance().user != null);
    }

    @Test
    public void register() throws Exception {
        LoginSelectActivity select = launch(LoginSelectActivity.class);
        select.findViewById(R.id.login_select_mobile).performClick();
        // The mobile option opens the registration screen, which the step launches.
        Activity registe = Host.step(select);
        type(registe, R.id.registe_username, "0911222333");
        registe.findViewById(R.id.registe_send).performClick();
        runUntilReceived(registe, "/user/sendVerifyCode");
        // Registration asks for its code with type "reg"; password reset asks with "findpwd".
        assertEquals("reg", server.received("/user/sendVerifyCode").get(0).get("type"));
        TextView send = registe.findViewById(R.id.registe_send);
        runUntil(registe, () -> !send.isEnabled());
        // After sending, the button is disabled and shows a countdown; the pattern accepts any
        // two-digit count in the fifties followed by " s".
        assertTrue(send.getText().toString().matches("5\\d s"));

        // The server keeps the last code it issued for each number, so the test types in the real
        // one.
        type(registe, R.id.registe_code, server.lastCode("0911222333"));
        type(registe, R.id.registe_password, "home2468");
        ((CheckBox) registe.findViewById(R.id.registe_check)).setChecked(true);
        registe.findViewById(R.id.registe).performClick();
        runUntil(registe, registe::isFinishing);
        // Registering closes the select screen as well as its own.
        assertTrue(select.isFinishing());
        assertEquals("0911222333", UserInfo.getInstance().user.data.mobile);

        TextView terms = registe.findViewById(R.id.register_text);
        ((Spanned) terms.getText()).getSpans(7, 8, ClickableSpan.class)[0].onClick(terms);
        Activity page = Host.step(registe);
        assertTrue(page instanceof CommWebViewActivity);
        assertTrue(page.getIntent().getStringExtra("url").contains("/notice/250"));
    }

    @Test
    public void registerRefusals() throws Exception {
        RegisteActivity registe = launch(RegisteActivity.class);
        type(registe, R.id.registe_username, "0941222333");
        registe.findViewById(R.id.registe_send).performClick();
        // This number fails the phone format check, so no code is requested.
        assertEquals("行動電話號碼格式錯誤", ShadowToast.getTextOfLatestToast());
        type(registe, R.id.registe_username, "0911222333");
        type(registe, R.id.registe_code, "000000");
        type(registe, R.id.registe_password, "abc1234");
        registe.findViewById(R.id.registe).performClick();
        // "abc1234" contains the run 1-2-3, which the local password rule refuses.
        assertEquals("新密碼不能出現3位連續數字", ShadowToast.getTextOfLatestToast());
        type(registe, R.id.registe_password, "home2468");
        registe.findViewById(R.id.registe).performClick();
        // With the terms box unchecked, a dialog appears instead of a request being sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.received("/user/register").isEmpty());

        ((CheckBox) registe.findViewById(R.id.registe_check)).setChecked(true);
        // With the box checked, the request goes out with the wrong code "000000", and the server
        // refuses it.
        registe.findViewById(R.id.registe).performClick();
        runUntilReceived(registe, "/user/register");
        assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.getInstance().user);
    }

    @Test
    public void forgetPasswordThenLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_forgetpwd).performClick();
        // The forgot-password link starts ForgetPwdActivity, which the step launches.
        Activity forget = Host.step(login);
        type(forget, R.id.forgetpwd_username, "0987654321");
        forget.findViewById(R.id.forgetpwd_send).performClick();
        runUntilReceived(forget, "/user/sendVerifyCode");
        assertEquals("findpwd", server.received("/user/sendVerifyCode").get(0).get("type"));
        type(forget, R.id.forgetpwd_code, server.lastCode("0987654321"));
        forget.findViewById(R.id.forgetpwd_next).performClick();
        runUntilReceived(forget, "/user/findPwdByAccountStepOne");
        // A successful first step moves the pager to page 1, where the new password is entered.
        assertEquals(1, ((android.support.v4.view.ViewPager) forget.findViewById(R.id.forgetpwd_noscrollviewpage)).getCurrentItem());
        type(forget, R.id.forgetpwd_pwd, "home2468");
        type(forget, R.id.forgetpwd_repeat, "home2468");
        forget.findViewById(R.id.forgetpwd_sure).performClick();
        // A successful second step finishes the reset screen and leaves the login screen beneath
        // it.
        runUntil(forget, forget::isFinishing);

        // The login screen from the start of the test is still alive, so the new password is tried
        // there.
        type(login, R.id.login_username, "0987654321");
        type(login, R.id.login_password, "home2468");
        login.findViewById(R.id.login).performClick();
        runUntil(login, login::isFinishing);
        assertEquals("0987654321", UserInfo.getInstance().user.data.mobile);
    }

    @Test
    public void forgetPasswordRefusals() throws Exception {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class);
        type(forget, R.id.forgetpwd_username, "0911000111");
        forget.findViewById(R.id.forgetpwd_send).performClick();
        runUntilReceived(forget, "/user/sendVerifyCode");
        // The code request for an unregistered number is sent, and the server refuses it.
        assertEquals("此手機號碼尚未註冊", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forgetpwd_username, "0987654321");
        type(forget, R.id.forgetpwd_code, "000000");
        forget.findViewById(R.id.forgetpwd_next).performClick();
        runUntilReceived(forget, "/user/findPwdByAccountStepOne");
        assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the pager on page 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) forget.findViewById(R.id.forgetpwd_noscrollviewpage)).getCurrentItem());

        // The password fields can be filled while the pager is on page 0, since the checks below
        // are made locally on the click.
        type(forget, R.id.forgetpwd_pwd, "home2468");
        type(forget, R.id.forgetpwd_repeat, "home2469");
        forget.findViewById(R.id.forgetpwd_sure).performClick();
        assertEquals("兩次密碼不一致", ShadowToast.getTextOfLatestToast());
        // The repeat field still holds "home2469", so the passwords also differ; getting the
        // consecutive-digit message shows that check runs before the match check.
        type(forget, R.id.forgetpwd_pwd, "abc123x");
        forget.findViewById(R.id.forgetpwd_sure).performClick();
        assertEquals("新密碼不能出現3位及以上連續數字", ShadowToast.getTextOfLatestToast());
        // Neither local refusal sent the second step.
        assertTrue(server.received("/user/findPwdByAccountStepTwo").isEmpty());
    }

    @Test
    public void userDrawer() throws Exception {
        MainTabNewActivity main = launch(MainTabNewActivity.class);
        drawerItem(main, "創意集").performClick();
        // While logged out, a drawer row leads to the login select screen instead of its own page.
        assertTrue(Host.step(main) instanceof LoginSelectActivity);

        loginAs("0987654321");
        // Setting the terms as not agreed makes a tap on the user area bring up the clause dialog.
        server.setTermsAgreed("0987654321", false);
        // The album is added while holding the store's lock, so the drawer count should read 1.
        synchronized (server.store()) {
            server.store().state("0987654321").albums.add(new server.Store.Album());
        }
        showsUserAfterResume(main, "0987654321");
        assertEquals("1", ((TextView) drawerItem(main, "創意集").findViewById(R.id.setting_item_other)).getText().toString());
        main.findViewById(R.id.id_user).performClick();
        runUntilReceived(main, "/user/popboxs");
        Dialog clause = ShadowDialog.getLatestDialog();
        assertTrue(clause.isShowing());
        ((CheckBox) clause.findViewById(R.id.clause_check)).setChecked(true);
        clause.findViewById(R.id.clause_btn).performClick();
        // Agreeing sends a second popboxs request; the last one logged must be a POST.
        runUntil(main, () -> server.received("/user/popboxs").size() == 2);
        assertTrue(!clause.isShowing());
        assertEquals("POST", server.requests().stream().filter(r -> r.path.equals("/user/popboxs"))
                .reduce((a, b) -> b).get().method);

        // Each label should start the screen with that class; the regex strips the package from
        // the short class name.
        for (String[] item : new String[][] {{"創意集", "MeAlbumActivity"}, {"文章收藏", "ArticleCollectActivity"},
                {"我看過的", "HistoryActivity"}, {"我的消息", "MessageActivity"}, {"設置", "SettingActivity"}}) {
            drawerItem(main, item[0]).performClick();
            assertEquals(item[1], shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()
                    .replaceAll(".*\\.", ""));
        }

        // Logout clears the login held in memory at once; the following step lets the drawer
        // switch back to the login header.
        main.findViewById(R.id.header_nav_loginout).performClick();
        assertNull(UserInfo.getInstance().user);
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        Host.step(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_nav_login).getVisibility());
    }

    /** The main screen comes back to the front: its drawer shows the account and the counts the server gives. */
    private void showsUserAfterResume(MainTabNewActivity main, String account) throws Exception {
        // Clearing the log makes the wait below see a fresh index request rather than one made
        // earlier.
        server.clearReceived();
        // Calling onResume directly makes the drawer reload the user centre, as coming back to the
        // front would.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        runUntilReceived(main, "/usercenter/index");
        assertEquals(account, ((TextView) main.findViewById(R.id.header_nav_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_user_view).getVisibility());
    }

    /** The drawer's row with that name. */
    private static View drawerItem(Activity main, String name) {
        // Only the rows currently attached to the list are searched.
        ViewGroup list = main.findViewById(R.id.header_nav_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.setting_item_name);
            // contentEquals compares the label's CharSequence by content, so styled text still
            // matches.
            if (name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no drawer item " + name);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** What FacebookActivity hands back after the user signs in: a login result holding the new token. */
    private static Intent facebookResult(String userId, String token) throws Exception {
        // LoginClient's Request and Result are not public, so the sign-in result is built by
        // reflection.
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, java.util.Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        HashSet<String> permissions = new HashSet<>(Arrays.asList("email", "public_profile"));
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS,
                "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        // The token expires 3600_000 ms, that is one hour, from now, and it carries the same
        // permissions as the request.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, permissions, null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        // createTokenResult builds a success result, which is put under the key the SDK's result
        // handling reads.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) tokenResult.invoke(null, request, accessToken));
    }
}
