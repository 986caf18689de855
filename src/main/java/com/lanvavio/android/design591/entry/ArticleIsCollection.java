/*
 * Models a status, info and data envelope where data carries int flags for collected and favorited
 * plus counts of collects, favorites and comments.
 */
package com.lanvavio.android.design591.entry;

public class ArticleIsCollection {

    public int status;
    public String info;
    public DataBean data;

    public static class DataBean {

        public int is_collect;
        public int is_favorite;
        public int collects;
        public int favorites;
        public int comments;
    }
}
