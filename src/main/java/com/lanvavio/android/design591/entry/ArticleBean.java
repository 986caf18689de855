/*
 * Holds one article as read by Gson, which maps each JSON key named in @SerializedName onto its
 * private field, so a field can be renamed freely but changing a key string changes what is read.
 * Every String field starts as an empty string, so a key missing from the JSON leaves "" rather
 * than null, and the int fields start at 0. The getters and setters are plain field access, and
 * the setters store whatever they receive, null included.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ArticleBean implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title = "";

    @SerializedName("tag")
    private String tag = "";

    /**
     * The three counts for views, collects and favorites are kept as Strings exactly as delivered,
     * so any arithmetic on them needs a parse first.
     */
    @SerializedName("views_count")
    private String viewsCount = "";

    @SerializedName("collects_count")
    private String collectCount = "";

    @SerializedName("favorites_count")
    private String favoriteCount = "";

    @SerializedName("label")
    private String label = "";

    @SerializedName("cover_img")
    private String coverImg = "";

    @SerializedName("jump_url")
    private String jumpUrl = "";

    /**
     * hasVideo is an int flag, not a boolean, and a missing key leaves it at 0.
     */
    @SerializedName("is_has_video")
    private int hasVideo;

    @SerializedName("type")
    private String type = "";

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getViewsCount() {
        return viewsCount;
    }

    public final void setViewsCount(String viewsCount) {
        this.viewsCount = viewsCount;
    }

    public final String getCollectCount() {
        return collectCount;
    }

    public final void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public final String getFavoriteCount() {
        return favoriteCount;
    }

    public final void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getCoverImg() {
        return coverImg;
    }

    public final void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public final String getJumpUrl() {
        return jumpUrl;
    }

    public final void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public final int getHasVideo() {
        return hasVideo;
    }

    public final void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
