/*
 * Holds one home item, where a type int sits beside an ImageDetailBean and a HouseBean work entry,
 * each of which stays null until assigned. The nested classes declare no fields.
 */
package com.lanvavio.android.design591.entry;

public class HomeBean {
    public int type;
    public ImageDetailBean imageDetailBean;
    public HouseBean.DataBean.WorkListBean workListBean;

    /**
     * Holds the element types of HomeDisplayBean's lists.
     */
    public static class DataBean {
        public static class NewBean {
        }

        public static class DesignBean {
        }

        public static class ArticleBean {
        }

        public static class LikeBean {
        }
    }
}
