package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.drametro.android.kone.R;
import com.drametro.android.kone.model.chat.PhotoItem;

import java.util.List;

public class AllPhotoAdapter extends BaseAdapter {
	private List<PhotoItem> aibumList;
	private Context mcontext;
	/**
	 * -1 matches no position, so no cell is checked until setSeclection is called.
	 */
	private int clickTemp = -1;
	private int imgwitdh = 300;
	private int imgheight = 300;
	private SharedPreferences mPrefs;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ViewHolder holder;

	public AllPhotoAdapter(List<PhotoItem> aibumList, Context context) {

		this.aibumList = aibumList;
		this.mcontext = context;
		mPrefs = mcontext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		// Side length is (stored width − 20) / 4; with the 720 default that is (720 − 20) / 4 =
		// 175 pixels, and integer division drops any remainder.
		int width = mPrefs.getInt("kone_screen_width", 720) - 20;
		imgwitdh = width / 4;
		imgheight = imgwitdh;

		loader = ImageLoader.getInstance();
		// One loading drawable serves for loading, an empty URI and failure; images are cached in
		// memory and on disk, scaled exactly to the target and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_picture_loading) // resource or
																	// drawable
				.showImageForEmptyUri(R.drawable.ic_picture_loading) // resource
																		// or
																		// drawable
				.showImageOnFail(R.drawable.ic_picture_loading) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Only stores the index and does not call notifyDataSetChanged, so visible cells change only
	 * when they are next bound.
	 */
	public void setSeclection(int temp) {
		clickTemp = temp;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(mcontext).inflate(
					R.layout.photoalbum_gridview_item, null);
			holder = new ViewHolder();
			holder.photo_img_view = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.photo_select = (ImageView) convertView.findViewById(R.id.photo_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind, including for recycled cells, forces the thumbnail to the computed square
		// size.
		ViewGroup.LayoutParams layoutParams = holder.photo_img_view.getLayoutParams();
		layoutParams.width = imgwitdh;
		layoutParams.height = imgheight;
		holder.photo_img_view.setLayoutParams(layoutParams);
		loader.displayImage("file://" + aibumList.get(position).getPath(), holder.photo_img_view,
				options);
		// Both branches set a drawable, so a recycled cell never keeps the previous cell's
		// checkmark.
		if (clickTemp == position) {
			holder.photo_select.setBackgroundResource(R.drawable.cb_on);
		} else {
			holder.photo_select.setBackgroundResource(R.drawable.cb_normal);
		}
		return convertView;

	}

	static class ViewHolder {
		private ImageView photo_img_view;
		private ImageView photo_select;

	}

}
