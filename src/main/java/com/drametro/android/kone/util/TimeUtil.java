/*
 * Formats the current time in the default locale and time zone. A new SimpleDateFormat is made per
 * call, so no formatter is shared between threads.
 */
package com.drametro.android.kone.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的字符串形式
 */
public class TimeUtil {

	/** yyyy-MM-dd HH:mm:ss（第三方登录写入时间） */
	public static String getCurTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** yyyyMMddHHmmssSSS（上传文件名） */
	public static String getcurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
	}
}
