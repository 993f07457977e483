package com.drametro.android.kone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A Gallery that moves on to the next picture every few seconds, wrapping to the first after the
 * last, until destroy() is called.
 */
@SuppressWarnings("deprecation")
public class CarouselGallery extends Gallery {
	private static final long INTERVAL = 4000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				setSelection((getSelectedItemPosition() + 1) % count, true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public CarouselGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.postDelayed(mNext, INTERVAL);
	}

	/** Stops the turning. */
	public void destroy() {
		mHandler.removeCallbacks(mNext);
	}
}
