/*
 * A plain EditText with only the XML inflation constructor, so it needs attributes.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
