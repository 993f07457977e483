/*
 * Backs a grid of attachments in which position 0 is the add tile and each later entry shows
 * either its image from a URL or a generic file icon. Clicks are not handled here: they become
 * Messages sent to mhandle, with what 2104 for the add tile, 2110 with the position for another
 * tile, and 2105 with the entity for a delete badge. updateStatus switches whether delete badges
 * are shown on later tiles and redraws. The list is held by reference and replaced through
 * updateListView.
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

import com.bumptech.glide.Glide;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.model.main.QiniuPhotoEntity;

import java.util.List;

/*******************
 * QiniuPotoAdapter 上传图片
 ******************/
public class QiniuPotoAdapter extends BaseAdapter {

	/** 所需的Resources **/
	private Context mContext;

	/** UI **/
	private int mScreenWidth;
	private int mScreenHeight;
	private Handler mhandle;

	/** 数据 **/
	private boolean isDeleteStatus = false;
	private List<QiniuPhotoEntity> mQiniuPhotoList;

	public QiniuPotoAdapter(Handler mhandle, Context mContext, List<QiniuPhotoEntity> list, boolean status) {
		this.mContext = mContext;
		this.mQiniuPhotoList = list;
		this.mhandle = mhandle;
		this.isDeleteStatus = status;

		int mPhone_width = AboutPreferences.getIntPreference("phone_ScreenWidth");
		int mPhone_height = AboutPreferences.getIntPreference("phone_ScreenHeight");

		// Tile width is a quarter of the stored screen width after subtracting 20, e.g. 1080 gives
		// (1080 - 20) / 4 = 265; a height of 1920 gives 1920 / 8 = 240.
		mScreenWidth = (mPhone_width - 20) / 4;
		mScreenHeight = mPhone_height / 8;

	}

	/**
	 * updateListView(更新Item数据)
	 */
	public void updateListView(List<QiniuPhotoEntity> list) {
		this.mQiniuPhotoList = list;
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}

	public void updateStatus(boolean status) {
		this.isDeleteStatus = status;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mQiniuPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQiniuPhotoList.get(position);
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
			converView = LayoutInflater.from(mContext).inflate(R.layout.adapter_qiniu_photo, null);
			viewHolder.img_show_photo = (ImageView) converView.findViewById(R.id.img_show_photo);
			viewHolder.img_delete_photo = (ImageView) converView.findViewById(R.id.img_delete_photo);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// 获取对应的信息
		QiniuPhotoEntity mItem = mQiniuPhotoList.get(position);
		// Position 0 always shows the add drawable and hides its badge with INVISIBLE, which keeps
		// its space, while later tiles use GONE outside delete mode.
		if (position == 0) {
			viewHolder.img_show_photo.setImageResource(R.drawable.img_edit_work_add_photo);
			viewHolder.img_delete_photo.setVisibility(View.INVISIBLE);
		} else {
			if (!isDeleteStatus) {
				viewHolder.img_delete_photo.setVisibility(View.GONE);
			} else {
				viewHolder.img_delete_photo.setVisibility(View.VISIBLE);
			}
			String url = mItem.getUrl();
			String fname = mItem.getFname();

			// Only the file name decides how a tile is drawn: a name containing one of the listed
			// extensions, all lower or all upper case, loads the URL with Glide, and any other
			// name gets the file icon, e.g. "a.Jpg" matches none and shows the icon. With a null
			// name nothing is loaded and the ImageView stays as the recycled row had it.
			if (fname != null) {
				if (fname.contains(".jpg") || fname.contains(".JPG") || fname.contains(".png")
						|| fname.contains(".PNG") || fname.contains(".jpeg") || fname.contains(".JPEG")) {
					Glide.with(mContext).load(url).into(viewHolder.img_show_photo);
				} else {
					// 非图片文件显示默认文件图标
					Glide.with(mContext).load(R.drawable.img_up_user_file).into(viewHolder.img_show_photo);
				}
			}

		}

		// Listeners are set on every bind and replace the earlier ones, so a recycled view always
		// reports the position it shows now.
		viewHolder.img_show_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					Message msg = new Message();
					msg.what = 2104;
					mhandle.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = 2110;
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
					// The entity is read at click time from whatever list is current then, not
					// from mItem.
					msg.obj = mQiniuPhotoList.get(position);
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
