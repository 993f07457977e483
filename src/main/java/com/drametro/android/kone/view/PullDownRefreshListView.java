/*
 * Adapts XListView to a one-method refresh listener: setonRefreshListener wraps it in an
 * IXListViewListener whose load-more call does nothing, and onRefreshComplete ends the refresh
 * through stopRefresh.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A list with pull-down refresh only (an XListView without load more).
 */
public class PullDownRefreshListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// listener must not be null; it is called only when XListView starts a refresh.
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void setPullDownScrollListener(AbsListView.OnScrollListener listener) {
		setOnScrollListener(listener);
	}

	public void onRefreshComplete() {
		stopRefresh();
	}
}
