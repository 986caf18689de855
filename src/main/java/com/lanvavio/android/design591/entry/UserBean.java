/*
 * Holds a login response: status, info, and data with a mobile number, token strings, an int
 * expires_in, is_auth and role strings, and a nested user_info with another mobile field.
 */
package com.lanvavio.android.design591.entry;

public class UserBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        /**
         * mobile : 手机号码
         //user_token : 口令牌
         //token_type : 口令类型
         //access_token : 认证Token
         //refresh_token : 刷新Token
         //expires_in : 过期时间
         */

        public String mobile;
        public String user_token;
        public String token_type;
        public String access_token;
        public String refresh_token;
        public int expires_in;
        /**
         * is_auth is a String here, unlike the int is_auth in LastMsgBean.
         */
        public String is_auth;
        public String role;
        public UserInfoBean user_info;

        public static class UserInfoBean {
            public String mobile;
        }
    }
}
