/*
 * Main tabbed screen. Bottom tabs swap fragments in tab_content, and the music tab either opens
 * MusicActivity or, when the user is not bound, calls BindHodler.requestCameraPermission. On
 * creation it restores or adds the dynamic tab, starts UpdateService and reads saved info through
 * SaveInfoHolder. Back presses go first to the BackHandledFragment registered through
 * setSelectedFragment. If that fragment does not consume the press, the back stack is popped, and
 * with an empty stack a second press within two seconds leaves the app.
 */
package com.drametro.android.kone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.MusicActivity;
import com.drametro.android.kone.activity.user.UserMainActivity;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.nouse.fragment.areatop.AreaTopFragment;
import com.drametro.android.kone.nouse.fragment.dynamic.DynamicFragment;
import com.drametro.android.kone.nouse.fragment.find.FindFragment;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.ToastUtil;

public class MainFragmentActivity extends FragmentActivity implements BackHandledInterface {

	private static final String TAG = "MainActivity";
	private SharedPreferences mPrefs;
	private Context mContext;

	private DynamicFragment mDynamicFragment;// 动态
	private FindFragment mFindFragment;// 发现
	private UserMainActivity mUserFragment;
	private AreaTopFragment mAreaTopFragment; // 地区赛
	/**
	 * The fragment currently visible in tab_content. switchContenttubind hides it and then
	 * replaces it.
	 */
	private Fragment mFragment;
	/**
	 * Set by whichever BackHandledFragment started last. It stays null until one starts, and while
	 * it is null back presses go straight to the back stack.
	 */
	private BackHandledFragment mBackHandedFragment;
	private FrameLayout layout_fragment_dynamic, layout_fragment_bangdan, layout_fragment_music, layout_fragment_user,
			layout_fragment_find;

	private ImageView image_dynamic, image_bangdan, image_music, image_fragment_find, image_fragment_user;

