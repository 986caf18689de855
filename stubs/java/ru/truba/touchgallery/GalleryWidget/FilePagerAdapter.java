// Stands in for TouchGallery's FilePagerAdapter (ru.truba.touchgallery, a jar/source widget with no artifact): one
// zoomable image (PhotoView, from the served photoview library) per image file path.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FilePagerAdapter extends BasePagerAdapter {

    public FilePagerAdapter(Context context, List<String> filePaths) {
        super(context, filePaths);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(context);
        view.setImageBitmap(BitmapFactory.decodeFile(resources.get(position)));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }
}
