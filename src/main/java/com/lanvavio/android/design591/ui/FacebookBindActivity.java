/*
 * Links a Facebook identity, passed in as intent extras, to an existing account by having the user
 * sign in with a username and password. onCreate reads the Facebook id, token and first name, then
 * initViews wires a back button, a registration link that opens in the browser, and the login
 * button. A login tap checks connectivity and that both fields are filled, then builds a POST
 * parameter map with the credentials, a remember flag, the encoded user agent, the app's access
 * token and the Facebook id and token. That map goes to UserHelper.doUserLogin behind a cancelable
 * progress dialog, and the callback either closes the screen or shows the server's message.
 */
package com.lanvavio.android.design591.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.Base64Utils;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.InfoUtils;
import com.lanvavio.android.baselib.util.JsonUtils;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.tool.UserHelper;

import java.util.HashMap;
import java.util.Map;

public class FacebookBindActivity extends BaseActivity {
    static final String TAG = "FacebookBindActivity";

    private ImageButton headLeftBtn;
    private Button headRightBtn;
    private TextView userReg;

    private EditText userNameEt;
    private EditText passWordEt;

    /**
     * Snapshot of the two input fields, taken again on every login tap.
     */
    private String userNameText;
    private String passWordText;

    /**
     * The Facebook identity from the launching intent; each stays null if the intent has no extras
     * at all, and becomes an empty string when only its own key is missing.
     */
    private String fbUserId;
    private String fbAccessToken;
    private String fbUserFitstName;

    /**
     * Application object, which supplies the current user's access token for the login request.
     */
    private BaseDesignApplication mApp;

    /**
     * Created for each login attempt and dismissed in the callback.
     */
    private ProgressDialog progressDialog;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mApp = (BaseDesignApplication) getApplication();
        setContentView(R.layout.design_activity_facebook_bind);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing key falls back to an empty string, so the greeting and params.put receive
            // "" rather than null.
            fbUserId = extras.containsKey("fbUserId") ? extras.getString("fbUserId") : "";
            fbAccessToken = extras.containsKey("fbAccessToken") ? extras.getString("fbAccessToken") : "";
            fbUserFitstName = extras.containsKey("fbUserFitstName") ? extras.getString("fbUserFitstName") : "";
        }

        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        TextView bindTipTv = (TextView) findViewById(R.id.bind_tip_tv);
        String bindTipTxt = "您好！" + fbUserFitstName + "，\n您的Facebook賬號尚未使用過591房屋交易網，請先登入您的591賬號";
        bindTipTv.setText(bindTipTxt);

        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        userReg = (TextView) findViewById(R.id.user_reg);
        userReg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = Urls.URL_USER_REG_ACTION;
                // Opens the registration page in whatever app handles ACTION_VIEW for that URL,
                // outside this activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        userNameEt = (EditText) findViewById(R.id.user_name);
        passWordEt = (EditText) findViewById(R.id.pass_word);

        headRightBtn = (Button) findViewById(R.id.user_login_btn);
        headRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checked on every tap; without a connection only a toast appears and nothing is
                // sent.
                boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);

                if (!isNetworkAvailable) {
                    Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    userNameText = userNameEt.getText().toString();
                    passWordText = passWordEt.getText().toString();
                    // Sent as the string "0" or "1" to match the checkbox state.
                    String isPassWordRemeber = "0";

                    CheckBox passWordRemeber = (CheckBox) findViewById(R.id.pass_word_remeber);
                    if (passWordRemeber.isChecked()) {
                        isPassWordRemeber = "1";
                    }

                    // Slashes in the user agent become @ before Base64 encoding, so the value sent
                    // is not the raw agent string.
                    String userAgent = Base64Utils.encode(String.valueOf(InfoUtils.getInstance().getUserAgent().replace("/", "@")).getBytes());

                    // A request goes out only when both fields are non-empty; otherwise one of the
                    // toasts below names the missing field.
                    if ((userNameText != null && !userNameText.equals("")) && (passWordText != null && !passWordText.equals(""))) {
                        String doUserLoginUrl = "http://www.design-portal.example/api.php";

                        // Seeded by CommonUtils.getPostParams for the login action; the puts below
                        // add keys or overwrite any the helper already set.
                        Map<String, String> params = CommonUtils.getPostParams(doUserLoginUrl, Urls.DO_USER_LOGIN_ACTION);
                        params.put("userAgent", userAgent);
                        params.put("username", userNameText);
                        params.put("password", passWordText);
                        params.put("isPassWordRemeber", isPassWordRemeber);
                        params.put("access_token", mApp.getUserInfo().getAccessToken());
                        params.put("device", "android");
                        params.put("login_type", "facebook");
                        params.put("fb_id", fbUserId);
                        params.put("fb_token", fbAccessToken);

                        // Cancelable, so the user can dismiss it while the request is still
                        // running.
                        progressDialog = ProgressDialog.show(mContext, "", "賬號綁定中...", true);
                        progressDialog.setCancelable(true);

                        UserHelper.getInstance(mContext).doUserLogin(params, new UserHelper.UserHelperCallback() {

                            @Override
                            public void onPostExecute(String result) {
                                // The screen left before the reply: its dialog's window is gone.
                                if (isDestroyed()) {
                                    return;
                                }
                                // Dismissed before any branch, so the dialog closes even when the
                                // reply is empty or unparseable.
                                progressDialog.dismiss();

                                // An empty reply, or the literal text "null", is dropped without
                                // any message.
                                if (result != null && (result != null && !result.equals("")) && !result.equals("null")) {
                                    HashMap<String, Object> content = JsonUtils.mapperJson(result);

                                    if (content != null && (content != null && !content.equals("null")) && !content.equals("")) {
                                        String status = "";

                                        if (content.containsKey("status")) {
                                            // status stays "" when the key is absent, so neither
                                            // branch below runs and nothing is shown.
                                            status = (String) content.get("status");
                                        }

                                        HashMap<String, Object> data;
                                        // A missing data object becomes an empty map, so the msg
                                        // lookup below needs no null check.
                                        if (content.containsKey("data")) {
                                            data = (HashMap<String, Object>) content.get("data");
                                        } else {
                                            data = new HashMap<String, Object>();
                                        }

                                        // On status "1" a success toast is shown and this screen
                                        // finishes, returning to whatever launched it.
                                        if (status.equals("1")) {
                                            Toast.makeText(mContext, "賬號綁定成功！", Toast.LENGTH_SHORT).show();
                                            ((BaseActivity) mContext).finish();
                                        } else if (status.equals("0")) {
                                            // On status "0" the server's data.msg is shown when
                                            // present, otherwise a default failure text.
                                            String msg = "賬號綁定失敗！";
                                            if (data.containsKey("msg")) {
                                                msg = (String) data.get("msg");
                                            }
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    } else if ((userNameText != null && !userNameText.equals("")) || (userNameText != null && !passWordText.equals(""))) {
                        // At least one field is filled here: if the username is set, the password
                        // must be the empty one; otherwise the username is.
                        if (userNameText != null && !userNameText.equals("")) {
                            if (passWordText == null || (passWordText != null && passWordText.equals(""))) {
                                Toast.makeText(mContext, "請輸入您的密碼！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "請輸入您的帳號！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when both fields are empty.
                        Toast.makeText(mContext, "請輸入您的帳號和密碼！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
