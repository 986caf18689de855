/*
 * Binds Works entries into rows with a title, an id text and a ScaleImageView. The image view's
 * size is set from the entity before the photo is requested through ImageCacheManager. Each
 * ViewHolder remembers its pending image request so a recycled row can cancel it before binding a
 * new entry. A nested listener fades in an image the first time its URI finishes loading.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.data.ImageCacheManager;
import com.lanvavio.android.design591.entity.Works;
import com.lanvavio.android.design591.widget.ScaleImageView;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WorksAdapter extends BaseBaseAdapter<Works> {
	
	protected LayoutInflater mInflater;
	
	public WorksAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static class ViewHolder {
        private TextView titleTv;
        private TextView posttimeTv;
        private ScaleImageView photoSrcIv;
        public ImageLoader.ImageContainer imageRequest;
    }

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * One static synchronized list records every URI already faded in; it is shared across all
		 * listeners and adapters, and it only grows.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in over 500 ms only on its first completed load; later loads of it
                // show without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

	/**
	 * 重写父类中的getView方法
	 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.design_item_design_works, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.posttimeTv = (TextView) convertView.findViewById(R.id.post_time_tv);
			holder.photoSrcIv = (ScaleImageView) convertView.findViewById(R.id.photo_src_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Cancelling the old request stops an image meant for the row's previous entry from
        // arriving in this recycled view.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        
		final Works entity = mList.get(position);
		holder.titleTv.setText(entity.getTitle());
		holder.posttimeTv.setText(entity.getWorksId());
		holder.titleTv.setTag(entity);
		// An empty width or height falls back to 100; otherwise the text is parsed, so "640" gives
		// 640, and non-numeric text throws.
		int width = entity.getWidth().equals("") ? 100 : Integer.parseInt(entity.getWidth());
		holder.photoSrcIv.setImageWidth(width);
		int height = entity.getHeight().equals("") ? 100 : Integer.parseInt(entity.getHeight());
		holder.photoSrcIv.setImageHeight(height);
		
		/******** 加载远程图片 start *********/
        final String imagePath = entity.getPhotoSrc();
		// The loading and error drawables are fetched on every bind and handed to the listener
		// built for this image view.
		Drawable defaultImageDrawable = mContext.getResources().getDrawable(R.drawable.ic_works_loading);
        Drawable errorImageDrawable = mContext.getResources().getDrawable(R.drawable.loading_error);
        // The returned container is kept in the holder, which is what the cancel step above uses
        // on the next bind of this view.
        holder.imageRequest = ImageCacheManager.loadImage(imagePath,
                ImageCacheManager.getImageListener(holder.photoSrcIv, defaultImageDrawable,
                        errorImageDrawable), 320, 240);

		/******** 加载远程图片 end *********/
        
        return convertView;
    }
	
	public List<Works> mapperItems(List<HashMap<String, String>> items) {
		return null;
	}
}
