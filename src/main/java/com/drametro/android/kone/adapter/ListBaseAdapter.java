/*
 * Base for list adapters that show one row per element of mList; subclasses supply only getView.
 */
package com.drametro.android.kone.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：持有 Context 和一页数据，一项一行；updateListView 换上新列表并刷新。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ListBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void updateListView(List<T> list) {
		// Keeps the caller's list itself, not a copy, so later changes to that list appear on the
		// next redraw.
		this.mList = list;
		notifyDataSetChanged();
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
		// Ids are positions, so they change when the list is reordered.
		return position;
	}
}
