package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it reaches the bottom (true) and when it leaves it
 * (false), once each time.
 */
public class PageScrollView extends ScrollView {

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	private OnScrollToBottomListener mListener;
	private boolean mAtBottom;

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		boolean atBottom = child != null && t + getHeight() >= child.getMeasuredHeight();
		if (atBottom != mAtBottom) {
			mAtBottom = atBottom;
			if (mListener != null) {
				mListener.onScrollBottomListener(atBottom);
			}
		}
	}
}
