/*
 * getInstance creates the shared MP3 uploader on its first call and returns that same object on
 * every later call.
 */
package com.drametro.android.kone.util;

/**
 * 上传 MP3 到机顶盒；与图片、视频上传各用一个实例，各自的监听器互不替换。
 */
public class UpMp3Util extends UploadUtil {

	private static UpMp3Util upMp3Util;

	public static UpMp3Util getInstance() {
		if (null == upMp3Util) {
			upMp3Util = new UpMp3Util();
		}
		return upMp3Util;
	}
}
