package com.lanvavio.android.baselib.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of entities; subclasses write getView.
 */
public abstract class BaseBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList = new ArrayList<T>();
	protected ListView mListView;

	public BaseBaseAdapter(Context context) {
		mContext = context;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	/** Replaces the entity at index. */
	public void setList(int index, T entity) {
		mList.set(index, entity);
		notifyDataSetChanged();
	}

	/** Appends the entities. */
	public void addList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/** Puts the entities before the present ones. */
	public void insertList(List<T> list) {
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}
}
