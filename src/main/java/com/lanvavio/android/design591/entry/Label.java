package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One label of an ArticleCategory ("label": [{"name": ...}]).
 */
public final class Label implements Serializable {

    @SerializedName("name")
    private String name;

    public final String getName() {
        return name;
    }
}
