/*
 * Holds one push message as a nested title and content pair.
 */
package com.lanvavio.android.design591.bean;

public class MessagePush {
    public Message message;

    public class Message{
        public String title;
        public String content;
    }
}
