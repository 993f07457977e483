/*
 * Base for file caches: getFile wraps in a File the path that a subclass's getSavePath returns for
 * a key, and the constructor keeps neither argument.
 */
package com.drametro.android.kone.business;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存基类
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context, String cachePath) {

	}

	public File getFile(String key) {
		return new File(getSavePath(key));
	}

	public abstract String getSavePath(String key);

	/**
	 * 存储的根目录
	 */
	public abstract String getCacheDir();

}
