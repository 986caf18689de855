/*
 * Feeds a grid of search cells from two parallel string arrays: mText supplies each cell's label
 * and mTag the value attached to it as a view tag. Cells reuse a ButtonWrapper kept in the view
 * tag.
 */
package com.lanvavio.android.design591.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.design591.R;

public class SearchGridAdapter extends BaseAdapter {
	
	private Context mContext;
	private String[] mText;
	private String[] mTag;
	
	public SearchGridAdapter(Context c, String[] text, String[] tag){
		mContext = c;
		mText = text;
		mTag = tag;
	}

	@Override
	public int getCount() {
		// Count comes from mText alone, so mTag must be at least as long or binding a later
		// position throws.
		return mText.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed, not an array entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ButtonWrapper wrapper;
 
        if (convertView == null) {
            //初始化ButtonWrapper对象
            wrapper = new ButtonWrapper();
                
            //初始化布局文件
            convertView = LayoutInflater.from(mContext).inflate(R.layout.design_item_search_area, null);
 
            //把wrapper对象存入到convertView的标签中
            convertView.setTag(wrapper);
        } else {
        	//如果convertview不为空，则取出存入的ButtonWrapper对象
            wrapper = (ButtonWrapper) convertView.getTag();
        }
 
        //查找文本控件并存入ButtonWrapper
        wrapper.textView = (TextView) convertView.findViewById(R.id.search_area_tv);
        wrapper.textView.setText(mText[position]);
        // Tagging the label view with mTag[position] lets code holding the view read the cell's
        // value.
        wrapper.textView.setTag(mTag[position]);
        
        return convertView;
	}
}
