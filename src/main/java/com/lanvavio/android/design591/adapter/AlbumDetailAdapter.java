/*
 * Pages through the full-size album images with a ViewPager. Each page is a new zoomable
 * PhotoView, loaded through GlideUtils and added to the container. The page view itself is the key
 * the pager tracks. When a page is destroyed, its Glide request is cleared before the view is
 * removed.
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
import com.lanvavio.android.design591.entry.AlbumListBean;
import com.lanvavio.android.design591.glide.GlideUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AlbumDetailAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<AlbumListBean.DataBean.ListBean> albums;

    public AlbumDetailAdapter(Context context, ArrayList<AlbumListBean.DataBean.ListBean> albums){
            this.context = context;
            this.albums = albums;
        }

    @Override
    public int getCount() {
            // The page count follows the list size, and the list must not be null.
            return albums.size();
        }

    @Override
    public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

            AlbumListBean.DataBean.ListBean albumBean = albums.get(position);

            // A new view is built for every page; views are not recycled between pages.
            PhotoView photoView = new PhotoView(context);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setZoomable(true);
            GlideUtils.getInstance().loadImage(context, albumBean.big_img_url, photoView,R.mipmap.defualt_1);

            ViewPager viewPage = (ViewPager) container;
            viewPage.addView(photoView);
            // The view itself is returned as the page key, which the identity check in
            // isViewFromObject depends on.
            return photoView;
        }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView imageView = (PhotoView) object;
        if (imageView == null) return;
        // Clearing releases this view's Glide request so an image still loading does not land on a
        // removed view.
        GlideApp.with(context).clear(imageView);
        ((ViewPager) container).removeView(imageView);
    }

}
