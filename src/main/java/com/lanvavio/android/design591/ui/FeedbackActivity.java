/*
 * Collects a contact account or email and feedback text, requires agreement to a privacy
 * statement, and posts them to the server. initViews turns part of the agreement sentence into a
 * link that opens the statement in BrowserActivity, and wires the back and submit buttons. Submit
 * checks connectivity, the checkbox and both fields, builds a POST map that includes the encoded
 * user agent, shows a progress dialog and runs FeedbackTask. The task posts and parses JSON off
 * the main thread; its onPostExecute dismisses the dialog and then shows either a success dialog
 * that closes the screen or a failure message.
 */
package com.lanvavio.android.design591.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.lanvavio.android.baselib.util.Logger;
import com.lanvavio.android.baselib.util.NetworkUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.config.Constants;
import com.lanvavio.android.design591.config.Urls;
import com.lanvavio.android.design591.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
    static final String TAG = "FeedbackActivity";

    private ImageButton headLeftBtn;
    private Button headRightBtn;

    /**
     * The contact text is sent under the key mobile, and the content text under content.
     */
    private EditText contact;
    private EditText content;

    /**
     * Must be checked before any submission goes out.
     */
    private CheckBox isAgreeCb;

    private Context mContext;

    /**
     * Shown in the submit handler and dismissed in FeedbackTask.onPostExecute, so each task run
     * pairs with one dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * 用户协议超链接监听事件
     */
    ClickableSpan clickableSpan = new ClickableSpan() {

        // Opens the privacy statement from the app's bundled assets, with the title set and
        // isHideToolBar "1" asking the browser screen to hide its toolbar.
        @Override
        public void onClick(View textView) {
            Intent intent = new Intent();
            intent.setClass(FeedbackActivity.this, BrowserActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/privacy.html");
            bundle.putString("title", "隱私權聲明");
            bundle.putString("isHideToolBar", "1");

            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 初始化页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.design_activity_feedback);

        mContext = this;

        initViews();
    }

    /**
     * 通过id获取组件，并且绑定事件
     */
    private void initViews() {
        isAgreeCb = (CheckBox) findViewById(R.id.is_agree_cb);
        TextView isAgreeTv = (TextView) findViewById(R.id.is_agree_tv);
        String privacy = "我已閱讀並明瞭「隱私權聲明」所載內容及其意義，茲同意該條款規定";
        SpannableString spanableInfo = new SpannableString(privacy);
        // Offsets 8 to 13, end exclusive, cover the five characters inside the corner brackets,
        // which form the statement's title. The click span and the blue colour share that exact
        // range, so changing the sentence means moving both.
        spanableInfo.setSpan(clickableSpan, 8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        isAgreeTv.setText(spanableInfo);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        isAgreeTv.setMovementMethod(LinkMovementMethod.getInstance());

        contact = (EditText) findViewById(R.id.contact);
        content = (EditText) findViewById(R.id.content);

        headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        headRightBtn = (Button) findViewById(R.id.head_right_btn);
        headRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(mContext);

                if (!isNetworkAvailable) {
                    Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    String contactText = contact.getText().toString();
                    String contentText = content.getText().toString();
                    String isAgree = "0";

                    if (isAgreeCb.isChecked()) {
                        isAgree = "1";
                    }

                    // Slashes become @ before Base64 encoding; the result is sent as sysinfo.
                    String userAgent = Base64Utils.encode(String.valueOf(InfoUtils.getInstance().getUserAgent().replace("/", "@")).getBytes());

                    // Submits only when the box is agreed and both fields are filled. Otherwise
                    // the chain below reports one problem: with contact set, missing content comes
                    // first, then missing agreement; with only content set, the missing contact;
                    // with both empty, a combined prompt.
                    if (isAgree.equals("1") && (contactText != null && !contactText.equals("")) && (contentText != null && !contentText.equals(""))) {
                        String doAppFeedBackUrl = "http://www.design-portal.example/api.php";

                        // Seeded by CommonUtils.getPostParams for the feedback action; ajax "1",
                        // contact, content and sysinfo are added on top.
                        Map<String, String> params = CommonUtils.getPostParams(doAppFeedBackUrl, Urls.DO_APP_FEED_BACK);
                        params.put("ajax", "1");
                        params.put("mobile", contactText);
                        params.put("content", contentText);
                        params.put("sysinfo", userAgent);

                        progressDialog = ProgressDialog.show(mContext, "", "正在提交資訊...", true);
                        progressDialog.setCancelable(true);

                        // A new instance is created on each submit, since an AsyncTask can execute
                        // only once.
                        new FeedbackTask().execute(params);
                    } else if ((contactText != null && !contactText.equals("")) || (contentText != null && !contentText.equals(""))) {
                        if (contactText != null && !contactText.equals("")) {
                            if (contentText == null || (contentText != null && contentText.equals(""))) {
                                Toast.makeText(mContext, "請填寫意見或建議內容！", Toast.LENGTH_SHORT).show();
                            } else if (!isAgree.equals("1")) {
                                Toast.makeText(mContext, "請勾選隱私權聲明！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "請填寫591帳號/email！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "請填寫帳號和反饋內容！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 提交意见反馈
     * 
     */
    public class FeedbackTask extends AsyncTask<Map<?, ?>, Integer, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(Map<?, ?>... params) {
            // Only the first argument is read; the single execute call in this class passes
            // exactly one map.
            Map<String, String> map = (Map<String, String>) params[0];
            // Runs off the main thread, so the blocking POST does not freeze the UI.
            String response = HttpUtils.GetContentFromPostParams("http://www.design-portal.example/api.php", map);

            HashMap<String, Object> result = JsonUtils.mapperJson(response);

            // Logs the endpoint and parameters, gated by Constants.SYS_IS_DEBUG.
            Logger.initialize(mContext).debug(Constants.SYS_IS_DEBUG).i(TAG, "http://www.design-portal.example/api.php?" + map.toString());

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> content) {
            // Runs on the main thread and dismisses the dialog first, so it closes whatever the
            // reply is.
            progressDialog.dismiss();

            // A null parse result is reported as a failed submission.
            if (content == null || content.equals("null") || content.equals("")) {
                Toast.makeText(mContext, "提交反饋失敗！", Toast.LENGTH_SHORT).show();
            } else {
                // A reply without a status key leaves the screen open with no message.
                if (content.containsKey("status")) {
                    String status = (String) content.get("status");

                    HashMap<String, Object> data;
                    if (content.containsKey("data")) {
                        data = (HashMap<String, Object>) content.get("data");
                    } else {
                        data = new HashMap<String, Object>();
                    }

                    // Status "1" shows a modal dialog whose OK button finishes the activity.
                    if (status.equals("1")) {
                        new AlertDialog.Builder(mContext).setMessage("訊息提交成功，非常感謝您的反饋！").setTitle("提示信息").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("確定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    finish();
                                } catch (Exception e) {
                                }
                            }
                        }).show();
                    } else if (status.equals("0")) {
                        // For status "0", the server's data.msg is shown when present, otherwise a
                        // default failure text.
                        String msg = "提交反饋失敗！";
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
