// Stands in for TouchGallery's BasePagerAdapter (ru.truba.touchgallery, a jar/source widget with no artifact): a
// pager adapter over a list of image sources that reports the page that becomes current.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context context;
    protected final List<String> resources;
    private OnItemChangeListener onItemChangeListener;
    private int currentPosition = -1;

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    public BasePagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // This stub only reports the new position. TouchGallery's adapter also hands the new
        // page's image view to the GalleryViewPager for zooming.
        if (position != currentPosition) {
            currentPosition = position;
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChange(position);
            }
        }
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
