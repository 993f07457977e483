package com.drametro.android.kone.util;

/**
 * MD5签名（唱吧接口的 sign 参数）
 */
public class MD5Util {

	/** 32位小写MD5 */
	public static String getMD5Str(String str) {
		return ToolUtil.MD5(str);
	}
}
