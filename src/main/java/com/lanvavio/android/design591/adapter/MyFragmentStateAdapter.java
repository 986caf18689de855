/*
 * Serves a fixed list of prebuilt fragments to a ViewPager, with tab titles taken from a parallel
 * list at the same positions.
 */
package com.lanvavio.android.design591.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvavio.android.design591.base.AntsFragmentV4;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentStateAdapter extends FragmentStatePagerAdapter {
    private List<AntsFragmentV4> fragments;
    /**
     * Must hold at least as many entries as fragments, since getPageTitle indexes it by page
     * position; a shorter list throws IndexOutOfBoundsException.
     */
    private ArrayList<String> titles;


    public MyFragmentStateAdapter(FragmentManager fm, ArrayList<String> titles, List<AntsFragmentV4> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
