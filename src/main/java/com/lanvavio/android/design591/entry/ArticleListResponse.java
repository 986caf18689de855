/*
 * Top-level Gson target for an article list request, where message, code and status_code sit
 * beside data, an ArticleListBean holding the page. The chain down to each ArticleBean implements
 * Serializable, so a response can be passed whole through Java serialization.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ArticleListResponse implements Serializable {

    @SerializedName("message")
    private String message = "";

    @SerializedName("data")
    private ArticleListBean data;

    /**
     * Missing numeric keys leave code and statusCode at 0, and a missing data key leaves data
     * null.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("status_code")
    private int statusCode;

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final ArticleListBean getData() {
        return data;
    }

    public final void setData(ArticleListBean data) {
        this.data = data;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
