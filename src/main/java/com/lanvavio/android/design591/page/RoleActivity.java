/*
 * Asks the user to pick a role and records it on the server before entering the main tabs.
 * Checking a radio button maps its id to a role string and immediately calls submitRole, which
 * shows a loading dialog and posts the role to Config.recordUserLabelPath. On a 200 status the
 * stored "role" flag is set to false and MainTabNewActivity replaces this screen. On any other
 * status the selection is cleared so the user can choose again. The back key is swallowed, so the
 * only exit shown here is a successful submit.
 */
package com.lanvavio.android.design591.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.AntsAppCompatActivity;
import com.lanvavio.android.design591.comm.Config;
import com.lanvavio.android.design591.dialog.LoadingDialog;
import com.lanvavio.android.design591.entry.ResultBean;
import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.SPUtils;
import com.bradatro.utils.T;
import com.google.gson.internal.bind.GsonUtils;

import java.util.HashMap;

import okhttp3.Call;

public class RoleActivity extends AntsAppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView  titleView;
    private RadioGroup radioGroup;
    /**
     * Server value for the chosen button. onCheckedChanged sets it just before submitRole reads
     * it.
     */
    private String role;
    private LoadingDialog loadingDialog;
    private Context context = this;

    /**
     * [初始化界面]
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(context);
        titleView = findViewById(R.id.role_title);
        titleView.setText("個性推薦引導");
        radioGroup = findViewById(R.id.role_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断是否按了返回键
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                // Swallowing the ACTION_DOWN of the back key means the press never starts, which
                // keeps the user on this screen.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }



    //切换
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // There is no separate confirm button: every change of checked button sends a submission
        // at once.
        switch (checkedId){
            case R.id.rb_sjs:
                role = "design";
                break;
            case R.id.rb_yz:
                role = "designOwner";
                break;
            case R.id.rb_any:
                role = "guest";
                break;
        }
        submitRole();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_fragment_main);

        initViews();

    }

    public void gotoMain() {
        // Stores false under "role" before leaving. finish() removes this screen so back cannot
        // return to it.
        SPUtils.put(context, "role",false);
        Intent intent = new Intent(context, MainTabNewActivity.class);
        startActivity(intent);

        finish();

    }

    /** [角色] */
    public void submitRole() {
        loadingDialog.show();
        String url = Config.recordUserLabelPath;
        HashMap<String, String > params = new HashMap<>();
       if (role.isEmpty()) {
           T.showShort(context, "請選擇身份");
           return;
       }
       // The form carries a single field, role.
       params.put("role",role);

        HttpUtils.postWithParams(context, url, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                T.showShort(context, "確認失敗，再試一次");
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                ResultBean resultBean = GsonUtils.buildGson().fromJson(response, ResultBean.class);
                // Only a status of 200 in the parsed body counts as success.
                if (resultBean.status == 200 ) {
                    T.showShort(context, "確認成功");
                    gotoMain();
                } else {
                    T.showShort(context, "確認失敗，再試一次");
                    // clearCheck fires onCheckedChanged, which would submit again, so the listener
                    // is detached while clearing and reattached afterwards.
                    radioGroup.setOnCheckedChangeListener(null);
                    radioGroup.clearCheck();
                    radioGroup.setOnCheckedChangeListener(RoleActivity.this);
                }
            }
        });
    }
}
