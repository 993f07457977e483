/*
 * Lays all children in one row: the first is measured exactly as wide as the layout, and the rest
 * take their own widths past its right edge. A horizontal drag beyond the touch slop is
 * intercepted and turned into scrollTo, clamped between 0 and the summed menu width. On lift, the
 * row snaps open or shut at the halfway mark.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills it and whose other children form a menu to its right,
 * revealed by swiping the row to the left. quickClose() hides the menu at once.
 */
public class SwipeMenuLayout extends ViewGroup {
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sums the measured widths of every child after the first, so it is valid only after measure.
	 */
	private int menuWidth() {
		int w = 0;
		for (int i = 1; i < getChildCount(); i++) {
			w += getChildAt(i).getMeasuredWidth();
		}
		return w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			int ws = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, 0, c.getLayoutParams().width);
			c.measure(ws, getChildMeasureSpec(heightMeasureSpec, 0, c.getLayoutParams().height));
			height = Math.max(height, c.getMeasuredHeight());
		}
		// The height is that of the tallest child, resolved against the parent's spec.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Children after the first start at x equal to the layout width, outside view until
			// the row is scrolled.
			c.layout(left, 0, left + c.getMeasuredWidth(), c.getMeasuredHeight());
			left += c.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance is checked, so a mostly vertical move that also drifts far
			// enough sideways counts as a swipe.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// Stops a parent list from taking over the gesture once it is a horizontal swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps the rest of the gesture coming here when no child took
			// it.
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving left increases scrollX; e.g. scrollX 0, last x 300 and now 260 give 40, then
			// clamped to the menu width.
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
			mLastX = ev.getX();
			return true;
		default:
			// Up and cancel both land here; e.g. with a 160 px menu, scrollX 90 snaps open to 160
			// and scrollX 70 snaps shut to 0.
			scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
			mDragging = false;
			return true;
		}
	}

	/** Hides the menu without animation. */
	public void quickClose() {
		scrollTo(0, 0);
	}
}
