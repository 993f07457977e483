/*
 * Backs a grid of local image paths in which position 0 is the add tile and every later entry is
 * drawn from the file system through ImageLoaderHolder. Taps become Messages sent to mhandle: what
 * 2104 when the add tile is tapped, and 2105 with the position in arg1 when a delete badge is
 * tapped. A tap on any other image sends nothing. Entry 0 of the list takes up the add slot and is
 * never displayed.
 */
package com.drametro.android.kone.adapter.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.ImageLoaderHolder;

import java.util.List;

/*******************
 * ThePotoAdapter 上传图片
 ******************/
public class ThePotoAdapter extends BaseAdapter {

	/** 所需的Resources **/
	private Context mContext;

	/** UI **/
	private int mScreenWidth;
	private int mScreenHeight;
	private ImageLoaderHolder mImageLoaderHolder;
	private Handler mhandle;

	/** 数据 **/
	private List<String> mTopicEntityList;

	public ThePotoAdapter(Handler mhandle, Context mContext, List<String> list) {
		this.mContext = mContext;
		this.mTopicEntityList = list;
		this.mhandle = mhandle;

		int mPhone_width = AboutPreferences.getIntPreference("phone_ScreenWidth");
		int mPhone_height = AboutPreferences.getIntPreference("phone_ScreenHeight");

		// Tile width is (screen width - 20) / 4 and height is screen height / 8, e.g. 1080 x 1920
		// gives 265 x 240.
		mScreenWidth = (mPhone_width - 20) / 4;
		mScreenHeight = mPhone_height / 8;

		mImageLoaderHolder = ImageLoaderHolder.create();
	}

	/**
	 * updateListView(更新Item数据)
	 */
	public void updateListView(List<String> list) {
		this.mTopicEntityList = list;
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}

	@Override
	public int getCount() {
		return mTopicEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.adapter_the_photo, null);

			viewHolder.img_show_photo = (ImageView) converView.findViewById(R.id.img_show_photo);
			viewHolder.img_delete_photo = (ImageView) converView.findViewById(R.id.img_delete_photo);


			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		if (position == 0) {
			viewHolder.img_show_photo.setImageResource(R.drawable.img_edit_work_add_photo);
			viewHolder.img_delete_photo.setVisibility(View.INVISIBLE);
		} else {
			// Later tiles always show the delete badge, since this adapter has no delete mode
			// switch.
			viewHolder.img_delete_photo.setVisibility(View.VISIBLE);
			// 获取对应的信息
			String eurl = mTopicEntityList.get(position);

			mImageLoaderHolder.displayImageForAvatar("file://" + eurl,viewHolder.img_show_photo);
		}

		// Set on every bind so a recycled view carries its current position.
		viewHolder.img_show_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					Message msg = new Message();
					msg.what = 2104;
					mhandle.sendMessage(msg);

				}

			}
		});

		viewHolder.img_delete_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position != 0) {
					Message msg = new Message();
					msg.what = 2105;
					// Only the index is sent, so the handler has to resolve it against the same
					// list this adapter shows.
					msg.arg1 = position;
					mhandle.sendMessage(msg);

				}

			}
		});
		return converView;
	}

	static final class ViewHolder {
		/* UI赋值 */
		ImageView img_show_photo;
		ImageView img_delete_photo;
	}
}
