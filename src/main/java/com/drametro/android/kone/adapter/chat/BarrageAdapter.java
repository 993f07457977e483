package com.drametro.android.kone.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;

import java.util.List;

/**
 * 预设弹幕列表：每行一句弹幕
 */
public class BarrageAdapter extends BaseAdapter {
	private List<String> mList;

	public BarrageAdapter(List<String> list) {
		this.mList = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.barrage_list_item, parent, false);
		}
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}
}
