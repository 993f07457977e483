/*
 * Wraps Android logging behind one static switch that every method checks before writing.
 */
package com.drametro.android.kone.log;

import android.util.Log;

/**
 * 日志输出，仅在调试开关打开时输出
 */
public class Logger {

	private static final String TAG = "Kone";
	/**
	 * Off by default, so nothing is written until setIsDebug(true) is called.
	 */
	private static boolean isDebug = false;

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static void d(String msg) {
		if (isDebug) Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, msg);
	}

	/**
	 * The number is turned into text, because Log only accepts strings.
	 */
	public static void d(String tag, int msg) {
		if (isDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (isDebug) Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, msg);
	}

	public static void i(String msg) {
		if (isDebug) Log.i(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug) Log.v(TAG, msg);
	}
}
