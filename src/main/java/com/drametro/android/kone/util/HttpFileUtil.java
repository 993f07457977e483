/*
 * Sends uploads as POST and downloads as GET through one shared AsyncHttpClient, so every request
 * uses the same timeout and thread pool. Overloads differ only in the handler type, which decides
 * how the response is delivered.
 */
package com.drametro.android.kone.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.ThreadPoolFactory;

public class HttpFileUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Timeout in milliseconds, so 8000 means 8 seconds, applied to each request until
		// setTimeOut replaces it.
		client.setTimeout(8000);
		// Requests run on the pool from ThreadPoolFactory.getDownloadInstance instead of the
		// client's own pool.
		client.setThreadPool(ThreadPoolFactory.getDownloadInstance());
	}
    
    public static void upLoadFile(String urlString, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		client.post(urlString, params, asyncHttpResponseHandler);
	}
	
	public static void upLoadFile(String urlString, RequestParams params,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		client.post(urlString, params, jsonHttpResponseHandler);
	}
   
	
	public static void downLoadFile(String urlString, RequestParams params,
			FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
		client.get(urlString, params, fileAsyncHttpResponseHandler);
	}
	
	public static void downLoadFile(String urlString,FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
		client.get(urlString, fileAsyncHttpResponseHandler);
	}
	
	/**
	 * Affects every later request from all callers, since the client is static and shared.
	 */
	public static void setTimeOut(int timeOut){
			client.setTimeout(timeOut);
	}
	
	
	public static void downLoadFile(String urlString, RequestParams params,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		client.get(urlString, params, jsonHttpResponseHandler);
	}
	
	
	public static void downLoadFile(String urlString, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		client.get(urlString, params, asyncHttpResponseHandler);
	}
}
