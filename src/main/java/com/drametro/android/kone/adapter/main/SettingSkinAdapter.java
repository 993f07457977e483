/*
 * Shows skin thumbnails from an array of drawable resource ids in a three-column grid. It marks
 * the skin whose id is saved under kone_skin_nowskin in the kone_config preferences. Each bind
 * decodes a thumbnail downsampled to a cell size that is computed once from the screen width. It
 * then checks the saved id and, for the selected cell, hands that cell's view to an optional
 * OnItemChangeListener.
 */
package com.drametro.android.kone.adapter.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.ToolUtil;

/**
 * 个性化列表适配器
 */
public class SettingSkinAdapter extends BaseAdapter {

	private Context mContext;
	private int[] skinResIds;
	private int imageWidth;
	private int imageHight;
	private SharedPreferences mPrefs;
	private OnItemChangeListener onItemChangeListener;

	public SettingSkinAdapter(Context context, int[] skinRes) {
		mContext = context;
		skinResIds = skinRes;
		mPrefs = mContext.getSharedPreferences("kone_config",
				Context.MODE_PRIVATE);
		// This needs mContext to be set first, because the 40dp margin is converted to pixels
		// through it.
		initImageSise();
	}
	
	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}
	
	private void initImageSise() {
		// 三列平分除去间距后的屏幕宽度
		int space = ToolUtil.dip2px(mContext, 40.0F);
		imageWidth = (AppConfig.widthPixels - space) / 3;
		// For example, on a 1080-pixel-wide screen where the 40dp margin converts to 120px, the
		// width is (1080 - 120) / 3 = 320 and the height is (int) (320 * 1.55) = 496.
		imageHight = (int) (imageWidth * 1.55);
	}

	public void updateListView(int[] skinRes) {
		skinResIds = skinRes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return skinResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return skinResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 缩略图资源id
		int resId = skinResIds[position];
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.setting_skin_gridviewitem_layout, parent, false);
			viewHolder.contentIV = (ImageView) convertView
					.findViewById(R.id.setting_skin_item_image_iv);
			viewHolder.signIV = (ImageView) convertView
					.findViewById(R.id.setting_skin_item_selected_sign_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示图片
		Bitmap thumbBitmap = getThumbImage(resId);
		if (thumbBitmap != null) {
			viewHolder.contentIV.setImageBitmap(thumbBitmap);
		} else {
			viewHolder.contentIV.setBackgroundColor(Color.rgb(0, 0, 0));
		}

		// The saved skin is read on every bind, so only its cell shows the mark, recycled or not.
		if (mPrefs.getInt("kone_skin_nowskin", -1) == resId) {
			viewHolder.signIV.setVisibility(View.VISIBLE);
			if (onItemChangeListener != null) {
				// The listener receives the selected cell's view on every bind of that cell, so it
				// can be called repeatedly while the grid scrolls.
				onItemChangeListener.back(convertView);
			}
		} else {
			viewHolder.signIV.setVisibility(View.GONE);
		}
		FontManager.changeFonts((ViewGroup) convertView, mContext);
		return convertView;
	}

	/**
	 * Decodes in two passes. The first pass reads only the bounds to get the raw size; the second
	 * decodes the pixels with a sample size that ImageUtil picks for the cell size.
	 */
	private Bitmap getThumbImage(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置true，仅解码边界，但并不解码像素
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		// 得到图片的实际宽度
		int rawWidth = options.outWidth;
		// 得到图片的实际高度
		int rawHeight = options.outHeight;
		// 取得自定义ImageView显示好的尺寸
		int newWidth = imageWidth;
		int newHeight = imageHight;
		options.inSampleSize = ImageUtil.calculateInSampleSize(rawWidth,
				rawHeight, newWidth, newHeight);
		options.inJustDecodeBounds = false;// 设回false
		Bitmap thumb = null;
		// On OutOfMemoryError it requests garbage collection and retries once. If the retry also
		// fails, null is returned and getView falls back to a black background.
		try {
			thumb = BitmapFactory.decodeResource(mContext.getResources(),
					resId, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			try {
				thumb = BitmapFactory.decodeResource(mContext.getResources(),
						resId, options);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			}
		}
		return thumb;
	}

	public interface OnItemChangeListener {
		/**
		 * Called with the View of the currently selected skin cell.
		 */
		void back(Object view);
	}

	final class ViewHolder {
		ImageView contentIV;
		ImageView signIV;
	}

}
