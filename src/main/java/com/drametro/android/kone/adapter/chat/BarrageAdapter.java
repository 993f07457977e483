/*
 * Shows each preset barrage text in its own row.
 */
package com.drametro.android.kone.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 预设弹幕列表：每行一句弹幕
 */
public class BarrageAdapter extends ListBaseAdapter<String> {

	public BarrageAdapter(List<String> list) {
		// No Context is kept, so mContext is null here; getView inflates with the parent's context
		// instead.
		super(null, list);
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
