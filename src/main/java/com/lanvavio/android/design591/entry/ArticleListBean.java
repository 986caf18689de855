/*
 * Holds one page of articles as read by Gson: page_total and total beside the list of ArticleBean
 * objects.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArticleListBean implements Serializable {

    @SerializedName("page_total")
    private int pageTotal;

    @SerializedName("total")
    private int total;

    /**
     * list is null until it is set or found in the JSON. setList stores the caller's list
     * directly, so later changes to that list show through getList.
     */
    @SerializedName("list")
    private ArrayList<ArticleBean> list;

    public final int getPageTotal() {
        return pageTotal;
    }

    public final void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final ArrayList<ArticleBean> getList() {
        return list;
    }

    public final void setList(ArrayList<ArticleBean> list) {
        this.list =  list;
    }

}
