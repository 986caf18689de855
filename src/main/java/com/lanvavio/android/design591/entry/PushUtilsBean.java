/*
 * Holds push click fields; page_id is a String here, unlike the int page_id in PushBean.
 */
package com.lanvavio.android.design591.entry;

/**
 * 推送点击工具类转换实体
 */

public class PushUtilsBean {
    public String optionType;
    public String jump_url;
    public String page_id;
    public int type;
    public int push_id;
}
