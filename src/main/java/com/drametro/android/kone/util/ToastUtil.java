/*
 * Shows toasts so that a new one cancels the one on screen, so rapid calls replace one another
 * instead of queuing. All overloads funnel into show, which keeps the latest toast in a static
 * field.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：新的提示出现前先取消正在显示的提示
 */
public class ToastUtil {

	/**
	 * Holds the most recently shown toast. It is shared across the whole process and only show
	 * replaces it.
	 */
	private static Toast mToast;

	public static void showToastAndCancel(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToastAndCancel(Context context, int resId) {
		// The resource id is resolved through the caller's context before display.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * @param isLong 是否长时间显示
	 */
	public static void showToastAndCancel(Context context, String text, boolean isLong) {
		show(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void showToastAndCancel(Context context, int resId, boolean isLong) {
		show(context, context.getString(resId), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void showLongTimeToastAndCancel(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		// Uses the application context so that the static toast does not keep an Activity alive.
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		mToast.show();
	}
}
