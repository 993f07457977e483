/*
 * Shows singer category entries in a list, one name per row. Each row is inflated once, and a
 * holder stored in the row's tag keeps its text view, so reused rows skip the lookup.
 * updateListView swaps the backing list and redraws.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.music.SingerClassEntity;

import java.util.List;

public class SingerClassifyAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * 分类列表
	 */
	private List<SingerClassEntity> dataList;
	public SingerClassifyAdapter(Context context,List<SingerClassEntity> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}
	
	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it also show
	 * once the list is redrawn.
	 */
	public void updateListView(List<SingerClassEntity> dataList) {
		this.dataList = dataList;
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
		// The position doubles as the id, so ids move with rows whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SingerClassEntity entity = dataList.get(position);
		
		if(convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the root's layout params from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_singer_item, null);
			holder.typeNameTV = (TextView) convertView.findViewById(R.id.classify_music_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typeNameTV.setText(entity.getName());
		return convertView;
	}
	
	final class ViewHolder {
		//名称
		TextView typeNameTV;
	}

}
