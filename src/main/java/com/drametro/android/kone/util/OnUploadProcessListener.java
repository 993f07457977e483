package com.drametro.android.kone.util;

/**
 * 异步上传处理回调
 */
public interface OnUploadProcessListener {

	/**
	 * 上传响应
	 * @param responseCode
	 * @param message
	 */
	public void onUploadDone(int responseCode, String message);

	/**
	 * 上传进度
	 * @param uploadSize
	 */
	public void onUploadProcess(int uploadSize);

	/**
	 * 准备上传
	 * @param fileSize
	 */
	public void initUpload(int fileSize);
}
