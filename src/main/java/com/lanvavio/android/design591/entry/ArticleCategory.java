/*
 * Holds one article category as read by Gson: an id, a name that stays an empty string when its
 * key is absent, and a list of Label objects under the key label.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class ArticleCategory implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name = "";

    /**
     * label stays null when its key is missing, so callers must check before iterating. The getter
     * returns the stored list itself.
     */
    @SerializedName("label")
    private List<Label> label;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final List<Label> getLabel() {
        return label;
    }

    public final void setLabel(List<Label> label) {
        this.label = label;
    }
}
