/*
 * Hosts two list fragments in a ViewPager under two tab labels and a cursor image that slides
 * beneath the selected tab. onCreate stores the screen size in AppConfig, then initCursor sizes
 * the cursor to a quarter of the width and computes the two x offsets first and Second. temp holds
 * the offset the cursor currently sits at, so each slide starts from there. Page swipes and tab
 * taps both move the cursor and show the shuffle button only on page 0, while the back and shuffle
 * buttons share one listener type.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.adapter.main.MFragmentPagerAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.fragment.musc.YichangListFragment;
import com.drametro.android.kone.fragment.musc.YidianListFragment;
import com.drametro.android.kone.holder.SaveInfoHolder;

import java.util.ArrayList;

public class YidianMusicActivity extends BaseActivity {
	private Context mContext;
	/**
	 * A page's index is its position here, 0 for the Yidian list and 1 for the Yichang list; the
	 * switch cases below depend on this order.
	 */
	private ArrayList<Fragment> FragmentList = new ArrayList<Fragment>();
	private ViewPager vp_musicyidian_fragment;
	private YidianListFragment mYidianListFragment;
	private YichangListFragment mYichangListFragment;
	private LinearLayout point_title_back_ll; // 返回按钮
	private ImageView img_yichang_title_cursor;
	private TextView tv_switch_yidian, tv_switch_yichang;
	private TextView tv_already_upset;// 全站打乱
	/**
	 * mWidth is the cursor width, first and Second the x offsets for pages 0 and 1, and temp the
	 * offset the cursor is at now.
	 */
	private int mWidth, first, Second, temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_yidian);
		mContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be set before initCursor, which reads AppConfig.widthPixels.
		AppConfig.widthPixels = dm.widthPixels;
		AppConfig.heightPixels = dm.heightPixels;
		initview();

		initCursor();
		SaveInfoHolder.getSaveInfo(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * Called from onCreate. Finds and stores all view elements for later
	 * access. It also sets all view settings that don't change throughout the
	 * lifespan of the activity
	 */
	private void initview() {
		point_title_back_ll = (LinearLayout) findViewById(R.id.point_title_back_ll);
		point_title_back_ll.setOnClickListener(new myonclick());
		tv_switch_yidian = (TextView) findViewById(R.id.tv_switch_yidian);
		tv_switch_yichang = (TextView) findViewById(R.id.tv_switch_yichang);
		img_yichang_title_cursor = (ImageView) findViewById(R.id.img_yichang_title_cursor);
		tv_switch_yidian.setOnClickListener(new swithchonclick());
		tv_switch_yichang.setOnClickListener(new swithchonclick());
		// 全站打乱
		tv_already_upset = (TextView) findViewById(R.id.tv_already_upset);
		tv_already_upset.setOnClickListener(new myonclick());
		vp_musicyidian_fragment = (ViewPager) findViewById(R.id.vp_musicyidian_fragment);
		vp_musicyidian_fragment.setOnPageChangeListener(new MyOnPageChange());
		InitFragment();
	}

	private void InitFragment() {
		// Each fragment is created at most once per activity, but every call appends to
		// FragmentList, so this runs once, from initview.
		if (mYidianListFragment == null) {
			mYidianListFragment = new YidianListFragment();
		}
		FragmentList.add(mYidianListFragment);
		if (mYichangListFragment == null) {
			mYichangListFragment = new YichangListFragment();
		}
		FragmentList.add(mYichangListFragment);
		MFragmentPagerAdapter mFragmentPagerAdapter = new MFragmentPagerAdapter(
				getSupportFragmentManager(), FragmentList);
		vp_musicyidian_fragment.setAdapter(mFragmentPagerAdapter);
		// false jumps to the page without a scroll animation.
		vp_musicyidian_fragment.setCurrentItem(0, false);
	}

	/**
	 * 初始化动画(ImageView 切换图片中间的一根线)
	 */
	private void initCursor() {
		// With a width of 1080, mWidth is 270, first is 270 - 135 = 135 and Second is 810 - 135 =
		// 675, centring the cursor under the quarter and three-quarter points.
		mWidth = AppConfig.widthPixels / 4;
		first = (int) (AppConfig.widthPixels * 0.25 - mWidth / 2);
		Second = (int) (AppConfig.widthPixels * 0.75 - mWidth / 2);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Leaves a 2 px gap under the cursor.
		layoutParams.setMargins(0, 0, 0, 2);
		img_yichang_title_cursor.setLayoutParams(layoutParams);
		// Zero duration with fill-after places the cursor at first at once, and temp records that
		// position.
		Animation animation = new TranslateAnimation(0, first, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		temp = first;
		img_yichang_title_cursor.startAnimation(animation);

	}

	/**
	 * 
	 * ViewPage 切换界面
	 * 
	 */
	private class MyOnPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Fires for swipes and for page changes made by setCurrentItem, and reloads the
			// fragment now shown through RefreshData.
			Animation anim = null;
			switch (arg0) {
			case 0:
				// Slides from where the previous animation left the cursor, then records the new
				// position in temp.
				anim = new TranslateAnimation(temp, first, 0, 0);
				temp = first;
				tv_already_upset.setVisibility(View.VISIBLE);
				mYidianListFragment.RefreshData();
				break;
			case 1:
				anim = new TranslateAnimation(temp, Second, 0, 0);
				temp = Second;
				tv_already_upset.setVisibility(View.GONE);
				mYichangListFragment.RefreshData();
				break;
			default:
				break;
			}
			// A 300 ms slide; fill-after keeps the cursor at its end position.
			anim.setFillAfter(true);
			anim.setDuration(300);
			img_yichang_title_cursor.startAnimation(anim);
		}

	}

	class myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.point_title_back_ll:
				YidianMusicActivity.this.finish();
				break;
			case R.id.tv_already_upset:
				// Carries only an action and no extras; any receiver registered for that action
				// gets it.
				Intent mIntent = new Intent("com.broadcast.yidian_daluan");
				mContext.sendBroadcast(mIntent);
				break;
			default:
				break;
			}
		}

	}

	private class swithchonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Animation anim = null;
			switch (v.getId()) {
			case R.id.tv_switch_yidian:
				// Switches pages without a scroll animation while the cursor slides as on a swipe.
				vp_musicyidian_fragment.setCurrentItem(0, false);
				anim = new TranslateAnimation(temp, first, 0, 0);
				temp = first;
				tv_already_upset.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_switch_yichang:
				vp_musicyidian_fragment.setCurrentItem(1, false);
				anim = new TranslateAnimation(temp, Second, 0, 0);
				temp = Second;
				tv_already_upset.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			anim.setFillAfter(true);
			anim.setDuration(300);
			img_yichang_title_cursor.startAnimation(anim);
		}

	}
}
