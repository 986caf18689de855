/*
 * Creates a new SearchImageDetailFragment for each search result image the ViewPager asks for,
 * passing it the image bean, the current keyword and its position.
 */
package com.lanvavio.android.design591.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvavio.android.design591.entry.ImageDetailBean;
import com.lanvavio.android.design591.fragment.SearchImageDetailFragment;

import java.util.ArrayList;

public class SearchImageDetailAdapter extends FragmentStatePagerAdapter {

    //ViewPager里面要显示的Fragment的集合
    public ArrayList<Fragment> fragments;

    public FragmentManager fragmentManager;
    private ArrayList<ImageDetailBean> imageList;
    /**
     * Read only when getItem runs, so set it before the pager first builds pages; pages built
     * earlier keep the keyword they were given.
     */
    public String keyword;

    public SearchImageDetailAdapter(FragmentManager fm, ArrayList<ImageDetailBean> imageList) {
        super(fm);
        this.fragmentManager = fm;
        this.imageList = imageList;
        //初始化Fragment集合
        fragments = new ArrayList<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        SearchImageDetailFragment fragment = SearchImageDetailFragment.newInstance(imageList.get(position),keyword,position);
        // Every call appends, so a position rebuilt after being discarded is added again, and list
        // order need not match page positions.
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }
}
