/*
 * Lets the user type the server IP address. The field is prefilled from the
 * "kone_offlinemodel_nowip" preference, or from a default address when that is unset. On confirm,
 * a valid address goes into the static UDPClient addresses and AppConfig.FTP_URL, is saved back to
 * the preference, and the activity finishes with result 1. An invalid entry only shows a toast and
 * keeps the screen open.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

public class SettingIpActivity extends BaseActivity

{
    private final String mPageName = "SettingIpActivity";

	private Context mContext;
	private EditText ipET;//IP输入框
	private Button confirmBT;//确定
	private LinearLayout backLL;//返回
	SharedPreferences mPrefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_ip_acitivity_layout);
		mContext = this;
		initView();
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
	}
	
	private void initView()
	{
		ipET = (EditText)findViewById(R.id.inputip_pw_email_et);
		mPrefs = getSharedPreferences("kone_config", 0);
		String configIP = mPrefs.getString("kone_offlinemodel_nowip", "203.0.113.1");
		ipET.setText(configIP);
		confirmBT = (Button)findViewById(R.id.inputip_pw_commit_bt);
		confirmBT.setOnClickListener(mOnClickListener);
		backLL = (LinearLayout)findViewById(R.id.inputip_pw_title_back_ll);
		backLL.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			switch (viewId)
			{
				case R.id.inputip_pw_commit_bt:
					userClickConfirmButton();
					break;
				case R.id.inputip_pw_title_back_ll:
					finish();
					break;
	
				default:
					break;
			}
		}
		
	};
	
	private void userClickConfirmButton()
	{	
		// Input is trimmed before the check, so spaces around a valid address don't make it fail;
		// the trimmed value is the one stored.
		String ipAddress = ipET.getText().toString().trim();
		boolean isCorrect = ToolUtil.isIPFormat(ipAddress);
		if(isCorrect)
		{	
			// The static fields take effect at once for the running process. The preference
			// written below is what prefills the field the next time initView runs.
			UDPClient.ADDRESS = ipAddress;
			UDPClient.OTHERADDRESS = ipAddress;
			AppConfig.FTP_URL = ipAddress;
			ToastUtil.showToastAndCancel(this, getResources().getString(R.string.setting_inputip_success));
			
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("kone_offlinemodel_nowip", ipAddress);
			editor.commit();
			Logger.d("userClickConfirmButton ipAddress=" + ipAddress);
			// Result 1 marks a saved address. Leaving by the back button or the back key finishes
			// without setResult, so the caller sees the default cancelled result.
			setResult(1);
			finish();
		}else
		{
			ToastUtil.showToastAndCancel(this, getResources().getString(R.string.setting_inputip_illegal));
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and is reported as handled; other keys go to the base class.
		boolean isHandcle = false;
        // 按下返回键
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	isHandcle = true;
	    } else {
	        isHandcle = super.onKeyDown(keyCode, event);
	    }
	    return isHandcle;
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
}
