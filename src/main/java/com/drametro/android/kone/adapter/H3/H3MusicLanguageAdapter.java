/*
 * Lists language choices as text rows. The selected row is drawn on a pressed background and the
 * rest on a default one. SetPassed stores the selected position and redraws. updateListView and
 * setList both replace the list, but only updateListView triggers a redraw.
 */
package com.drametro.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.H3.H3MusicLanguageEntity;

import java.util.List;

/***
 * @Description:音乐语种控制适配器
 * 
 */
public class H3MusicLanguageAdapter extends BaseAdapter {
	private Context mContext;
	private List<H3MusicLanguageEntity> dataList;
	/**
	 * As an int field this starts at 0, so the first language appears selected before SetPassed is
	 * ever called.
	 */
	private int mPosition;

	public H3MusicLanguageAdapter(Context mContext, List<H3MusicLanguageEntity> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	// 更新listview数据
	public void updateListView(List<H3MusicLanguageEntity> mList) {
		this.dataList = mList;
		notifyDataSetChanged();
	}

	public List<H3MusicLanguageEntity> getList() {
		return dataList;
	}

	public void setList(List<H3MusicLanguageEntity> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_music_language, parent, false);
			holder.tv_h3_music_language_item = (TextView) convertView.findViewById(R.id.tv_h3_music_language_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = dataList.get(position).getName();
		holder.tv_h3_music_language_item.setText(name);
		// Each bind sets one of the two backgrounds, so a reused row never keeps a stale
		// selection.
		if (mPosition == position) {
			holder.tv_h3_music_language_item.setBackgroundResource(R.drawable.background_h3_music_language_pressed);
		} else {
			holder.tv_h3_music_language_item.setBackgroundResource(R.drawable.background_h3_music_language_default);
		}
		return convertView;
	}

	/**
	 * Only one position is held, so calling this with a new position moves the highlight.
	 */
	public void SetPassed(int position) {
		mPosition = position;
		this.notifyDataSetChanged();
	}

	static final class ViewHolder {

		TextView tv_h3_music_language_item;
	}
}
