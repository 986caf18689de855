/*
 * Pages through images with fragments: each page is a CommPicDetailFragment built from one
 * CommImageBean and its index.
 */
package com.lanvavio.android.design591.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvavio.android.design591.entry.CommImageBean;
import com.lanvavio.android.design591.fragment.CommPicDetailFragment;

import java.util.ArrayList;

public class CommImageDetailAdapter extends FragmentStatePagerAdapter {
    private ArrayList<CommImageBean> images;

    public CommImageDetailAdapter(FragmentManager fm, ArrayList<CommImageBean> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager adapter calls this only when it has no saved fragment for the position, and
        // each call builds a new fragment.
        return CommPicDetailFragment.newInstance(images.get(position), position);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
