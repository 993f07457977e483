/*
 * Shows a one-time intro pager and marks the app as already launched as soon as the screen is
 * created. Three pages are built: two images and a last page whose button opens MusicActivity.
 * Each page matches an indicator dot taken from the children of guide_ll. onPageSelected moves the
 * highlight through setCurrentDot, which keeps currentIndex equal to the page whose dot is
 * highlighted.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.MusicActivity;
import com.drametro.android.kone.adapter.main.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private Context mContext;
	private LayoutInflater mInflater;

	private ViewPager mGuideVp;
	private GuideViewPagerAdapter mAdapter;
	private List<View> mListViews;
	private SharedPreferences mPrefs;

	/**
	 * Not read or written anywhere in this class.
	 */
	private boolean isFromAbout = false;

	private ImageView[] dots;
	private int currentIndex;

	private final String mPageName = "GuideActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		mContext = this;

		mPrefs = getSharedPreferences("kone_config",Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEdit = mPrefs.edit();
		// The flag is cleared and committed synchronously before any view is built. Leaving the
		// guide early still counts as having seen it.
		mPrefsEdit.putBoolean("kone_isfirst_running", false);
		mPrefsEdit.commit();

		initView();
		initDots();
	}

	public void initView() {
		mInflater = getLayoutInflater();
		mGuideVp = (ViewPager) findViewById(R.id.guide_vp);

		mListViews = new ArrayList<View>();
		// Builds the two image pages. The last page with the exit button is added after the loop,
		// so the list always holds 3 views.
		for (int i = 1; i <= 2; i++) {
			View viewLay = mInflater.inflate(R.layout.guide_item_layout, null);
			ImageView mIvShow = (ImageView) viewLay.findViewById(R.id.guide_iv);
			if (i == 1) {
				mIvShow.setBackgroundResource(R.drawable.guide_one);
			} else if (i == 2) {
				mIvShow.setBackgroundResource(R.drawable.guide_two);
			}
			mListViews.add(viewLay);
		}
		View viewLay = mInflater.inflate(R.layout.guide_item_last_pager, null);
		Button mBtnExit = (Button) viewLay.findViewById(R.id.guide_last_btn);
		mBtnExit.setOnClickListener(onbtnClickListener);
		mListViews.add(viewLay);

		mAdapter = new GuideViewPagerAdapter(mListViews);
		mGuideVp.setAdapter(mAdapter);
		mGuideVp.setOnPageChangeListener(this);

	}

	/**
	 * Uses the first mListViews.size() children of guide_ll as dots, so the layout must have at
	 * least that many ImageView children. Otherwise a slot is null and highlighting it fails.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.guide_ll);
		dots = new ImageView[mListViews.size()];
		for (int i = 0; i < mListViews.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
		}

		currentIndex = 0;
		// Only the first dot is set here. The rest keep the background they have in the layout
		// until setCurrentDot changes them.
		dots[currentIndex].setBackgroundResource(R.drawable.dot_selected);

	}

	private void setCurrentDot(int positon) {
		// Ignores out-of-range positions and a repeat of the current page. Moving from page 0 to
		// page 2 highlights dot 2, resets dot 0 and sets currentIndex to 2.
		if (positon < 0 || positon > mListViews.size() - 1
				|| currentIndex == positon) {
			return;
		}

		dots[positon].setBackgroundResource(R.drawable.dot_selected);
		dots[currentIndex].setBackgroundResource(R.drawable.dot_default);

		currentIndex = positon;
	}

	private View.OnClickListener onbtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(GuideActivity.this, MusicActivity.class);
			startActivity(mIntent);
			// Finishes the guide so back does not return to it. The transition override is applied
			// after startActivity and finish.
			finish();
			overridePendingTransition(R.anim.launch_fade, R.anim.hold);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press finishes the screen. Auto-repeat events from holding the key
			// are ignored.
			if (event.getRepeatCount() == 0) {
				finish();
			}
			break;
		}
		// Returns false for every key without calling super, so this method marks no key as
		// handled.
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
