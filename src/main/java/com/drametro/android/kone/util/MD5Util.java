package com.drametro.android.kone.util;

import java.security.MessageDigest;

/**
 * MD5签名（唱吧接口的 sign 参数）
 */
public class MD5Util {

	/** 32位小写MD5 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