	private static final int REQUEST_PERMISSION = 0;// 摄像头权限申请

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_activity_main);


		mContext = this;

		initViews();
		initContent();

		// Runs on every creation, including recreation, so the service is started again each time.
		Intent mIntent = new Intent(this, UpdateService.class);
		mIntent.putExtra("update", 4099);
		startService(mIntent);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initViews() {
		layout_fragment_dynamic = (FrameLayout) findViewById(R.id.layout_fragment_dynamic);
		layout_fragment_bangdan = (FrameLayout) findViewById(R.id.layout_fragment_bangdan);
		layout_fragment_music = (FrameLayout) findViewById(R.id.layout_fragment_music);
		layout_fragment_find = (FrameLayout) findViewById(R.id.layout_fragment_find);
		layout_fragment_user = (FrameLayout) findViewById(R.id.layout_fragment_user);

		image_dynamic = (ImageView) findViewById(R.id.image_dynamic);
		image_bangdan = (ImageView) findViewById(R.id.image_bangdan);
		image_music = (ImageView) findViewById(R.id.image_music);
		image_fragment_find = (ImageView) findViewById(R.id.image_fragment_find);
		image_fragment_user = (ImageView) findViewById(R.id.image_fragment_user);

		layout_fragment_dynamic.setOnClickListener(new Myclick());
		layout_fragment_bangdan.setOnClickListener(new Myclick());
		layout_fragment_music.setOnClickListener(new Myclick());
		layout_fragment_find.setOnClickListener(new Myclick());
		layout_fragment_user.setOnClickListener(new Myclick());
	}

	/**
	 * 推荐页面
	 */
	private void findpage() {
		clearSelection();
		image_fragment_find.setImageResource(R.drawable.brn_fragment_fing_pressed);
		if (mFindFragment == null) {
			mFindFragment = new FindFragment();
		}
		switchContenttubind(mFindFragment);
	}

	/**
	 * 初始化布局
	 */
	private void initContent() {

		image_dynamic.setImageResource(R.drawable.btn_fragment_dynamic_pressed);

		// Fragments are looked up by class name because switchContenttubind and this method add
		// them under that tag. After recreation this reuses them, hides the other tabs and shows
		// the dynamic one, so no duplicate is stacked.
		FragmentManager fm = getSupportFragmentManager();
		mDynamicFragment = (DynamicFragment) fm.findFragmentByTag(DynamicFragment.class.getName());
		mAreaTopFragment = (AreaTopFragment) fm.findFragmentByTag(AreaTopFragment.class.getName());
		mFindFragment = (FindFragment) fm.findFragmentByTag(FindFragment.class.getName());
		FragmentTransaction tx = fm.beginTransaction();
		if (mAreaTopFragment != null) {
			tx.hide(mAreaTopFragment);
		}
		if (mFindFragment != null) {
			tx.hide(mFindFragment);
		}
		if (mDynamicFragment == null) {
			mDynamicFragment = new DynamicFragment();
			tx.add(R.id.tab_content, mDynamicFragment, DynamicFragment.class.getName());
		} else {
			tx.show(mDynamicFragment);
		}
		mFragment = mDynamicFragment;
		tx.commit();

	}

	/**
	 * @param fragment
	 *            ：切换显示的fragment
	 */
	public void switchContenttubind(Fragment fragment) {

		// Choosing the tab that is already shown does nothing. Otherwise the current fragment is
		// hidden and the target is either added, tagged with its class name, the first time, or
		// just shown after that. commitAllowingStateLoss lets a tap after onSaveInstanceState go
		// through, but the change is lost if the activity is restored.
		if (mFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				transaction.hide(mFragment).add(R.id.tab_content, fragment, fragment.getClass().getName())
						.commitAllowingStateLoss();

			} else {
				transaction.hide(mFragment).show(fragment).commitAllowingStateLoss();
			}

			mFragment = fragment;
		}
	}

	/**
	 * True for two seconds after the first back press at the root; mHandler clears it.
	 */
	private boolean isExit;// 双击退出

	private void clearSelection() {
		image_dynamic.setImageResource(R.drawable.btn_fragment_dynamic_normal);
		image_bangdan.setImageResource(R.drawable.btn_fragment_bangdan_normal);
		image_music.setImageResource(R.drawable.btn_fragment_music_normal);
		image_fragment_find.setImageResource(R.drawable.brn_fragment_fing_normal);
		image_fragment_user.setImageResource(R.drawable.brn_fragment_user_normal);
	}

	// 退出程序
	public void exit() {
		// Example: a back press at t=0 shows the reminder and schedules message 200 for t=2000 ms.
		// A second press at t=1500 ms finds isExit true and leaves the app. A press at t=2500 ms
		// finds it reset and starts the cycle over.
		if (!isExit) {
			isExit = true;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.exit_app_remind));
			mHandler.sendEmptyMessageDelayed(200, 2000);
		} else {

			// Brings up the home screen first, then asks KoneApplication to end the app.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			((KoneApplication) getApplication()).exitAPP();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This is the delayed reset scheduled by exit(). Any other code is ignored.
			case 200:
				isExit = false;

				break;

			default:
				break;
			}
		}
	};

	class Myclick implements View.OnClickListener {

		// 监听点击同键
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_fragment_dynamic:// 动态

				clearSelection();
				image_dynamic.setImageResource(R.drawable.btn_fragment_dynamic_pressed);
				if (mDynamicFragment == null) {
					mDynamicFragment = new DynamicFragment();
				}
				switchContenttubind(mDynamicFragment);

				break;
			case R.id.layout_fragment_bangdan:// 参赛

				clearSelection();
				image_bangdan.setImageResource(R.drawable.btn_fragment_bangdan_pressed);
				if (mAreaTopFragment == null) {
					mAreaTopFragment = new AreaTopFragment();
				}
				switchContenttubind(mAreaTopFragment);


				break;
			case R.id.layout_fragment_music:// 点歌



				clearSelection();
				image_music.setImageResource(R.drawable.btn_fragment_music_pressed);

				// Unbound users get the BindHodler permission request instead of the music screen.
				// In both branches the music icon is marked pressed and no fragment is switched.
				if (!AppConfig.IS_BIND) {
					BindHodler mBindHodler = new BindHodler(MainFragmentActivity.this.mContext);
					mBindHodler.requestCameraPermission();

				} else {

					mContext.startActivity(new Intent(mContext, MusicActivity.class));

				}
				break;

			case R.id.layout_fragment_find:// 发现


				findpage();

				break;

			case R.id.layout_fragment_user:// 我的

				clearSelection();
				image_fragment_user.setImageResource(R.drawable.brn_fragment_user_pressed);

				break;

			}

		}

	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A fragment that returns true from onBackPressed consumes the press. A false result, or
		// no registered fragment, falls through to the back stack, and the double-press exit runs
		// only when that stack is empty.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				exit();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}
}
