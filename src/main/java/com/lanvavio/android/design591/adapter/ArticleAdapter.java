/*
 * Combines the article delegates: positions 0, 4, 8 and so on use the big layout, and all others
 * use the small layout.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;

import com.lanvavio.android.design591.entry.ArticleBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class ArticleAdapter extends MultiItemTypeAdapter<ArticleBean> {
    public ArticleAdapter(Context context, List<ArticleBean> articleBeans) {
        super(context, articleBeans);

        addItemViewDelegate(new ArticleItemBigDelegate(context));
        addItemViewDelegate(new ArticleItemSmallDelegate(context));
    }
}
