/*
 * Feeds a list widget with hot singers, showing each singer's name and an avatar loaded through
 * the shared ImageLoaderHolder. getView recycles rows through a ViewHolder stored as the view's
 * tag. updateListView swaps the backing list and asks the widget to redraw, so the next getCount
 * and getView calls read the new list.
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
import com.drametro.android.kone.model.Song.SingerEntity;

import java.util.List;

/***
 * @Description:音乐搜索界面热门歌手适配器
 * 
 */
public class H3HotSingerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter holds the caller's list itself, not a copy, so getCount, getItem and getView
	 * read whatever that list holds at redraw time.
	 */
	private List<SingerEntity> dataList;
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

	public H3HotSingerAdapter(Context mContext, List<SingerEntity> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	// 更新listview数据
	public void updateListView(List<SingerEntity> mList) {
		dataList = mList;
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
		SingerEntity entity = dataList.get(position);
		ViewHolder mHolder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// child views are looked up once and cached in the tag; reused rows skip both steps.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_h3_hot_singer, null);
			mHolder.img_music_hot_singe = (ImageView) convertView.findViewById(R.id.img_music_hot_singe);
			mHolder.tv_music_hot_singer_name = (TextView) convertView.findViewById(R.id.tv_music_hot_singer_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tv_music_hot_singer_name.setText(entity.getName());
		// 歌手头像地址由歌手ID拼接而成
		String Url = entity.getSinger_id() + ".jpg";
		String SingnerImageUrl = "http://img1.example/singer/" + Url;
		// Runs on every bind, including reused rows, so each reused image view is handed the
		// current row's address.
		imageLoaderHolder.displayImageForSingerAvatar(SingnerImageUrl, mHolder.img_music_hot_singe);
		return convertView;
	}

	final class ViewHolder {

		ImageView img_music_hot_singe;
		TextView tv_music_hot_singer_name;

	}
}
