/*
 * Combines the two album delegates: the item at position 0 is drawn as the add tile, and every
 * later item is drawn as an album.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;

import com.lanvavio.android.design591.entry.AlbumBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class AlbumMultiItemAdapter extends MultiItemTypeAdapter<AlbumBean.DataBean.ListBean> {

    /**
     * The first element of datas is rendered by the add tile, which ignores it, so callers need to
     * reserve index 0 in the list.
     */
    public AlbumMultiItemAdapter(Context context, List<AlbumBean.DataBean.ListBean> datas) {
        super(context, datas);

        addItemViewDelegate(new AlbumAddItemDelagate(context));
        addItemViewDelegate(new AlbumContentDelagate(context));

    }
}
