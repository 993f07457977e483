/*
 * Binds a list of KTVInfoEntity records to list rows, each showing a remote image, a title, a
 * description and a sales-deadline line. The adapter holds a reference to the caller's list.
 * updateListView swaps in a new list and triggers a redraw. getView reuses recycled rows through a
 * ViewHolder stored in the view's tag.
 */
package com.drametro.android.kone.adapter.kspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kspace.KTVInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * K空间POIlist适配器
 */
public class KSpacePOIListAdapter extends BaseAdapter {

	private List<KTVInfoEntity> poiList = new ArrayList<KTVInfoEntity>();
	private Context mContext;

	public KSpacePOIListAdapter(Context context, List<KTVInfoEntity> list) {
		mContext = context;
		// The caller's list is kept by reference, not copied, so a null list makes getCount throw
		// a NullPointerException.
		poiList = list;
	}

	public void updateListView(List<KTVInfoEntity> list) {
		poiList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay attached to an entity across
		// updateListView.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		KTVInfoEntity mContent = poiList.get(position);
		ViewHolder viewHolder;
		// The findViewById lookups run only when a row is first inflated; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kspace_poilist_item_layout, arg2, false);
			viewHolder.ivKspaceImage = (ImageView) convertView
					.findViewById(R.id.kspace_picture_iv);
			viewHolder.NameTV = (TextView) convertView
					.findViewById(R.id.kspace_ktv_name_tv);
			viewHolder.addressTV = (TextView) convertView
					.findViewById(R.id.kspace_poilistitem_address);
			viewHolder.telTV = (TextView) convertView
					.findViewById(R.id.kspace_poilistitem_tel_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示图片
		ImageLoaderHolder holder = ImageLoaderHolder.create();
		holder.displayImageForKSpace(mContent.getS_image_url(),
				viewHolder.ivKspaceImage);
		viewHolder.addressTV.setText(mContent.getDescription());
		viewHolder.NameTV.setText(mContent.getTitle());
		// Despite its name, telTV shows the sales-deadline label joined to the purchase deadline,
		// not a phone number.
		viewHolder.telTV.setText(mContext.getString(R.string.sales_deadline)
				+ mContent.getPurchase_deadline());
		FontManager.changeFonts((ViewGroup) convertView, mContext);
		return convertView;
	}

	final static class ViewHolder {
		ImageView ivKspaceImage;
		TextView addressTV;
		TextView NameTV;
		TextView telTV;
	}

}
