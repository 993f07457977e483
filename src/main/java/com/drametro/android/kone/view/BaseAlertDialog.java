package com.drametro.android.kone.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's plain alert dialog. Callers give it their own content with setView/setContentView
 * after show().
 */
public class BaseAlertDialog extends AlertDialog {

	public BaseAlertDialog(Context context) {
		super(context);
	}
}
