/*
 * Adds a horizontal ProgressBar as a child, full width and 3 dp high at the top-left, and drives
 * it from its own WebChromeClient, hiding it once progress reaches 100.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private final ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int h = (int) (3 * getResources().getDisplayMetrics().density);
		// WebView lays out its children with AbsoluteLayout params, so x=0, y=0 pins the bar to
		// the top.
		addView(mProgressBar, new android.widget.AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, h, 0, 0));
		// Setting another WebChromeClient later replaces this one, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
