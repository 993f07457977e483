/*
 * Lists singers, one row each with a name and an avatar, reusing inflated rows through a
 * ViewHolder stored as the view's tag. The data list and the context come from ListBaseAdapter.
 * The avatar URL is built from the singer id and loaded by ImageLoaderHolder.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.util.ToolUtil;

import java.util.List;

/**
 * Singer list (top singers of an area, more search results): one avatar and one name per singer.
 * The list is held by reference and swapped in updateListView.
 */
public class TopSortListViewAdapter extends ListBaseAdapter<SingerEntity> {

	private ImageLoaderHolder imageLoaderHolder;

	public TopSortListViewAdapter(Context context, List<SingerEntity> dataList) {
		super(context, dataList);
		this.imageLoaderHolder = ImageLoaderHolder.create();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When convertView is null a row is inflated and its two views are looked up once; a
		// recycled row gets its holder back from the tag, so both fields are always set before
		// use.
		ViewHolder holder = null;
		View view = convertView;
		SingerEntity entity = mList.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.area_top_singer_listitem_alyout, parent, false);
			holder.nameTV = (TextView) view.findViewById(R.id.singer_area_item_name_tv);
			holder.imageIV = (ImageView) view.findViewById(R.id.singer_area_item_image_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.nameTV.setText(entity.getSINGER());
		// The avatar is named by singer id alone, for example id 42 gives "42.jpg", which is then
		// put under the avatar path on the singer image host.
		String imageUrl = entity.getSINGERID() + ".jpg";
		if (!ToolUtil.isHaveHttp(imageUrl)) {
			imageUrl = "http://singer-images.example/avatars/singer/" + imageUrl;
		}
		// The image is set on every bind, so a recycled row never keeps the previous singer's
		// avatar.
		imageLoaderHolder.displayImageForSingerAvatar(imageUrl, holder.imageIV);
		return view;
	}

	final static class ViewHolder {
		TextView nameTV;
		ImageView imageIV;
	}
}
