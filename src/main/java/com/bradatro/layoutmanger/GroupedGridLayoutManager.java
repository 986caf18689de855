/*
 * Sizes grid cells by group: the span lookup installed in the constructor asks the GroupProvider
 * what each adapter position holds. Child positions take the width returned by getSpanSize(group,
 * positionInGroup), and every other position fills the whole row. For example, with spanCount 3
 * and the default of 1, three children share a row under a full-width header. Without a provider
 * every position fills the row.
 */
package com.bradatro.layoutmanger;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import com.bradatro.adapter.GroupProvider;

public class GroupedGridLayoutManager extends GridLayoutManager {
    private GroupProvider groupProvider;

    public GroupedGridLayoutManager(Context context,
                                    int spanCount,
                                    GroupProvider groupProvider) {
        super(context, spanCount);
        this.groupProvider = groupProvider;
        // Runs after the provider is stored, and the lookup reads the field on each call.
        setupSpanSizeLookup();
    }

    // Override this for a custom span size of the child items
    public int getSpanSize(int groupPosition,
                           int positionInGroup) {
        return 1;
    }

    /* Ignores external lookups so the grouped span size lookup stays in place */
    @Override
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // noop
    }

    private void setupSpanSizeLookup() {
        // Calls the superclass setter directly, because this class's own setter discards whatever
        // it is given.
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int ret = getSpanCount();
                if (groupProvider == null) {
                    return ret;
                }
                int type = groupProvider.getItemType(position);
                if (type == GroupProvider.TYPE_CHILD) {
                    int group = groupProvider.getGroupPosition(position);
                    int positionInGroup = groupProvider.getChildPosition(group, position);
                    ret = GroupedGridLayoutManager.this.getSpanSize(group, positionInGroup);
                }
                return ret;
            }
        });
    }
}
