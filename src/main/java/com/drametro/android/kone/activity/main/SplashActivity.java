/*
 * Splash screen that stores screen size in preferences and global config, sets up analytics and
 * the Stripe publishable key, and loads mode, binding and box settings from preferences into
 * AppConfig. A first launch goes straight to GuideActivity. Otherwise two conditions gate the
 * jump: message 1, sent after defaultDelayTime, sets isTimeOut, and the background PrepareData
 * posts message 2 to set isPrepareFinish. Whichever arrives second calls
 * whetherJumpToMainActivity, which opens RecordPlayerActivity when a VIEW uri supplied a positive
 * recordId, and MusicActivity otherwise. A failed default-database import sets isExitApp, shows a
 * toast and exits the app three seconds later.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.litesuits.orm.log.OrmLog;
import com.stripe.android.PaymentConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.RecordPlayerActivity;
import com.drametro.android.kone.activity.music.MusicActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.util.NetWorkConfig;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.dao.DBCopy;
import com.drametro.android.kone.holder.GetGeTuiInfoHolder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

public class SplashActivity extends BaseActivity
{
	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * Preference keys, not values; launchJudage reads the stored city and province through them.
	 */
	private String CITY = "l_city", PROVINCE = "l_province";
	/**
	 * isTimeOut and isPrepareFinish must both be true to leave the splash; isExitApp stops message
	 * 2 from setting isPrepareFinish after a failed import.
	 */
	private boolean isTimeOut = false, isPrepareFinish = false,isFirstLaunch = true, isExitApp = false;
	/**
	 * -1 means no recording was requested; processUri changes it only for a VIEW uri with
	 * onlyOpen=0.
	 */
	private int recordId = -1;


	/** put stripe key here */
	private final static String PUBLISHABLE_KEY="pk_live_YOUR_PUBLISHABLE_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity_layout);
		mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
		mContext = this;
		MobclickAgent.setDebugMode(false);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和
		// onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		PaymentConfiguration.init(PUBLISHABLE_KEY);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constant.screenWidthInPixels = dm.widthPixels;

		// commit writes synchronously, so the width is stored before the rest of startup
		// continues.
		Editor mEditor = mPrefs.edit();
		mEditor.putInt("kone_screen_width", dm.widthPixels);
		mEditor.commit();

		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		AboutPreferences.saveIntPreference("phone_ScreenWidth",
				dm2.widthPixels);
		AboutPreferences.saveIntPreference("phone_ScreenHeight",
				dm2.heightPixels);
		// Both scan flags are reset to false on every launch.
		AboutPreferences.saveBooleanPreference("have_scan_audio",
				false);
		AboutPreferences.saveBooleanPreference("have_scan_video",
				false);
		launchJudage();
	}

	private void launchJudage()
	{
		processUri(); //处理外部VIEW调用传入的recordId
		DisplayMetrics dm= new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.widthPixels = dm.widthPixels;
		AppConfig.heightPixels = dm.heightPixels;

		// Defaults to true when the key is absent, so a fresh install goes to the guide; this
		// class never writes the key.
		isFirstLaunch = mPrefs.getBoolean("kone_isfirst_running", true);
		Constant.USER_WHETHER_SELECTED_LOCATION = mPrefs.getBoolean(
				"kone_whether_selected_location", false);
		AppConfig.LOCATION_CITY = mPrefs.getString(CITY, "");
		AppConfig.LOCATION_PROVINCE = mPrefs.getString(PROVINCE, "");

		AppConfig.IS_SINGLE = AboutPreferences.getBooleanPreference("mode_alone_or_net");

		if (AppConfig.IS_SINGLE)
		{
            // A nonzero stored bind time turns on 4G mode, and IS_BIND then depends on
            // judgmentDate and on whether the stored access token is empty. A zero value sets the
            // network status and sets IS_BIND to true.
            long now_times = AboutPreferences.getLongPreference("bind_q10_now_time");
			if (now_times!=0l)
            {
                AppConfig.IS_GETUI_4G_MODE = true;
                boolean is_judage = ToolUtil.judgmentDate(now_times, System.currentTimeMillis());
                if (is_judage)
                {
                    AppConfig.IS_BIND = false;
                }else
                {
                    if ("".equals(AboutPreferences.getPreference("user_access_token")))
                    {
                        AppConfig.IS_BIND = false;
                    } else
                    {
                        AppConfig.IS_BIND = true;
                    }
                }
            }else
            {
                NetWorkConfig.setNetWorkStatus(mContext);
                AppConfig.IS_BIND = true;
            }

			// Without a stored IP the default address is used, and both UDPClient addresses follow
			// FTP_URL.
			AppConfig.FTP_URL = mPrefs.getString("kone_offlinemodel_nowip","192.169.0.1");
            AppConfig.BOX_MAC_VALUE = mPrefs.getString("box_mac_key", "");
            UDPClient.ADDRESS = AppConfig.FTP_URL;
            UDPClient.OTHERADDRESS = AppConfig.FTP_URL;
			// Keeps the first 8 characters of the trimmed hash of the two joined strings and
			// appends "#".
			AppConfig.MD5 = ToolUtil.MD5("88888888" + "YOUR_BOX_SECRET").trim().substring(0, 8)+"#";
			new GetGeTuiInfoHolder();
		}
		// Started before the first-launch branch, so data preparation runs on both paths.
		new Thread(new PrepareData()).start();
		if (isFirstLaunch)
		{
			redirectGuideActivity();
		}
		else
		{
			// defaultDelayTime is a field initialized at construction, so it is already 2000 ms
			// when this runs.
			mHandler.sendEmptyMessageDelayed(1, defaultDelayTime);
		}
	}


	private void redirectGuideActivity()
	{
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads recordId only from ACTION_VIEW intents whose uri has onlyOpen equal to 0. For example,
	 * ?onlyOpen=0&recordId=17 sets recordId to 17. A non-numeric value or a missing recordId makes
	 * parseInt throw, and the catch leaves recordId at -1.
	 */
	private void processUri() {
		Intent intent = getIntent() ;
		//这里只处理VIEW广播,忽略SEND、EDIT等广播
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String onlyOpen = uri.getQueryParameter("onlyOpen");
				if (!TextUtils.isEmpty(onlyOpen)) {
					try {
						if (Integer.parseInt(onlyOpen) == 0) {
							recordId = Integer.parseInt(uri.getQueryParameter("recordId"));
							Logger.i("processUri recordId=" + recordId);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		}
	}

	private boolean isRedirectPlayActivity() {
		// A positive recordId opens that recording in place of MusicActivity.
		return recordId > 0;
	}

	private void whetherJumpToMainActivity()
	{
		// Example: if preparation ends at 500 ms and the timer at 2000 ms, the first call does
		// nothing and the jump happens at 2000 ms.
		if (isTimeOut && isPrepareFinish)
		{
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, isRedirectPlayActivity() ? RecordPlayerActivity.class : MusicActivity.class);
			// recordId is passed even when it is -1 and MusicActivity is the target.
			intent.putExtra("isFromKone", false).putExtra("recordId", recordId);
			startActivity(intent);
			finish();
			// Called after finish so the fade animation applies to this transition.
			overridePendingTransition(R.anim.launch_fade, R.anim.hold);
		}
	}

	/**
	 * Created in a field initializer on the main thread, so every case below runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{

			case 1: // 启动延时结束
				isTimeOut = true;
				whetherJumpToMainActivity();
				break;
			case 3: // 默认数据库导入结果
				// msg.obj holds the import result as a Boolean; importDefaultDB posts message 3
				// only on failure, so the false branch is the one that runs.
				if (!((Boolean) msg.obj))
				{
					isExitApp = true;
					ToastUtil.showLongTimeToastAndCancel(SplashActivity.this, getString(R.string.init_default_data_failed_remind));
					// Gives the long toast 3000 ms to show before message 5 exits the application.
					mHandler.sendEmptyMessageDelayed(5, 3000);
				}
				break;
			case 5: // 退出应用
				((KoneApplication) getApplication()).exitAPP();
				break;
				// Cases 4 and 6 show a failure toast only when msg.obj is false, and neither case
				// affects the jump.
				case 4: // 城市数据初始化结果
					if (!((Boolean) msg.obj))
					{
						ToastUtil.showToastAndCancel(SplashActivity.this, getString(R.string.init_city_data_failed_remind));
					}
					break;
			case 6: // 影片评分初始化结果
				if (!((Boolean) msg.obj))
				{
					ToastUtil.showToastAndCancel(SplashActivity.this, getString(R.string.init_ycmovie_data_failed_remind));
				}
				break;
			case 2: // 数据准备完成
				{
					// importDefaultDB posts message 3 before run() posts message 2 to the same
					// queue, so after a failure isExitApp is already true here and the jump is
					// skipped.
					if (!isExitApp)
					{
						isPrepareFinish = true;
						whetherJumpToMainActivity();

					}

				}
				break;
			}
		};
	};

	private int defaultDelayTime = 2000; 
	class PrepareData implements Runnable
	{
		@Override
		public void run()
		{
			// The import runs on every launch until a successful import stores the success flag.
			if (!mPrefs.getBoolean("kone_whether_import_box_default_data_success", false))
			{
				importDefaultDB();
			}
			// Sets the log flags on this background thread before preparation is reported done.
			OrmLog.isPrint = false;
			Logger.setIsDebug(true);
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Runs on the PrepareData thread. On success it marks AppConfig.IS_HAS_TYPE and stores the
	 * success flag and a change timestamp. On any exception it stores false and posts message 3
	 * with the result.
	 */
	private void importDefaultDB()
	{
		boolean isOk = true;
		DBCopy dbCopy = new DBCopy(SplashActivity.this);
		try
		{
			dbCopy.createDefaultDataBase();
		}
		catch (Exception e)
		{
			isOk = false;
		}
		Editor mEditor = mPrefs.edit();
		if (isOk)
		{
			AppConfig.IS_HAS_TYPE = true;
			mEditor.putBoolean("kone_whether_import_box_default_data_success", true);
            mEditor.putLong("pre_db_changed",System.currentTimeMillis());
			mEditor.commit();
		}
		else
		{
			mEditor.putBoolean("kone_whether_import_box_default_data_success", false);
			mEditor.commit();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = isOk;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Page and duration tracking is done by hand here and in onPause because
	 * openActivityDurationTrack(false) turned off the automatic tracking.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SplashActivity"); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
	}

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(mContext);
    }
}
