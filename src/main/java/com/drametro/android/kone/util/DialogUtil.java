/*
 * Static helpers that build dialogs. The confirmation dialog reports its answer through a Handler
 * instead of a callback, and the two progress helpers return dialogs the caller must show and
 * dismiss.
 */
package com.drametro.android.kone.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.drametro.android.kone.view.BaseProgressDialog;

/**
 * 常用对话框
 */
public class DialogUtil {

	/**
	 * 确认对话框：点击后向 handler 发送 what = requestCode，arg1 = 1（确定）或 0（取消）
	 */
	public static void showDefaultThemeDialog(Context context, int iconRes, String title, String message,
			String positiveText, String negativeText, final Handler handler, final int requestCode) {
		new AlertDialog.Builder(context).setIcon(iconRes).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// arg2 is always 0. The dialog closes itself after either button, and
						// closing it with back sends no message, since no cancel listener is set.
						handler.obtainMessage(requestCode, 1, 0).sendToTarget();
					}
				}).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.obtainMessage(requestCode, 0, 0).sendToTarget();
					}
				}).show();
	}

	/** 等待对话框（未显示） */
	public static Dialog obtianWaitingProgressDialog(Context context, String message) {
		// Returned unshown, so the caller decides when to show and dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/** 可更新文字的等待对话框（未显示） */
	public static BaseProgressDialog obtianNewWaitingProgressDialog(Context context, String message) {
		return new BaseProgressDialog(context, message);
	}
}
