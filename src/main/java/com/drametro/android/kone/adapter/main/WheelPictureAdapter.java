/*
 * Feeds a carousel of topic pictures that loops without end. Whenever there is at least one topic
 * the count is Integer.MAX_VALUE, and every position maps back to topic position % size. Each view
 * is a full-size, center-cropped ImageView, reused when the list recycles it. Its image URL gets
 * the media host prefix when it lacks one.
 */
package com.drametro.android.kone.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.util.ToolUtil;

import java.util.List;

/*******************
 * WheelPictureAdapter 轮播图Adapter: one picture per topic, repeated without end, so the
 * callers take position % size.
 ******************/
public class WheelPictureAdapter extends BaseAdapter {

	private Context mContext;
	private List<TopicEntity> mTopicList;
	private ImageLoaderHolder mImageLoaderHolder;

	public WheelPictureAdapter(Context mContext, List<TopicEntity> list) {
		this.mContext = mContext;
		this.mTopicList = list;
		this.mImageLoaderHolder = ImageLoaderHolder.create();
	}

	/**
	 * updateListView(更新数据)
	 */
	public void updateListView(List<TopicEntity> list) {
		// Swaps the list by reference and makes the view ask again for the count and the views, so
		// passing an empty list turns the carousel off.
		this.mTopicList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero for an empty list, so no position is ever requested; getItem needs a non-empty list
		// because its modulo throws ArithmeticException on a size of zero.
		return mTopicList.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// Position 7 with 3 topics gives 7 % 3 = 1, the second topic, so scrolling keeps cycling
		// through the list.
		return mTopicList.get(position % mTopicList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views handed back for reuse are the ImageViews built below, so the cast holds and only
		// the image is rebound.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String image = ((TopicEntity) getItem(position)).getImage();
		// Values that ToolUtil.isHaveHttp rejects are treated as paths on the media host and
		// prefixed; the others are used as given.
		if (!ToolUtil.isHaveHttp(image)) {
			image = "http://media.example" + image;
		}
		mImageLoaderHolder.displayImageForTopicImage(image, imageView);
		return imageView;
	}
}
