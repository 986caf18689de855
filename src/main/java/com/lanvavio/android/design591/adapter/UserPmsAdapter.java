/*
 * Turns maps of message fields into UserPms entities through mapperItems and binds those entities
 * into rows of title, type and post time. Entries whose isRead ends in "1" get a grey title and
 * all others black. A ViewHolder in the view tag keeps the lookups to one per inflated row.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseBaseAdapter;
import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entity.UserPms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserPmsAdapter extends BaseBaseAdapter<UserPms> {
	
	protected LayoutInflater mInflater;
	protected ImageLoaderUtils mImageLoaderUtils;
	
	public UserPmsAdapter(Context c) {
		super(c);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoaderUtils = new ImageLoaderUtils(mContext);
	}

	private static class ViewHolder {
		public TextView title;
		public TextView pmsType;
		public TextView posttime;
	}

	
	/**
	 * 重写父类中的getView方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// The entity is read before any empty check, so position must index an existing list
		// entry.
		final UserPms entity = mList.get(position);
		// 判断是否新试图
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.design_item_user_pms,
					null);

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.pmsType = (TextView) convertView.findViewById(R.id.pms_type);
			viewHolder.posttime = (TextView) convertView.findViewById(R.id.posttime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(entity.getTitle());
		viewHolder.pmsType.setText(entity.getPmsType());
		viewHolder.posttime.setText(entity.getPosttime());
		// Both branches set a colour because a recycled row keeps the colour of its previous
		// message; isRead "1" gives grey and "0" gives black.
		if(entity.getIsRead().endsWith("1")){
			// Opaque grey in ARGB.
			viewHolder.title.setTextColor(0xff666666);
		}
		else{
			viewHolder.title.setTextColor(Color.BLACK);
		}
		viewHolder.title.setTag(entity);
		
		return convertView;
	}
	
	public List<UserPms> mapperItems(List<HashMap<String, String>> items) {
		List<UserPms> list = new ArrayList<UserPms>();
        // A null or empty input yields an empty list, never null; two maps give two entities in
        // the same order, and a missing key leaves that field null.
        if(items!=null && items.size()>0){
	        for(int i = 0; i < items.size(); i++){
	        	HashMap<String, String> item = items.get(i);
	        	UserPms entity = new UserPms();
	        	entity.setPmsId(item.get("pms_id"));
	        	entity.setTitle(item.get("title"));
	        	entity.setPmsType(item.get("pms_type"));
	        	entity.setIsRead(item.get("is_read"));
	        	entity.setPosttime(item.get("posttime"));
	        	list.add(entity);
	        } 
	        return list;
        }
        else{
        	return list;
        }
	}
}
