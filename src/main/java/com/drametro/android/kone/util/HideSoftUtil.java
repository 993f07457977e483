/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.drametro.android.kone.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class HideSoftUtil {

	/** 隐藏当前界面的软键盘 */
	public static void hideSoftInputView(Context context) {
		// Hiding needs the window token of the focused view, which only an Activity can supply.
		// Any other Context is ignored.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 强制弹出软键盘 */
	public static void forceOpenSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput switches the keyboard's current state, so calling this while the
			// keyboard is already showing can hide it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
}
