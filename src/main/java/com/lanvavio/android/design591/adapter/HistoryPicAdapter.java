/*
 * Pages through a list of history picture entries in a ViewPager, giving each page a zoomable
 * PhotoView whose image is loaded from the entry's img_url through GlideUtils. instantiateItem
 * builds the view, attaches it to the container and returns that same view as the page key, which
 * is why isViewFromObject can compare by identity. destroyItem clears the view's Glide request
 * before detaching it.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.android.design591.GlideApp;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.HistoryPicBean;
import com.lanvavio.android.design591.glide.GlideUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class HistoryPicAdapter extends PagerAdapter {

    /**
     * getCount reads this list's size on every call, so an empty list gives a pager with no pages.
     */
    private ArrayList<HistoryPicBean.DataBean.ListBean> beans;
    private Context context;

    public HistoryPicAdapter(Context context, ArrayList<HistoryPicBean.DataBean.ListBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final HistoryPicBean.DataBean.ListBean bean = beans.get(position);
        PhotoView photoView = new PhotoView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoView.setZoomable(true);
        GlideUtils.getInstance().loadImage(context,bean.img_url,photoView,R.mipmap.defualt_1);
        ((ViewPager) container).addView(photoView);
        // The view itself is the page key that destroyItem later receives as object.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoView  photoView= (PhotoView) object;
        if (photoView == null) {
            return;
        }
        // Clearing the view's Glide request before removal cancels any load still in flight, so it
        // cannot land on a view that has left the pager.
        GlideApp.with(context).clear(photoView);
        ((ViewPager) container).removeView(photoView);
    }
}
