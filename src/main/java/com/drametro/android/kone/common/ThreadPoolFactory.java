/*
 * Hands out one shared executor for file downloads, created on the first call and returned on
 * every later call.
 */
package com.drametro.android.kone.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载使用的线程池
 */
public class ThreadPoolFactory {

	private static ExecutorService downloadExecutor;

	public static synchronized ExecutorService getDownloadInstance() {
		if (downloadExecutor == null) {
			// At most three downloads run at once; later tasks wait in the pool's queue.
			downloadExecutor = Executors.newFixedThreadPool(3);
		}
		return downloadExecutor;
	}
}
