package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.music.WordEntiy;

import java.util.List;

/**
 * 文字表情网格
 */
public class WordGridViewAdapter extends BaseAdapter {
	private List<WordEntiy> list;
	private Context mContext;

	public WordGridViewAdapter(List<WordEntiy> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.barrage_list_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getWordname());
		return convertView;
	}
}
