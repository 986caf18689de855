// Stands in for zhy flowlayout-lib's TagFlowLayout (com.zhy:flowlayout-lib, not served): a FlowLayout whose
// children are the views of a TagAdapter; tapping a tag calls the adapter's onSelected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        showTags();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    void showTags() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    private <T> void addTag(final TagAdapter<T> tagAdapter, final int position) {
        final View tag = tagAdapter.getView(this, position, tagAdapter.getItem(position));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagAdapter.onSelected(position, tag);
            }
        });
        addView(tag);
    }
}
