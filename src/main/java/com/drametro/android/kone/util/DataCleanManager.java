/*
 * Deletes everything inside the app's internal cache directory but keeps the directory itself.
 */
package com.drametro.android.kone.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache 下的内容 */
	public static void cleanInternalCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		// listFiles returns null when the directory cannot be read; then nothing is deleted.
		if (files != null) {
			for (File f : files) {
				FileUtil.deleteFile(f);
			}
		}
	}
}
