/*
 * Runs the login screen, which has two ways in: a username and password form, and Facebook SDK
 * login. The form posts the typed credentials through UserHelper. For the Facebook path, once the
 * session opens, the fragment fetches the /me user and posts its id and token to the same login
 * action. Both paths show a shared progress dialog and parse the JSON reply: status "1" shows a
 * success toast and calls the host activity's OnLoginInListener, and status "0" shows the server
 * message. The lifecycle overrides forward to UiLifecycleHelper so that session changes reach
 * onSessionStateChange, and onCreate first closes any active session.
 */
package com.lanvavio.android.design591.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragment;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.listeners.listener;
import com.lanvavio.android.design591.tool.UserHelper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UserLoginFragment extends BaseFragment {

    /**
     * Set in onCreate; the login callbacks use it for toasts, dialogs and intents.
     */
    private Context mContext;
    /**
     * Used as the log tag, both for the missing-listener error in onAttach and for the error-code
     * debug line.
     */
    static final String TAG = "UserLoginActivity";
    private LoginButton facebookButton;
    private UiLifecycleHelper uiHelper;
    private GraphUser facebookUser;
    /**
     * Bumped on each Facebook button click and each onResume; doUserFacebookHttpLogin posts only
     * once this exceeds 1. For example, the first onResume sets it to 1, so an opened session then
     * only dismisses the dialog; after a button click it is 2 and the post goes ahead.
     */
    private int counter = 0;
    /**
     * Shared by both login paths and replaced each time a dialog is shown, so the callbacks
     * dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * True while a Facebook login post is waiting for a reply, so repeated session events don't
     * send a second request.
     */
    private boolean isLogining = false;
    private Button headRightBtn;
    private BaseDesignApplication mApp;
    private String userNameText;
    private String passWordText;
    private EditText userNameEt;
    private EditText passWordEt;
    /**
     * Assigned in onAttach, and stays null if the host activity does not implement the interface;
     * both success branches call it.
     */
    private listener.OnLoginInListener loginListener;
    private TextView userReg;

    /**
     * UiLifecycleHelper calls this on every session state change; it only hands off to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mApp = (BaseDesignApplication) getActivity().getApplication();
        // Runs before the helper is built, so any session with a cached token is closed and
        // cleared first.
        callFacebookLogout(mContext);
        // The cast relies on mContext being the hosting activity, as set just above.
        uiHelper = new UiLifecycleHelper((Activity) mContext, callback);
        uiHelper.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginLayoutView = inflater.inflate(R.layout.design_fragment_user_login, container, false);
        initViews(loginLayoutView);
        return loginLayoutView;
    }

    private void initViews(final View loginLayoutView) {
        //init FaceBook view
        facebookButton = (LoginButton) loginLayoutView.findViewById(R.id.login_button);
        // SUPPRESS_SSO makes the SDK log in through its web dialog instead of an installed app;
        // only read permissions are requested.
        facebookButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        facebookButton.setReadPermissions(Arrays.asList("email", "user_status"));
        // Binding the button to this fragment routes the login result to this fragment's
        // onActivityResult, which passes it to uiHelper.
        facebookButton.setFragment(this);
        facebookButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                Session session = Session.getActiveSession();
                boolean enableButtons = (session != null && session.isOpened());
                if (enableButtons) {

                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts clicks for the counter > 1 gate in doUserFacebookHttpLogin.
                counter++;
            }
        });
        //init register link
        userReg = (TextView) loginLayoutView.findViewById(R.id.user_reg);
        userReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration URL with ACTION_VIEW, so whatever app handles that link
                // shows it.
                String url = Urls.URL_USER_REG_ACTION;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            }
        });
        //init Edit_TEXT
        userNameEt = (EditText) loginLayoutView.findViewById(R.id.user_name);
        passWordEt = (EditText) loginLayoutView.findViewById(R.id.pass_word);
        headRightBtn = (Button) loginLayoutView.findViewById(R.id.user_login_btn);
        headRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it does not cover the toast or the progress
                // dialog that follows.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);//隐藏软件盘
                imm.hideSoftInputFromWindow(headRightBtn.getWindowToken(), 0);
                // When offline, only the network toast appears and the fields are not read.
                boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);
                if (!isNetworkAvailable) {
                    Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    userNameText = userNameEt.getText().toString();
                    passWordText = passWordEt.getText().toString();
                    CheckBox passWordRemeber = (CheckBox) loginLayoutView.findViewById(R.id.pass_word_remeber);
                    // The remember-password choice is sent as the string "1" or "0", not as a
                    // boolean.
                    String isPassWordRemeber = "0";
                    if(passWordRemeber.isChecked()){
                        isPassWordRemeber = "1";
                    }
                    // Slashes in the user agent become "@" before the whole string is
                    // Base64-encoded for the userAgent parameter.
                    String userAgent = InfoUtils.getInstance().getUserAgent().replace("/","@");
                    userAgent = Base64Utils.encode(String.valueOf(userAgent).getBytes());
                    // Only emptiness is checked, so a value made only of spaces still counts as
                    // filled in and is posted.
                    if ((userNameText!=null&&!userNameText.equals("")) && (passWordText!=null&&!passWordText.equals(""))) {
                        // getPostParams builds the base map for the login action, and the form
                        // fields are added on top of it.
                        Map<String, String> params = CommonUtils.getPostParams("https://www.site.example/api.php", Urls.DO_USER_LOGIN_ACTION);
                        params.put("ajax", "1");
                        params.put("userAgent", userAgent);
                        params.put("username", userNameText);
                        params.put("password", passWordText);
                        params.put("isPassWordRemeber", isPassWordRemeber);
                        // This is the app's own access token from the application's user info, not
                        // a Facebook token.
                        params.put("access_token", mApp.getUserInfo().getAccessToken());
                        progressDialog = ProgressDialog.show(mContext, "", "正在登入中...", true);
                        // A cancelable dialog can be dismissed with Back while the request keeps
                        // running; the callback still dismisses it later.
                        progressDialog.setCancelable(true);
                        UserHelper.getInstance(mContext).doUserLogin(params, new UserHelper.UserHelperCallback() {
                            @Override
                            public void onPostExecute(String result) {
                                // The screen left before the reply: its dialog's window is gone.
                                if (!isAdded()) {
                                    return;
                                }
                                // A null, empty or literal "null" reply closes the dialog with no
                                // message to the user.
                                progressDialog.dismiss();
                                if (result != null && !result.equals("") && !result.equals("null")) {
                                    HashMap<String, Object> content = JsonUtils.mapperJson(result);
                                    // A reply needs a "status" key to be handled; a missing "data"
                                    // defaults to an empty map so the later "msg" lookup cannot
                                    // fail.
                                    if (content != null && !content.equals("null") && !content.equals("") && content.containsKey("status")) {
                                        String status = (String) content.get("status");
                                        HashMap<String, Object> data;
                                        if (content.containsKey("data")) {
                                            data = (HashMap<String, Object>) content.get("data");
                                        } else {
                                            data = new HashMap<String, Object>();
                                        }
                                        // Status "1" runs the success path; "0" shows the server's
                                        // "msg" or a default text; any other status does nothing
                                        // once the dialog is closed.
                                        if (status.equals("1")) {
                                            Toast.makeText(mContext, "帳號登入成功！", Toast.LENGTH_SHORT).show();
                                            loginListener.onLoginIn();
                                        } else if (status.equals("0")) {
                                            String message = "帳號登入失敗！";
                                            if (data.containsKey("msg")) {
                                                message = (String) data.get("msg");
                                            }
                                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }else if((userNameText==null||userNameText.equals(""))&&(userNameText==null||passWordText.equals(""))){
                        Toast.makeText(mContext,"請輸入您的帳號和密碼！",Toast.LENGTH_SHORT).show();
                    }else if (userNameText==null||userNameText.equals("")){
                        Toast.makeText(mContext,"請輸入您的帳號！",Toast.LENGTH_SHORT).show();
                    }else if (passWordText==null||passWordText.equals("")){
                        Toast.makeText(mContext,"請輸入您的密碼！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session that is already open or closed on resume is fed through the same handler, so a
        // login finished while paused is still processed.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
        // Runs after the session check, so on the first resume the check sees counter 0 and only
        // afterwards is it raised to 1.
        counter++;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause, destroy, save-state and activity-result overrides all forward to uiHelper,
        // which needs every one of these calls to keep track of the session and to receive the
        // login dialog's result.
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only an opened state triggers the server login; the closed branch takes no action.
        if (state.isOpened()) {
            loginByFacebookFinished(session);
        } else if (state.isClosed()) {
        }
    }

    private void loginByFacebookFinished(Session session) {
        // make request to the /me API
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                facebookUser = user;
                Session session = Session.getActiveSession();
                boolean enableButtons = (session != null && session.isOpened());
                // The post goes out only if a user came back and the active session is still open
                // when the reply arrives.
                if (enableButtons && facebookUser != null) {
                    doUserFacebookHttpLogin(facebookUser);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * With an active session, it is closed and its token cleared unless already closed. With none,
     * a new session is made active and closed at once, so Session.getActiveSession() afterwards
     * returns a closed session instead of null.
     */
    public void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    private void doUserFacebookHttpLogin(final GraphUser facebookUser) {
        // When counter is 1 or less, the only action is to dismiss any open dialog, and nothing is
        // sent.
        if (counter <= 1) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            // Besides the app token, the request carries the Facebook id, its token and the expiry
            // Date's toString text; check_bind asks the server to report whether the Facebook
            // account is linked.
            Map<String, String> params = CommonUtils.getPostParams("https://www.site.example/api.php", Urls.DO_USER_LOGIN_ACTION);
            params.put("device", "android");
            params.put("login_type", "facebook");
            params.put("check_bind", "1");
            params.put("access_token", mApp.getUserInfo().getAccessToken());
            params.put("fb_exp", "" + Session.getActiveSession().getExpirationDate());
            params.put("fb_id", facebookUser.getId());
            params.put("fb_token", Session.getActiveSession().getAccessToken());
            // Two opened events in a row show the dialog only for the first; the second finds
            // isLogining true, dismisses the current dialog and sends nothing.
            if (!isLogining) {
                progressDialog = ProgressDialog.show(mContext, "", "正在驗證賬號...", true);
                progressDialog.setCancelable(true);
            }
            if (isLogining) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                // Set before the async call and cleared in its callback, which keeps further posts
                // blocked until the reply arrives.
                isLogining = true;
                UserHelper.getInstance(mContext).doUserLogin(params, new UserHelper.UserHelperCallback() {
                    @Override
                    public void onPostExecute(String result) {
                        // The screen left before the reply: its dialog's window is gone.
                        if (!isAdded()) {
                            return;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        isLogining = false;
                        HashMap<String, Object> content = JsonUtils.mapperJson(result);
                        if (content != null && !content.equals("null") && !content.equals("") && content.containsKey("status")) {
                            String status = (String) content.get("status");
                            HashMap<String, Object> data;
                            if (content.containsKey("data")) {
                                data = (HashMap<String, Object>) content.get("data");
                            } else {
                                data = new HashMap<String, Object>();
                            }
                            if (status.equals("1")) {
                                Toast.makeText(mContext, "帳號登入成功！", Toast.LENGTH_SHORT).show();
                                loginListener.onLoginIn();
                            } else if (status.equals("0")) {
                                // The "nofacebookbind" error code opens FacebookBindActivity with
                                // the Facebook id, token and first name, so the account can be
                                // linked. Any other failure shows the server "msg" or the default
                                // text.
                                String errorCode = null;
                                if (data.containsKey("error_code")) {
                                    errorCode = (String) data.get("error_code");
                                }
                                // Logs the error code through Logger, using Constants.SYS_IS_DEBUG
                                // as its debug setting.
                                Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, errorCode + "####");
                                if (errorCode != null && errorCode.equals("nofacebookbind")) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, FacebookBindActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("fbUserId", facebookUser.getId());
                                    bundle.putString("fbAccessToken", Session.getActiveSession().getAccessToken());
                                    bundle.putString("fbUserFitstName", facebookUser.getFirstName());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    String message = "登入驗證失敗！";
                                    if (data.containsKey("msg")) {
                                        message = (String) data.get("msg");
                                    }
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes the host activity the receiver of onLoginIn; if the cast fails,
            // the error is logged and loginListener is left null.
            loginListener = (listener.OnLoginInListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, activity.getClass().getSimpleName() + "must implements OnLoginInListener");
        }
    }
}
