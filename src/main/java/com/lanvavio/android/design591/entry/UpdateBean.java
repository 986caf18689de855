package com.lanvavio.android.design591.entry;

public class UpdateBean {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {
        /**
         * is_upgrade : true
         * client : ios
         * version_code : 2
         * version : 1.0.0
         * title : 新版本1.0.0
         * content : 1.添加唯美的启动页
         2.精装修提供合作平台
         3.2828828
         5.77777777777
         * is_force_upgrade : true
         */

        public boolean is_upgrade;
        public String client;
        /**
         * version_code is an int for comparison; version is display text.
         */
        public int version_code;
        public String version;
        public String title;
        /**
         * content may span several lines, as the sample shows.
         */
        public String content;
        public boolean is_force_upgrade;
    }
}
