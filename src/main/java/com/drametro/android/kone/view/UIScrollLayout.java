package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a menu (first child) under the content (last child). The content slides right by the
 * menu's width to show the menu, by a drag while sliding is allowed or by slideToTerminal().
 */
public class UIScrollLayout extends FrameLayout {
	private boolean mCanSlideMenu = true;
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;

	public UIScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCanSlideMenu(boolean canSlideMenu) {
		mCanSlideMenu = canSlideMenu;
	}

	private View content() {
		return getChildAt(getChildCount() - 1);
	}

	private int menuWidth() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	/** Opens the menu if it is shut, shuts it if it is open. */
	public void slideToTerminal() {
		View content = content();
		if (content != null) {
			content.setTranslationX(content.getTranslationX() > 0 ? 0 : menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCanSlideMenu || content() == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && (dx > 0 || content().getTranslationX() > 0)) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = content();
		if (!mCanSlideMenu || content == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			float t = content.getTranslationX() + ev.getX() - mLastX;
			content.setTranslationX(Math.max(0, Math.min(t, menuWidth())));
			mLastX = ev.getX();
			return true;
		default:
			content.setTranslationX(content.getTranslationX() > menuWidth() / 2 ? menuWidth() : 0);
			mDragging = false;
			return true;
		}
	}
}
