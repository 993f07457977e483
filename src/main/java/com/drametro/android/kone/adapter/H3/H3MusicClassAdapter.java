/*
 * Shows music categories, each with a name, an icon whose address is built from the category id,
 * and a background image visible only on the selected row. SetPassed records the selected position
 * and redraws, and getView compares each row's position against it. updateListView replaces the
 * list and redraws, while setList replaces it without redrawing, so that change shows only after
 * some later redraw.
 */
package com.drametro.android.kone.adapter.H3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.H3.H3MusicClassEntity;

import java.util.List;

/***
 * @Description:音乐点播界面适配器
 * 
 */
public class H3MusicClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<H3MusicClassEntity> dataList;
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();
	/**
	 * Selected position; as an int field it starts at 0, so the first row is highlighted until
	 * SetPassed is called.
	 */
	private int mPosition;

	public H3MusicClassAdapter(Context mContext, List<H3MusicClassEntity> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	// 更新listview数据
	public void updateListView(List<H3MusicClassEntity> mList) {
		this.dataList = mList;
		notifyDataSetChanged();
	}

	public List<H3MusicClassEntity> getList() {
		return dataList;
	}

	public void setList(List<H3MusicClassEntity> dataList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H3MusicClassEntity entity = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false applies the parent's layout params
			// without adding the row to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_music_item, parent, false);
			holder.tv_music_classify_item = (TextView) convertView.findViewById(R.id.tv_music_classify_item);
			holder.img_music_classify_item = (ImageView) convertView.findViewById(R.id.img_music_classify_item);
			holder.img_music_class_item_bg = (ImageView) convertView.findViewById(R.id.img_music_class_item_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = dataList.get(position).getName();
		holder.tv_music_classify_item.setText(name);
		// 分类图片地址由分类ID拼接而成
		String H3MusicImageUrl = "http://img2.example/songType_" + dataList.get(position).getId() + ".png";
		imageLoaderHolder.displayImageForClassify(H3MusicImageUrl, holder.img_music_classify_item);
		// Both branches set visibility because a reused row may still show the highlight from
		// another position.
		if (mPosition == position) {
			holder.img_music_class_item_bg.setVisibility(View.VISIBLE);
		} else {
			holder.img_music_class_item_bg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A position outside 0 to count-1 leaves every row unhighlighted.
	 */
	public void SetPassed(int position) {
		mPosition = position;
		this.notifyDataSetChanged();
	}

	static final class ViewHolder {

		ImageView img_music_classify_item;
		TextView tv_music_classify_item;
		ImageView img_music_class_item_bg;
	}
}
