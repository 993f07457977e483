/*
 * Posts string fields to the box as a multipart form on a background thread. getInstance lazily
 * creates the single instance. uploadInfoStart starts one new thread per call, and uploadInfo
 * builds the body and sends it. The result is only logged, so callers get no success or failure
 * signal.
 */
package com.drametro.android.kone.util;

import com.drametro.android.kone.log.Logger;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 向盒子的HTTP服务（:8080）提交表单信息（multipart/form-data，无文件）
 */
public class UpInfoUtil {

	private static final String TAG = "UpInfoUtil";
	private static UpInfoUtil instance;

	private UpInfoUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances. The instance holds
	 * no state.
	 */
	public static synchronized UpInfoUtil getInstance() {
		if (instance == null) {
			instance = new UpInfoUtil();
		}
		return instance;
	}

	/** 在新线程中提交 */
	public void uploadInfoStart(final String requestURL, final Map<String, String> params) {
		// Each call starts its own thread, so overlapping calls run in parallel, with no queue or
		// limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadInfo(requestURL, params);
			}
		}).start();
	}

	private void uploadInfo(String requestURL, Map<String, String> params) {
		// A random UUID is used as the boundary so that it is very unlikely to appear inside a
		// field value.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each entry becomes one part. For a single entry name=a, the body is
					// "--B\r\nContent-Disposition: form-data;
					// name=\"name\"\r\n\r\na\r\n--B--\r\n". Null params send only the closing
					// boundary.
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
				}
			}
			sb.append("--").append(boundary).append("--\r\n");
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The body is encoded as UTF-8 so that Chinese values arrive intact.
			dos.write(sb.toString().getBytes("UTF-8"));
			dos.flush();
			dos.close();
			// Reading the response code waits for the box's reply before disconnecting. The
			// response body is not read.
			Logger.d(TAG, "response code " + conn.getResponseCode());
		} catch (Exception e) {
			Logger.e(TAG, "upload info failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
