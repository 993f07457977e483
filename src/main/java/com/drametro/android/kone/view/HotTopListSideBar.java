package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter bar of a list whose hot entries, marked "*", stand at the top before A to Z.
 */
public class HotTopListSideBar extends ListSideBar {
	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public HotTopListSideBar(Context context) {
		this(context, null);
	}

	public HotTopListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs, LETTERS);
	}
}
