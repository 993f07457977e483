/*
 * Displays a single work as a web page inside the app. The work id comes from the "my_worksid"
 * intent extra and is built into the URL that the ProgressWebView loads once the settings are
 * applied. The title bar back area and the hardware back key both close the activity, and onResume
 * and onPause report the page to the Umeng analytics agent under a fixed page name.
 */
package com.drametro.android.kone.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.view.ProgressWebView;

/**
 * 我的作品详细信息页面
 * 
 * 
 */
public class MyWorksDetailsActivity extends BaseActivity {
	
	private final String mPageName = "MyWorksDetailsActivity";
	private LinearLayout backLl;
	private ProgressWebView mWebView;
	private TextView tv_web_view_page_title;
	private String mWorksID;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_layout);
		mContext = this;
		mWorksID = getIntent().getStringExtra("my_worksid");

		initView();

		// Hands the saved state to SaveInfoHolder so information saved in onSaveInstanceState is
		// brought back after the activity is recreated.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		backLl = (LinearLayout) findViewById(R.id.main_news_back_ll);
		backLl.setOnClickListener(mOnClickListener);
		mWebView = (ProgressWebView) findViewById(R.id.main_news_wv);

		tv_web_view_page_title = (TextView) findViewById(R.id.tv_web_view_page_title);
		tv_web_view_page_title.setText(mContext
				.getString(R.string.user_info_mywork));

		initWebView(mWebView);
	}

	private void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// Wide viewport together with overview mode lets the page lay out at its own width and
		// then be scaled to fit the screen, with zoom still available.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webView.loadUrl("http://kone.example/web.php?r=expand/Inside&id=" + mWorksID + "&share=1");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			// Returning true consumes the back key so the superclass handler does not also act on
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backLl) {
				finish();
			}
		}
	};

	@Override
	public void onResume(){
	        super.onResume();
	        // Page start and end are paired with the same mPageName so the time spent on this page
	        // is recorded.
	        MobclickAgent.onPageStart(mPageName);
	        MobclickAgent.onResume(mContext);
	    }

	@Override
	public void onPause(){
	        super.onPause();
	        MobclickAgent.onPageEnd(mPageName);
	        MobclickAgent.onPause(mContext);
	    }
}
