package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its listener when the head of the list (its first row at the top) comes
 * into view and when it scrolls away. The caller's own scroll listener still gets every call.
 */
public class PullToZoomListView extends ListView {

	public interface OnHeadViewStatusListener {
		void onHeaderViewVisibility();

		void onHeaderViewInvisibility();
	}

	private OnHeadViewStatusListener mHeadListener;
	private AbsListView.OnScrollListener mScrollListener;
	private boolean mHeadVisible = true;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				boolean headVisible = first == 0;
				if (headVisible != mHeadVisible) {
					mHeadVisible = headVisible;
					if (mHeadListener != null) {
						if (headVisible) {
							mHeadListener.onHeaderViewVisibility();
						} else {
							mHeadListener.onHeaderViewInvisibility();
						}
					}
				}
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	public void setOnHeadViewStatusListener(OnHeadViewStatusListener listener) {
		mHeadListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}
}
