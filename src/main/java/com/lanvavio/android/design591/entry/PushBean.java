/*
 * Describes one push message: a title and content, options with image URL, page id, jump URL and
 * option type, plus a numeric type and push id. Every level is Serializable. options.type is a
 * String, while the outer type is an int.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;

/**
 * 消息实体
 */
public class PushBean implements Serializable{

    public MessageBean message;
    public OptionsBean options;
    public int type;
    public int push_id;

    public static class MessageBean implements Serializable{
        public String title;
        public String content;
    }

    public static class OptionsBean implements Serializable{
        public String img_url;
        public int page_id;
        public String jump_url;
        public String type;
    }
}
