/*
 * Top-level Gson target for the category request, where message, code and status_code sit beside
 * data, an ArticleCategoryList. The chain down to ArticleCategory implements Serializable.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ArticleCategoryResponse implements Serializable {

    @SerializedName("message")
    private String message = "";

    @SerializedName("data")
    private ArticleCategoryList data;

    /**
     * code and status_code are separate keys read into separate ints. Each starts at 0 when its
     * key is missing, so a 0 cannot be told apart from an absent value.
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

    public final ArticleCategoryList getData() {
        return data;
    }

    public final void setData(ArticleCategoryList data) {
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
