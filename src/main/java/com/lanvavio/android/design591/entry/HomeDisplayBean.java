/*
 * Groups a type code with banner, design, article and like lists built from HomeBean's nested data
 * types.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class HomeDisplayBean {

    public int type;
    public ArrayList<HomeBean.DataBean.NewBean> banner;
    public ArrayList<HomeBean.DataBean.DesignBean> design;
    public ArrayList<HomeBean.DataBean.ArticleBean> article;
    public ArrayList<HomeBean.DataBean.LikeBean> like;
}
