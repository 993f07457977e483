/*
 * Builds a multipart/form-data POST by hand: each entry of param becomes a text part, then the
 * file is streamed as one octet-stream part, and a closing boundary ends the body. uploadFile
 * checks that the file exists, then hands the work to a new thread. On that thread, toUploadFile
 * reports size, progress and the final outcome to the one listener this instance holds, and
 * sendMessage drops results when no listener is set. A listener must be set before uploadFile to
 * receive any call, and replacing it during an upload changes who receives the later callbacks.
 */
package com.drametro.android.kone.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 把本地文件以 multipart/form-data 上传到机顶盒的 HTTP 端口（图片），进度与结果交给
 * OnUploadProcessListener。上传在自己的线程里进行，回调也在该线程。
 */
public class UploadUtil {

	/** 上传成功 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Used only by callers of UploadUtil.getInstance; each subclass keeps its own static instance,
	 * so its listener stays separate.
	 */
	private static UploadUtil uploadUtil;
	/**
	 * Read afresh at each callback and may be null, so every call site checks it before use.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	/**
	 * Protected so the MP3 and video subclasses can be constructed while outside code goes through
	 * getInstance.
	 */
	protected UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (null == uploadUtil) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * @param filePath 本地文件
	 * @param fileKey  表单中文件字段名
	 * @param requestURL 上传地址
	 * @param param    其余表单字段
	 */
	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		final File file = new File(filePath);
		// A missing file is reported at once on the caller's thread with code 2, and no thread is
		// started.
		if (!file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, param);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL,
			Map<String, String> param) {
		// A random UUID as the boundary makes it unlikely to appear inside the file bytes or the
		// field values.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			// Chunked streaming sends the body in 8192-byte chunks, so the whole file is not
			// buffered in memory and no Content-Length is needed in advance.
			conn.setChunkedStreamingMode(8192);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// Each text field is written as the boundary line, the disposition header, a
					// blank line, the value and a line end, all encoded as UTF-8.
					dos.write(("--" + boundary + end
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end
							+ end + entry.getValue() + end).getBytes("UTF-8"));
				}
			}
			dos.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"" + end
					+ "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			// initUpload gets the total before reading; progress then grows by each chunk read,
			// e.g. a 20000-byte file read in full buffers reports 8192, 16384, 20000.
			int fileSize = (int) file.length();
			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload(fileSize);
			}
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[8192];
			int len;
			int curLen = 0;
			try {
				while ((len = is.read(bytes)) != -1) {
					curLen += len;
					dos.write(bytes, 0, len);
					if (onUploadProcessListener != null) {
						onUploadProcessListener.onUploadProcess(curLen);
					}
				}
			} finally {
				// The file stream is closed in finally even when writing to the connection throws.
				is.close();
			}
			// The leading CRLF ends the file part, and the "--" after the boundary marks the end
			// of the whole body.
			dos.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			dos.flush();
			// getResponseCode finishes the request and waits for the reply, bounded by the
			// 30-second read timeout.
			int res = conn.getResponseCode();
			if (res == 200) {
				// Only 200 counts as success; the reply is read in full, reusing the file buffer,
				// and passed on as UTF-8 text with code 1.
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int n;
				while ((n = input.read(bytes)) != -1) {
					sb.write(bytes, 0, n);
				}
				input.close();
				sendMessage(UPLOAD_SUCCESS_CODE, new String(sb.toByteArray(), "UTF-8"));
			} else {
				sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any exception, such as a timeout or an unreachable host, becomes code 3 carrying the
			// exception message.
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	private void sendMessage(int responseCode, String responseMessage) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, responseMessage);
		}
	}
}
