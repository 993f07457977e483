/*
 * Binds FansEntity rows to a recycled two-field layout, loading the avatar through
 * ImageLoaderHolder and setting the nickname. It keeps no state beyond the context and list held
 * by its base class.
 */
package com.drametro.android.kone.nouse.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kfriend.FansEntity;

import java.util.List;

/**
 * 关注/粉丝（和找朋友结果）列表适配器：每行头像和昵称
 */
public class FansAdapter extends ListBaseAdapter<FansEntity> {

	public FansAdapter(Context context, List<FansEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when nothing can be recycled, and caches the two views in a ViewHolder
		// kept as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fans_item, parent, false);
			holder.img_fans_avatar = (ImageView) convertView.findViewById(R.id.img_fans_avatar);
			holder.tv_fans_nickname = (TextView) convertView.findViewById(R.id.tv_fans_nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are rebound on each call, so a reused row shows this position's user, not
		// the earlier one.
		FansEntity entity = mList.get(position);
		ImageLoaderHolder.create().displayImageForUserAvatar(entity.getAvatar(), holder.img_fans_avatar);
		holder.tv_fans_nickname.setText(entity.getNickname());
		return convertView;
	}

	final static class ViewHolder {
		ImageView img_fans_avatar;
		TextView tv_fans_nickname;
	}
}
