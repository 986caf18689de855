package com.bradatro.adapter;

/**
 * A grouped list as GroupedGridLayoutManager sees it: which kind each adapter position is, and where a child stands.
 */
public interface GroupProvider {
    int TYPE_CHILD = 2;

    int getItemType(int position);

    int getGroupPosition(int position);

    int getChildPosition(int groupPosition, int position);
}
