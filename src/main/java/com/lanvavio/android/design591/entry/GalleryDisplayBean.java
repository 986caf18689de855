/*
 * Holds a type code with topic and image lists from GalleryBean; unlike GalleryBean, it is not
 * Serializable.
 */
package com.lanvavio.android.design591.entry;

import java.util.ArrayList;

public class GalleryDisplayBean {
    public int type;
    public ArrayList<GalleryBean.DataBean.TopicList> topicLists;
    public ArrayList<GalleryBean.DataBean.ImgListBean> imgListBeans;
}
