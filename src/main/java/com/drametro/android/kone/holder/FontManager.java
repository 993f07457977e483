package com.drametro.android.kone.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView (buttons and edit boxes too) under a view the app's one font, keeping each
 * view's bold or italic style.
 */
public class FontManager {
	private static final Typeface FONT = Typeface.create("sans-serif", Typeface.NORMAL);

	public static void changeFonts(ViewGroup root, Context context) {
		if (root == null) {
			return;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				Typeface old = tv.getTypeface();
				tv.setTypeface(FONT, old == null ? Typeface.NORMAL : old.getStyle());
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, context);
			}
		}
	}
}
