/*
 * Lists singer categories by name only. Rows are recycled through a ViewHolder kept as the view's
 * tag, and updateListView swaps the backing list and redraws.
 */
package com.drametro.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.H3.H3SingerClassEntity;

import java.util.List;

/**
 * 
 * @Description:点歌界面选歌歌手分类适配器
 * 
 */
public class H3SingerClassAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so every count, item and row read uses whichever list was last passed in.
	 */
	private List<H3SingerClassEntity> dataList;

	public H3SingerClassAdapter(Context mContext, List<H3SingerClassEntity> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	// 更新listview数据
	public void updateListView(List<H3SingerClassEntity> mList) {
		this.dataList = mList;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H3SingerClassEntity entity = dataList.get(position);
		ViewHolder mHolder;
		// Only a missing convertView triggers inflation and the view lookup; reused rows take the
		// cached holder from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_singer_class, null);
			mHolder.tv_h3_singer_class_name = (TextView) convertView.findViewById(R.id.tv_h3_singer_class_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, new or reused, so a reused row never shows a previous category's
		// name.
		mHolder.tv_h3_singer_class_name.setText(entity.getName());
		return convertView;
	}

	final class ViewHolder {
		TextView tv_h3_singer_class_name;
	}
}
