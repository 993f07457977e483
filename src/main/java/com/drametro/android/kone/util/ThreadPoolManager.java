/*
 * Runs submitted tasks on one static pool of 10 threads, and any extra tasks wait in its queue
 * until a thread is free.
 */
package com.drametro.android.kone.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static ExecutorService executorFixedService = Executors
			.newFixedThreadPool(10);
	
	public static void executeThread(Runnable thread) {
		System.out.println("执行线程任务");
		executorFixedService.execute(thread);
	}
	
	/**
	 * After shutdown, later executeThread calls are rejected.
	 */
	public static void closeThreadPool(){
		executorFixedService.shutdown();
	}

}
