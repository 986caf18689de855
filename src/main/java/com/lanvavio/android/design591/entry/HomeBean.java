package com.lanvavio.android.design591.entry;

public class HomeBean {
    public int type;
    public ImageDetailBean imageDetailBean;
    /**
     * Tied to HouseBean's nested WorkListBean; moving that class breaks this field.
     */
    public HouseBean.DataBean.WorkListBean workListBean;
}
