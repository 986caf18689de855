/*
 * Holds one image's URL, ids, company name, comments and color plus two int positions, and
 * implements Serializable.
 */
package com.lanvavio.android.design591.entry;

import java.io.Serializable;

public class CommImageBean implements Serializable{

    public String imageUrl;
    public String imageId;
    public String workId;
    public int is_album;
    public String company_simple_name;
    public String comments;
    public String color;
    public int curPostion;//当前位置
    public int curListPostion;
}
