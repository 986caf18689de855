package com.lanvavio.android.design591.entry;

public class SmsData {

    /**
     * type : url 跳转类型：（url/app）
     * page_type : 1 页面类型：  跳转类型为url  页面类型 1 WEB h5页  跳转类型为app  页面类型 1搜索；2发图（发三个按钮）；3给我talk（联系设计师(发帖)）
     * page_id : http://www.baidu.com  mark 有可能是跳转链接,也可能是app跳转页面ID
     */

    public String type;
    /**
     * page_type is read against type; the same number means different pages for url and app.
     */
    public int page_type;
    /**
     * page_id is a String because per the doc above it may hold either a link or a page id.
     */
    public String page_id;
}
