/*
 * Shows singers as rows of name and avatar. The avatar URL is the singer id plus ".jpg", with the
 * server's singer path put in front when ToolUtil.isHaveHttp rejects that string. Avatars load
 * through one ImageLoaderHolder per adapter. The list is held by reference and replaced through
 * updateListView.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.util.ToolUtil;

import java.util.List;

public class MusicHotSingerAdapter extends BaseAdapter {

	private Context mContext;
	private List<SingerEntity> dataList;
	private ImageLoaderHolder imageLoaderHolder;

	public MusicHotSingerAdapter(Context context, List<SingerEntity> dataList) {
		this.imageLoaderHolder = ImageLoaderHolder.create();
		this.mContext = context;
		this.dataList = dataList;
	}

	public void updateListView(List<SingerEntity> dataList) {
		// Swaps the reference without copying, then redraws every visible row.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		SingerEntity dataItemEntity = dataList.get(position);
		// Inflates only when no view is recycled. Without a parent the inflater drops the item
		// root's layout_ attributes.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.music_hotsinger_item, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.img_music_hot_singe);
			holder.typeNameTV = (TextView) view
					.findViewById(R.id.tv_music_hot_singer_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.typeNameTV.setText(dataItemEntity.getSINGER());

		// A singer id of 12 gives "12.jpg". The isHaveHttp check then decides whether the server
		// path goes in front.
		String imageUrl = dataItemEntity.getSINGERID() + ".jpg";
		// 判断是否有网络地址
		if (!ToolUtil.isHaveHttp(imageUrl)) {
			imageUrl = "http://api.karaoke.example/kone/singer/" + imageUrl;
		}

		// Called on every bind, so a recycled image view is handed the new row's URL.
		imageLoaderHolder.displayImageForSingerAvatar(imageUrl,
				holder.imageView);
		return view;
	}

	final class ViewHolder {
		ImageView imageView;
		TextView typeNameTV;
	}
}
