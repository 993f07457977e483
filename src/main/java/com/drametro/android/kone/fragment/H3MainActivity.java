/*
 * Hosts two tabs, order music and remote control, in h3_tab_frame_content and swaps them by hiding
 * the current fragment and showing or adding the chosen one. initContent first looks up fragments
 * the fragment manager kept across recreation, so restored instances are reused instead of added
 * twice, then shows the order tab. mFragment tracks the visible fragment, and both tab clicks
 * switch through switchContenttubind so that reference stays in step. The order fragment's close
 * callback finishes the activity.
 */
package com.drametro.android.kone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.fragment.H3.OrderMusicFragment;
import com.drametro.android.kone.fragment.H3.RemoteControlFragment;
import com.drametro.android.kone.holder.SaveInfoHolder;

public class H3MainActivity extends FragmentActivity {

	private Context mContext;

	private FrameLayout layout_fragment_order_music, layout_fragment_remote_control;

	private static final String TAG_ORDER_MUSIC = "h3_order_music";
	private static final String TAG_REMOTE_CONTROL = "h3_remote_control";

	private Fragment mFragment;
	private OrderMusicFragment mOrderMusicFragment;
	private RemoteControlFragment mRemoteControlFragment;
	private ImageView image_order_music, image_remote_control;
	private TextView txt_order_music, txt_remote_control;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h3_main);
		mContext = this;
		InitView();
		initContent();
		// Reads back what onSaveInstanceState stored through SaveInfoHolder.putSaveInfo. On a
		// first launch savedInstanceState is null.
		SaveInfoHolder.getSaveInfo(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		layout_fragment_order_music = (FrameLayout) findViewById(R.id.layout_fragment_order_music);
		layout_fragment_remote_control = (FrameLayout) findViewById(R.id.layout_fragment_remote_control);

		image_order_music = (ImageView) findViewById(R.id.image_order_music);
		image_remote_control = (ImageView) findViewById(R.id.image_remote_control);

		txt_order_music = (TextView) findViewById(R.id.txt_order_music);
		txt_remote_control = (TextView) findViewById(R.id.txt_remote_control);

		layout_fragment_order_music.setOnClickListener(new MyOnclick());
		layout_fragment_remote_control.setOnClickListener(new MyOnclick());

	}

	/**
	 * Resets both tab icons and labels to their normal look. Click handlers call it before marking
	 * one tab as pressed.
	 */
	private void clearSelection() {
		image_order_music.setImageResource(R.drawable.btn_h3_order_music_normal);
		image_remote_control.setImageResource(R.drawable.btn_h3_remote_control_normal);

		txt_order_music.setTextColor(getResources().getColor(R.color.h3_main_button_normal_color));
		txt_remote_control.setTextColor(getResources().getColor(R.color.h3_main_button_normal_color));
	}

	/**
	 * 初始化布局
	 */
	private void initContent() {

		image_order_music.setImageResource(R.drawable.btn_h3_order_music_pressed);

		// After a configuration change the fragment manager recreates fragments under their tags.
		// Reusing them here avoids stacking a second copy in the same container.
		Fragment restoredOrder = getSupportFragmentManager().findFragmentByTag(TAG_ORDER_MUSIC);
		Fragment restoredRemote = getSupportFragmentManager().findFragmentByTag(TAG_REMOTE_CONTROL);
		mOrderMusicFragment = restoredOrder instanceof OrderMusicFragment ? (OrderMusicFragment) restoredOrder
				: new OrderMusicFragment();
		if (restoredRemote instanceof RemoteControlFragment) {
			mRemoteControlFragment = (RemoteControlFragment) restoredRemote;
		}

		// Set whether the fragment is new or restored, so closing it finishes this activity
		// instance.
		mOrderMusicFragment.setClosePage(new MyClosePage());
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		if (mOrderMusicFragment.isAdded()) {
			tx.show(mOrderMusicFragment);
		} else {
			tx.add(R.id.h3_tab_frame_content, mOrderMusicFragment, TAG_ORDER_MUSIC);
		}
		if (mRemoteControlFragment != null) {
			tx.hide(mRemoteControlFragment);
		}
		mFragment = mOrderMusicFragment;
		// A plain commit is used here because onCreate runs before any state is saved.
		tx.commit();



	}

	/**
	 * @param fragment
	 *            ：切换显示的fragment
	 */
	public void switchContenttubind(Fragment fragment) {

		// Selecting the tab that is already shown does nothing.
		if (mFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {

				// The tag follows the fragment type: a RemoteControlFragment goes under
				// TAG_REMOTE_CONTROL and anything else under TAG_ORDER_MUSIC, which are the tags
				// initContent looks up. commitAllowingStateLoss lets the switch proceed after
				// state was saved, but that change is then missing if the activity is restored.
				transaction.hide(mFragment).add(R.id.h3_tab_frame_content, fragment,
						fragment instanceof RemoteControlFragment ? TAG_REMOTE_CONTROL : TAG_ORDER_MUSIC)
						.commitAllowingStateLoss();

			} else {
				transaction.hide(mFragment).show(fragment).commitAllowingStateLoss();
			}
			mFragment = fragment;
		}
	}

	// 监听点击同键

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_fragment_order_music:

				clearSelection();
				image_order_music.setImageResource(R.drawable.btn_h3_order_music_pressed);
				txt_order_music.setTextColor(getResources().getColor(R.color.h3_main_button_pressed_color));
				if (mOrderMusicFragment == null) {
					mOrderMusicFragment = new OrderMusicFragment();
				}
				switchContenttubind(mOrderMusicFragment);

				break;

			case R.id.layout_fragment_remote_control:

				clearSelection();
				image_remote_control.setImageResource(R.drawable.btn_h3_remote_control_pressed);
				txt_remote_control.setTextColor(getResources().getColor(R.color.h3_main_button_pressed_color));
				// The remote fragment is created on first selection, which is why initContent
				// hides it only when a restored one exists.
				if (mRemoteControlFragment == null) {
					mRemoteControlFragment = new RemoteControlFragment();
				}
				switchContenttubind(mRemoteControlFragment);

				break;
			}

		}
	}

	/**
	 * Passed to the order music fragment so it can close the whole screen.
	 */
	private class MyClosePage implements OrderMusicFragment.ClosePageListener {

		@Override
		public void ClosePage() {
			finish();

		}

	}

}
