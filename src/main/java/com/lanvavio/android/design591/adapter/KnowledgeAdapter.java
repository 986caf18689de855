/*
 * Binds Knowledge entries into rows holding a title, description and photo, with views cached in a
 * ViewHolder stored as the view tag. The title is parsed as HTML while the description is set as
 * plain text. The photo path is passed to ImageLoaderUtils together with the row's image view.
 */
package com.lanvavio.android.design591.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entity.Knowledge;

import java.util.HashMap;
import java.util.List;

public class KnowledgeAdapter extends BaseBaseAdapter<Knowledge> {

	protected LayoutInflater mInflater;
	protected ImageLoaderUtils mImageLoaderUtils;
	
	public KnowledgeAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoaderUtils = new ImageLoaderUtils(mContext);
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No row is built for an empty list; null comes back instead.
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.design_item_design_knowledge, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.description = (TextView) convertView.findViewById(R.id.description_tv);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Knowledge entity = mList.get(position);
		holder.title.setText(Html.fromHtml(entity.getTitle()));
        // The title carries its entity as a tag, so code holding that view can get the row's
        // Knowledge back.
        holder.title.setTag(entity);
        holder.description.setText(entity.getDescription());
        
		/******** 加载远程图片 start *********/
        final String imagePath = entity.getPhotoSrc();
        // The same holder image view receives a new path each time its row is recycled, so the
        // loader is handed the current row's path on every bind.
        mImageLoaderUtils.loadImage(imagePath, holder.photo);
        /******** 加载远程图片 end *********/
        return convertView;
	}

	private static class ViewHolder {
        private TextView title;
        private TextView description;
        private ImageView photo;
    }

	public List<Knowledge> mapperItems(List<HashMap<String, String>> items) {
		return null;
	}
}
