/*
 * Reads every video in the external media store, newest modified first, into a list of VideoInfo
 * holding title, file path and size. It returns an empty list when the query gives no cursor.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drametro.android.kone.model.chat.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取本机视频
 */
public class FetchVideo {

	public static List<VideoInfo> fetch(Context context) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		// The order of this projection fixes the column indexes 0, 1 and 2 that the loop reads
		// below. Reordering it without updating the getters would swap the fields.
		String[] projection = { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE };
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				VideoInfo info = new VideoInfo();
				info.setTitle(cursor.getString(0));
				info.setFilePath(cursor.getString(1));
				info.setSize(cursor.getLong(2));
				list.add(info);
			}
		} finally {
			// The cursor is closed even when a row read throws, so it is not leaked on failure.
			cursor.close();
		}
		return list;
	}
}
