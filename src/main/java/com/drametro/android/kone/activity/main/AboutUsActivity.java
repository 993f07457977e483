/*
 * Shows an about screen with the app's version name and a button that asks UpdateAppHolder to
 * check for a newer version. onCreate inflates the layout, initView wires the views and builds the
 * update holder, and fonts are then applied to the whole window. The back row and the hardware
 * back key both close the screen, and onResume/onPause bracket each visible period for analytics
 * under mPageName.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.UpdateAppHolder;
import com.drametro.android.kone.util.ToolUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout about_back_ll;
	private TextView     text_versions_tv;
	private Button       about_updata_btn;
	private UpdateAppHolder mUpdateVersion;
	private Context mContext;
	
	/**
	 * Page name reported to the analytics agent; onResume and onPause must use the same string so
	 * that each page start is matched by an end.
	 */
	private final String mPageName = "AboutUsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_);
		mContext = this;
		initView();
		/*应用字体*/
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		
	}

	/**
	 * initialize view.
	 */
	private void initView() {
		about_back_ll = (LinearLayout) findViewById(R.id.about_back_ll);
		about_back_ll.setOnClickListener(this);
		
		text_versions_tv = (TextView) findViewById(R.id.about_versions_tv);
		String versonString = ToolUtil.GetVersionName(this);
		// The label is the resource prefix followed directly by the version name, with no
		// separator added here.
		text_versions_tv.setText(getResources().getString(R.string.about_version_num) + versonString);
			
		mUpdateVersion = new UpdateAppHolder(this);
		
		about_updata_btn = (Button) findViewById(R.id.about_updata_btn);
		about_updata_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.about_back_ll:
			finish();
			break;
		case R.id.about_updata_btn:
			// Passes false, whereas the startup check in MainActivity passes true.
			mUpdateVersion.checkNewVersion(false);
			break;
		default:
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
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
