/*
 * Pages through a fixed list of AntsFragmentV4 instances, so a page's position is its index in the
 * list.
 */
package com.lanvavio.android.design591.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvavio.android.design591.base.AntsFragmentV4;

import java.util.ArrayList;

public class FragmentStateAdapter extends FragmentStatePagerAdapter {

    private ArrayList<AntsFragmentV4> fragments;

    public FragmentStateAdapter(FragmentManager fm, ArrayList<AntsFragmentV4>  fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the existing instance from the list rather than a new fragment, so the list must
        // keep a fragment at each position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
