/*
 * Hosts the home screen: a UIScrollLayout holding the tab pager fragment and a settings fragment
 * beside it. onCreate builds the views and fragments, marks first run as done in preferences,
 * starts UpdateService, runs a version check and registers a broadcast receiver that onDestroy
 * unregisters. The back key is first offered to the pager fragment, then falls to a
 * press-twice-to-exit scheme timed by mHandler. The menu can slide only while the pager shows page
 * 0, and a bind-room result calls the same slide as the fragment's title menu button.
 */
package com.drametro.android.kone.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.UpdateAppHolder;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.view.UIScrollLayout;

public class MainActivity extends BaseActivity{
 
	public static final int REQUESTCODE_BINDROOM = 1;
	/**
	 * Set by the first back press and cleared by mHandler two seconds later; a second press while
	 * it is true exits.
	 */
	private boolean   isExit;
	private Context mContext;
	private final String mPageName = "MainActivity";
	private UIScrollLayout mUiScrollLayout;
	private MainVPFragment  viewPageFragment;
	private SettingFragment  leftFragment;
	/**
	 * Any message clears isExit, so the message that exit posts 2000 ms later closes the exit
	 * window.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	
	private SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		mContext = this;
		initView();
		initRegisterBroadcast();
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
	}
	
	private void initView() {
		mPrefs = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		
		mUiScrollLayout = (UIScrollLayout) findViewById(R.id.main_scrollLayout);
		
		/**加载fragment*/
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		viewPageFragment = new MainVPFragment();
		fragmentTransaction.replace(R.id.main_conter_fl, viewPageFragment);
		
		leftFragment = new SettingFragment();
		fragmentTransaction.replace(R.id.main_setting_fl, leftFragment);
		fragmentTransaction.commit();
	
		// The fragment only stores this listener and calls it on later page changes, after it has
		// built its pager.
		initListener();
		
				//存储变量
				SharedPreferences.Editor editor = mPrefs.edit();
				// Written on every creation, so the flag reads false from the first start of this
				// screen on; commit writes synchronously.
				editor.putBoolean("kone_isfirst_running", false);
				editor.commit();
		/**
		 * service for update
		 */
		Intent mainTabIntent = new Intent(MainActivity.this,UpdateService.class);
		mainTabIntent.putExtra("update", 4099);
		startService(mainTabIntent);
		
		/**自动更新APP*/
		UpdateAppHolder updateApp = new UpdateAppHolder(MainActivity.this);
		updateApp.checkNewVersion(true);
	}
	
	
	public void exit() {
		// Example: back at 0 s shows the toast and sets the flag; back again at 1.5 s exits, while
		// back at 2.5 s finds the flag cleared and only shows the toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.exit_app_remind), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ShareSDK.stopSDK();
            // Brings the home screen to the front before exitAPP is called on the application.
            Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);  
			KoneApplication application = (KoneApplication) getApplication();
			application.exitAPP();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// checkBackKeyDown returns true when the KTV control holder took the key; only
			// otherwise does exit run, and the key is reported handled either way.
			if(!viewPageFragment.checkBackKeyDown()){
				exit();
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	private void initListener() {
		viewPageFragment.setMyPageChangeListener(new MainVPFragment.MyPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 enables menu sliding; every other page disables it.
				if(viewPageFragment.isFirst()) {
					mUiScrollLayout.setCanSlideMenu(true);
					
				} else {
					mUiScrollLayout.setCanSlideMenu(false);
					
				}
			}
		});
	}
	
	public void clickSettingButtonView() {
		mUiScrollLayout.slideToTerminal();
		}
	
	private void initRegisterBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drametro.kone.setting_skin_update");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(UpdateBroadcastReceiver, intentFilter);
	}
	
	BroadcastReceiver UpdateBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.drametro.kone.setting_skin_update".equals(action)) {
				
			}
		}
	};
	
	/**
	 * process call back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUESTCODE_BINDROOM){
			if(AppConfig.IS_BIND){
				clickSettingButtonView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onDestroy() {
		unregisterReceiver(UpdateBroadcastReceiver);
		super.onDestroy();
	}
	
	
	/*****************************************************************
	 * umeng_analytics
	 ******************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(mContext);	//统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
}
