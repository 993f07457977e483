/*
 * Splits its height into one equal row per letter: onDraw places each letter near the bottom of
 * its row and paints the touched one red. dispatchTouchEvent maps the touch Y to a row index and
 * reports a letter only when the index changes. On lift or cancel it clears the choice and hides
 * the TextView. Subclasses pass their own letter order through the package-private constructor.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar at the right of a sorted list: the letters stand in equal rows from top to bottom;
 * touching one reports it to the listener and shows it in the given TextView until the finger
 * lifts.
 */
public class ListSideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final String[] mLetters;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 means no letter is touched; any other value is an index into mLetters.
	 */
	private int mChoose = -1;

	public ListSideBar(Context context) {
		this(context, null);
	}

	public ListSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, LETTERS);
	}

	ListSideBar(Context context, AttributeSet attrs, String[] letters) {
		super(context, attrs);
		mLetters = letters;
		mPaint.setTextAlign(Paint.Align.CENTER);
		// scaledDensity makes the 12 follow the user's font size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = (float) getHeight() / mLetters.length;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
			// The baseline sits at 80% of the row; e.g. 540 px with 27 letters gives 20 px rows,
			// so letter 3 is drawn at y=76.
			canvas.drawText(mLetters[i], getWidth() / 2f, row * i + row * 0.8f, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: Y=250 on a 540 px bar with 27 letters gives 250/540*27=12.5, truncated to 12,
		// which is M in the default set.
		int c = (int) (event.getY() / getHeight() * mLetters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != mChoose && c >= 0 && c < mLetters.length) {
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(mLetters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(mLetters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		// Redraws so the red highlight follows the choice or disappears on lift.
		invalidate();
		// Always true, so the bar receives the whole gesture.
		return true;
	}
}
