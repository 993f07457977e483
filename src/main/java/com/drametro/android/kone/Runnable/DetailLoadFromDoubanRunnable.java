/*
 * Does blocking network work, so it must run off the main thread; the Handler carries the filled
 * entity back to the handler's own thread.
 */
package com.drametro.android.kone.Runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drametro.android.kone.holder.DoubanHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

/**
 * 影片详情的后备来源：从豆瓣取资料，存库后以 what 1002 送回补全的 LocalMovieEntity。
 */
public class DetailLoadFromDoubanRunnable implements Runnable {

	private Context mContext;
	private LocalMovieEntity mEntity;
	private Handler mHandler;

	public DetailLoadFromDoubanRunnable(Context context, LocalMovieEntity entity, Handler handler) {
		mContext = context;
		mEntity = entity;
		mHandler = handler;
	}

	@Override
	public void run() {
		String json = LoadFromDoubanRunnable.readUrl(
				LoadFromDoubanRunnable.DOUBAN_SUBJECT_URL + mEntity.getDBID());
		// On a failed or non-200 fetch nothing is posted, so the caller receives neither a 1002
		// nor any error message.
		if (json == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1002;
		msg.obj = new DoubanHolder(mContext, json, mEntity).getLocalMovie();
		mHandler.sendMessage(msg);
	}
}
