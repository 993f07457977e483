/*
 * Gives background jobs one shared executor, created lazily under the class lock and then reused.
 */
package com.drametro.android.kone.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务（歌曲库更新、列表加载、下载安装包）共用的线程池
 */
public class ThreadPoolFactory {

	private static ExecutorService priorExecutor;

	public static synchronized Executor getPriorInstance() {
		if (priorExecutor == null) {
			// Five worker threads, so a sixth job waits until one of them finishes.
			priorExecutor = Executors.newFixedThreadPool(5);
		}
		return priorExecutor;
	}
}
