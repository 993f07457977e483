/*
 * Fills each blacklist row from one BlackEntity and reports a tap on its remove text to the
 * listener set through setLaHeiDeleteListener, passing only the entity's id. Rows are recycled
 * through a ViewHolder kept in the view's tag, so inflation and view lookup happen once per row
 * view.
 */
package com.drametro.android.kone.nouse.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.user.BlackEntity;

import java.util.List;

/**
 * 黑名单列表适配器：每行头像、昵称和“移除”，移除时把该条的 id 交给 LaHeiDeleteListener
 */
public class UserBlackdapter extends ListBaseAdapter<BlackEntity> {

	/**
	 * May stay null; then taps on remove do nothing.
	 */
	private LaHeiDeleteListener mLaHeiDeleteListener;

	public UserBlackdapter(Context context, List<BlackEntity> list) {
		super(context, list);
	}

	public void setLaHeiDeleteListener(LaHeiDeleteListener listener) {
		this.mLaHeiDeleteListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are cached in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_black_item, parent, false);
			holder.img_black_avatar = (ImageView) convertView.findViewById(R.id.img_black_avatar);
			holder.tv_black_nickname = (TextView) convertView.findViewById(R.id.tv_black_nickname);
			holder.tv_black_delete = (TextView) convertView.findViewById(R.id.tv_black_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BlackEntity entity = mList.get(position);
		ImageLoaderHolder.create().displayImageForUserAvatar(entity.getAvatar(), holder.img_black_avatar);
		holder.tv_black_nickname.setText(entity.getNickname());
		// Set again on every bind so a recycled row's remove text reports the entity it now shows,
		// not the one it held before.
		holder.tv_black_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLaHeiDeleteListener != null) {
					mLaHeiDeleteListener.deleteaction(entity.getId());
				}
			}
		});
		return convertView;
	}

	public interface LaHeiDeleteListener {
		void deleteaction(String id);
	}

	final static class ViewHolder {
		ImageView img_black_avatar;
		TextView tv_black_nickname;
		TextView tv_black_delete;
	}
}
