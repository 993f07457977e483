/*
 * Shows each WordEntiy's name in a grid cell, reusing the barrage row layout.
 */
package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.model.music.WordEntiy;

import java.util.List;

/**
 * 文字表情网格
 */
public class WordGridViewAdapter extends ListBaseAdapter<WordEntiy> {

	public WordGridViewAdapter(List<WordEntiy> list, Context mContext) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout root must be a TextView because the cell is cast to one. Passing parent
			// with false applies the parent's layout params without attaching the view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.barrage_list_item, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getWordname());
		return convertView;
	}
}
