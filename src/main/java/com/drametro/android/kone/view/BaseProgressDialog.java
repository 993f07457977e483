/*
 * The constructor drops the title bar, inflates the layout, finds the TextView and sets the text,
 * so setText can be called any time after construction.
 */
package com.drametro.android.kone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.drametro.android.kone.R;

/**
 * A spinning wheel with one line of text under it.
 */
public class BaseProgressDialog extends Dialog {
	private TextView mTextView;

	public BaseProgressDialog(Context context, String text) {
		super(context);
		// requestWindowFeature has to come before setContentView, because it throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_base_progress_dialog);
		mTextView = (TextView) findViewById(R.id.view_progress_dialog_tv);
		setText(text);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
