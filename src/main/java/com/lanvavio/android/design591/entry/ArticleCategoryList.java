/*
 * Wraps the list of ArticleCategory objects found under the JSON key categories. The list is null
 * when the key is absent, and the getter hands back the same list, not a copy.
 */
package com.lanvavio.android.design591.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class ArticleCategoryList implements Serializable {

    @SerializedName("categories")
    private List<ArticleCategory> categories;

    public final List<ArticleCategory> getCategories() {
        return categories;
    }

    public final void setCategories(List<ArticleCategory> categories) {
        this.categories = categories;
    }
}
