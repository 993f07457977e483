/*
 * First step of the detail lookup: it tries the stored JSON copy and, on success, parses it
 * exactly as the Douban path does, so the same handler code serves both sources.
 */
package com.drametro.android.kone.Runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drametro.android.kone.holder.DoubanHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

/**
 * 影片详情：先从七牛存储取影片资料 JSON（与豆瓣同格式，按豆瓣 ID 存放），成功以 what 1002 送回补全的
 * LocalMovieEntity；取不到时发 what 1003，由调用方改走豆瓣。
 */
public class LoadJsonFormQiniuRunnable implements Runnable {

	private static final String QINIU_MOVIE_JSON_URL = "http://movie-json.example/";

	private Context mContext;
	private LocalMovieEntity mEntity;
	private Handler mHandler;

	public LoadJsonFormQiniuRunnable(Context context, LocalMovieEntity entity, Handler handler) {
		mContext = context;
		mEntity = entity;
		mHandler = handler;
	}

	@Override
	public void run() {
		// The file name is the Douban ID plus .json; an ID of 123 is fetched as 123.json under the
		// base address.
		String json = LoadFromDoubanRunnable.readUrl(QINIU_MOVIE_JSON_URL + mEntity.getDBID() + ".json");
		if (json == null) {
			// Sent on any failure of readUrl, a timeout and a non-200 status alike, with no object
			// attached.
			mHandler.sendEmptyMessage(1003);
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1002;
		msg.obj = new DoubanHolder(mContext, json, mEntity).getLocalMovie();
		mHandler.sendMessage(msg);
	}
}
