package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.music.MagicEntiy;

import java.util.List;

/**
 * 魔法表情网格：图片加名称
 */
public class MagicGridViewAdapter extends BaseAdapter {
	private List<MagicEntiy> list;
	private Context mContext;

	public MagicGridViewAdapter(List<MagicEntiy> list, Context mContext) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.magic_gridview_item, null);
		}
		MagicEntiy entiy = list.get(position);
		((ImageView) convertView.findViewById(R.id.img_magic)).setImageResource(entiy.getImgid());
		((TextView) convertView.findViewById(R.id.tv_magic_name)).setText(entiy.getMagicname());
		return convertView;
	}
}
