/*
 * Binds RecordEntity rows to a recycled list layout and turns taps on the like and share labels
 * into Handler messages, so the owning screen does the actual work. Each getView reuses a cached
 * ViewHolder, refills the texts, and binds fresh listeners carrying the current position.
 */
package com.drametro.android.kone.nouse.adapter.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.util.List;

/**
 * 动态列表适配器：每行一条录音作品（头像、昵称、标题、播放数、赞数），赞和分享发给页面的 Handler：
 * 120 = 点赞，103 = 分享，arg1 为行号。isScore 为 true 时显示评分而不是赞数。
 */
public class DynamicAdapter extends ListBaseAdapter<RecordEntity> {

	private Handler mHandler;
	/**
	 * Fixed at construction, it switches the like label between score and like count for every
	 * row.
	 */
	private boolean isScore;

	public DynamicAdapter(Handler handler, Context context, List<RecordEntity> list, boolean isScore) {
		super(context, list);
		this.mHandler = handler;
		this.isScore = isScore;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when the list has no view to recycle; the holder is stored as the tag so
		// later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dynamic_item, parent, false);
			holder.img_dynamic_avatar = (ImageView) convertView.findViewById(R.id.img_dynamic_avatar);
			holder.tv_dynamic_nickname = (TextView) convertView.findViewById(R.id.tv_dynamic_nickname);
			holder.tv_dynamic_title = (TextView) convertView.findViewById(R.id.tv_dynamic_title);
			holder.tv_dynamic_plays = (TextView) convertView.findViewById(R.id.tv_dynamic_plays);
			holder.tv_dynamic_dianzan = (TextView) convertView.findViewById(R.id.tv_dynamic_dianzan);
			holder.tv_dynamic_share = (TextView) convertView.findViewById(R.id.tv_dynamic_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordEntity entity = mList.get(position);
		ImageLoaderHolder.create().displayImageForUserAvatar(entity.getAvatar(), holder.img_dynamic_avatar);
		holder.tv_dynamic_nickname.setText(entity.getNickname());
		holder.tv_dynamic_title.setText(entity.getTitle());
		holder.tv_dynamic_plays.setText(entity.getPlays());
		holder.tv_dynamic_dianzan.setText(isScore ? entity.getScore() : entity.getDianzan());
		// Listeners are replaced on every bind so a recycled view reports its new row: a view
		// first drawn for row 0 and reused for row 12 sends arg1 = 12.
		holder.tv_dynamic_dianzan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(HandleWhatConfig.HANDLE_ACTION_ADD_DIANZAN, position);
			}
		});
		holder.tv_dynamic_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(HandleWhatConfig.ADD_WORK_SHARE, position);
			}
		});
		return convertView;
	}

	private void send(int what, int position) {
		// Message.obtain takes a message from the system pool instead of allocating one per tap.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		// The handler is not checked for null, so the constructor needs a non-null one.
		mHandler.sendMessage(msg);
	}

	final static class ViewHolder {
		ImageView img_dynamic_avatar;
		TextView tv_dynamic_nickname;
		TextView tv_dynamic_title;
		TextView tv_dynamic_plays;
		TextView tv_dynamic_dianzan;
		TextView tv_dynamic_share;
	}
}
