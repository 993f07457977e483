/*
 * Shows one news item in a ProgressWebView: onCreate reads the NewsEntity passed under
 * KEY_NEWS_ENTITY, wires the back row, sets up the web view and loads the item's detail page by
 * its id. The back row and the hardware back key both finish the activity, and onResume/onPause
 * report the page to analytics.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.model.main.NewsEntity;
import com.drametro.android.kone.view.ProgressWebView;

public class NewsActivity extends BaseActivity{
	
	/**
	 * Callers must put a serializable NewsEntity under this key; without it mNewsEntity is null
	 * and initWebView throws when it reads the id.
	 */
	public static final String KEY_NEWS_ENTITY = "key_news_entity";
	
	private NewsEntity mNewsEntity;
	private ProgressWebView mWebView;
	private LinearLayout backLl;
	
	private NewsActivity mActivity;
	private Context mContext;
	private final String mPageName = "NewsActivity";
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Compares by identity, so only the back row's own view finishes the activity.
			if(view == backLl) {
				mActivity.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_layout);
		mContext = this;
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		mActivity = this;
		mNewsEntity = (NewsEntity) getIntent().getSerializableExtra(KEY_NEWS_ENTITY);
		backLl = (LinearLayout) findViewById(R.id.main_news_back_ll);
		backLl.setOnClickListener(mOnClickListener);
		
		mWebView = (ProgressWebView) findViewById(R.id.main_news_wv);
		initWebView(mWebView);
	}
	
	@SuppressWarnings("deprecation")
	private void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// Wide viewport together with overview mode shrinks the page to fit the screen width, and
		// the single-column layout lays content out in one column of that width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setSupportZoom(true); // 支持缩放
		//加载需要显示的网页
		webView.loadUrl("http://portal.example/site/get_news_detail?id=" + mNewsEntity.getId());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the screen directly instead of stepping back through pages visited in the web
			// view.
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
