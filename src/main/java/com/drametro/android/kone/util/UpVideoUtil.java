/*
 * getInstance creates the shared video uploader on its first call and returns that same object on
 * every later call.
 */
package com.drametro.android.kone.util;

/**
 * 上传视频到机顶盒；与图片、MP3 上传各用一个实例，各自的监听器互不替换。
 */
public class UpVideoUtil extends UploadUtil {

	private static UpVideoUtil upVideoUtil;

	public static UpVideoUtil getInstance() {
		if (null == upVideoUtil) {
			upVideoUtil = new UpVideoUtil();
		}
		return upVideoUtil;
	}
}
