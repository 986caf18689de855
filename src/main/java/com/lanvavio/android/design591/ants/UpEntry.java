/*
 * Carries one behaviour event for upload; AntsSdk fills it through the no-argument constructor and
 * stores time as epoch milliseconds in a decimal string.
 */
package com.lanvavio.android.design591.ants;

public class UpEntry {
    public Long id;
    public String screen_class; //哪的类
    public String screen_id;
    public String event;        //事件的命名
    public String time;         //时间

    public UpEntry(Long id, String screen_class, String screen_id, String event, String time) {
        this.id = id;
        this.screen_class = screen_class;
        this.screen_id = screen_id;
        this.event = event;
        this.time = time;
    }

    public UpEntry() {
    }
}
