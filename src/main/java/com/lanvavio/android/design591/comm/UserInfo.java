/*
 * Process-wide holder of the signed-in user, backed by preferences: the user as a JSON string
 * under "userinfo" and the login type under "login_type". user stays null until loadUser or
 * saveUser runs, and clearUser blanks both keys and drops the in-memory user.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavio.android.design591.entry.UserBean;
import com.bradatro.utils.SPUtils;
import com.google.gson.internal.bind.GsonUtils;

public class UserInfo {
    public UserBean user;// user 对象

    private static UserInfo instance = null;

    private UserInfo() {
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /**
     * 获取用户信息
     */
    public void loadUser(final Context mContext) {
        String userInfo = (String) SPUtils.get(mContext, "userinfo", "");
        // An empty stored value leaves user as it was rather than setting it to null.
        if (!TextUtils.isEmpty(userInfo)) {
            user = GsonUtils.buildGson().fromJson(userInfo, UserBean.class);
        }
    }

    /**
     * 保存用户信息
     */
    public void saveUser(final Context mContext, String userInfo){
        // The raw string is stored before parsing, so malformed JSON is persisted even when
        // fromJson then throws.
        SPUtils.put(mContext, "userinfo", userInfo);
        user = GsonUtils.buildGson().fromJson(userInfo, UserBean.class);
    }

    /**
     * 获取登录类型
     */
    public String getLoginType(final Context mContext){
        return (String) SPUtils.get(mContext, "login_type", "");
    }

    /**
     * 保存用户登入方式
     */
    public void saveLoginType(final Context mContext, String type){
        SPUtils.put(mContext, "login_type", type);
    }

    /**
     * 清除用户信息
     */
    public void clearUser(final Context mContext){
        // Empty strings rather than removed keys mark the signed-out state; loadUser skips an
        // empty value.
        SPUtils.put(mContext, "login_type", "");
        SPUtils.put(mContext, "userinfo", "");
        user = null;
    }
}
