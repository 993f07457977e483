/*
 * Gives the app one static entry point for GET and POST through two shared loopj clients, one
 * asynchronous and one synchronous. A static initializer sets both clients to an 8000 ms timeout
 * before any request. Each method passes the caller's handler straight to the client, and the
 * handler receives the success or failure callbacks. Settings changed on a client affect every
 * caller.
 */
package com.drametro.android.kone.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Get/Post 请求工具：网页接口的 JSON 请求都经由这里发出
 */
public class HttpGetPostUtil {

	/**
	 * One client serves every asynchronous call; replies come back on the calling thread's looper.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/** 同步请求：在调用线程中执行并回调 */
	private static SyncHttpClient syncClient = new SyncHttpClient();
	static {
		client.setTimeout(8000);
		syncClient.setTimeout(8000);
	}

	public static void get(String urlString,
			AsyncHttpResponseHandler responseHandler) {
		client.get(urlString, responseHandler);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(urlString, params, responseHandler);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(urlString, params, responseHandler);
	}

	/**
	 * This is the only synchronous call offered. There is no synchronous POST.
	 */
	public static void getSync(String urlString, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		syncClient.get(urlString, params, responseHandler);
	}
}
