/*
 * Shows star singers with a name and an avatar. The "language_is_pinyin" preference is read on
 * each bind and decides whether the name is followed by its converted form in parentheses. The
 * avatar address is built from the singer id. updateListView replaces the list and redraws, while
 * setList replaces it without redrawing.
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
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.Song.SingerEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description:明星歌手界面的适配器
 * 
 */
public class H3SingerListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this empty initial list with the caller's list, which the adapter
	 * shares rather than copies.
	 */
	private List<SingerEntity> dataList = new ArrayList<SingerEntity>();
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

	public H3SingerListAdapter(Context mContext, List<SingerEntity> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	// 更新listview数据
	public void updateListView(List<SingerEntity> mList) {
		this.dataList = mList;
		notifyDataSetChanged();
	}

	public List<SingerEntity> getList() {
		return dataList;
	}

	public void setList(List<SingerEntity> dataList) {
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
		SingerEntity entity = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false applies the parent's layout params
			// without adding the row to the parent yet.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_singer_list, parent, false);
			holder.tv_h3_singer_name = (TextView) convertView.findViewById(R.id.tv_h3_singer_name);
			holder.img_h3_singer_avatar = (ImageView) convertView.findViewById(R.id.img_h3_singer_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = entity.getName();
		// Read per row, so a change to the preference shows on the next redraw without rebuilding
		// the adapter.
		boolean pinyin = AboutPreferences.getBooleanPreference("language_is_pinyin");
		if (!pinyin) {
			holder.tv_h3_singer_name.setText(name);
		} else {
			// 汉字转拼音
			String Name_pinyin = Pinyin4jUtil.converterToFirstSpell(name);
			// For a name X the row shows "X(" plus the converted form plus ")".
			holder.tv_h3_singer_name.setText(name + "(" + Name_pinyin + ")");
		}
		// 歌手头像地址由歌手ID拼接而成
		String H3MusicImageUrl = "http://img1.example/singer/" + entity.getSinger_id() + ".jpg";
		imageLoaderHolder.displayImageForSingerAvatar(H3MusicImageUrl, holder.img_h3_singer_avatar);
		return convertView;
	}

	static final class ViewHolder {
		ImageView img_h3_singer_avatar;
		TextView tv_h3_singer_name;
	}
}
