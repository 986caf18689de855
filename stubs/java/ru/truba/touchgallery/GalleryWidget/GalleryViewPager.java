// Stands in for TouchGallery's GalleryViewPager (ru.truba.touchgallery, a jar/source widget with no artifact): the
// support ViewPager that pages through the gallery's zoomable images.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
