/*
 * Fetches a film's JSON by its Douban ID on a worker thread and posts the entity that DoubanHolder
 * fills in. The list position goes with it, so the receiver knows which row to refresh. readUrl is
 * the shared HTTP GET helper that the other two loaders in this package also call.
 */
package com.drametro.android.kone.Runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drametro.android.kone.holder.DoubanHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 海报不存在时，按豆瓣 ID 重新取影片资料（含海报地址），存库后以 what 1001 送回，arg1 为列表位置。
 */
public class LoadFromDoubanRunnable implements Runnable {

	/** 豆瓣影片资料接口，后接豆瓣 ID */
	static final String DOUBAN_SUBJECT_URL = "http://douban-api.example/v2/movie/subject/";

	private Context mContext;
	private LocalMovieEntity mEntity;
	private Handler mHandler;
	/**
	 * The entity's row index in the caller's list, handed back unchanged in arg1.
	 */
	private int mPosition;

	public LoadFromDoubanRunnable(Context context, LocalMovieEntity entity,
			Handler handler, int position) {
		mContext = context;
		mEntity = entity;
		mHandler = handler;
		mPosition = position;
	}

	@Override
	public void run() {
		String json = readUrl(DOUBAN_SUBJECT_URL + mEntity.getDBID());
		if (json == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1001;
		msg.obj = new DoubanHolder(mContext, json, mEntity).getLocalMovie();
		msg.arg1 = mPosition;
		mHandler.sendMessage(msg);
	}

	/** GET 一个地址，返回正文；失败或非 200 时返回 null */
	static String readUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = null;
			try {
				// Both the connect and the read give up after 8 seconds, so a stalled server ends
				// in an exception and null rather than a hung worker.
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				// getResponseCode performs the request; any status other than 200, such as 404 or
				// 500, returns null without reading the body.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// The bytes are collected first and decoded once as UTF-8, so a multi-byte
				// character split across two 4096-byte reads stays intact.
				return out.toString("UTF-8");
			} finally {
				// The nested finally makes disconnect run even if closing the stream throws.
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
