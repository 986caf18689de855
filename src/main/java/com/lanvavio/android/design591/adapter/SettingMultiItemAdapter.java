/*
 * Shows HeaderBean rows in a RecyclerView through two item delegates registered on construction;
 * MultiItemTypeAdapter picks, for each row, the delegate that claims it.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;

import com.lanvavio.android.design591.entry.HeaderBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SettingMultiItemAdapter extends MultiItemTypeAdapter<HeaderBean> {
    public SettingMultiItemAdapter(Context context, List<HeaderBean> datas) {
        super(context, datas);
        addItemViewDelegate(new SettingItemDelagate(context));
        addItemViewDelegate(new SettingPushItemDelagate(context));
    }
}
