/*
 * Shows each MagicEntiy as an image and its name in a grid cell.
 */
package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.model.music.MagicEntiy;

import java.util.List;

/**
 * 魔法表情网格：图片加名称
 */
public class MagicGridViewAdapter extends ListBaseAdapter<MagicEntiy> {

	public MagicGridViewAdapter(List<MagicEntiy> list, Context mContext) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With no holder, a recycled cell's two views are looked up again on every bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.magic_gridview_item, null);
		}
		// getImgid is used as a drawable resource id, and getMagicname as the label text.
		MagicEntiy entiy = mList.get(position);
		((ImageView) convertView.findViewById(R.id.img_magic)).setImageResource(entiy.getImgid());
		((TextView) convertView.findViewById(R.id.tv_magic_name)).setText(entiy.getMagicname());
		return convertView;
	}
}
