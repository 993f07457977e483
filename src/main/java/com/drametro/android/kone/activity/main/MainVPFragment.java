/*
 * Builds the home tab strip: a ViewPager over three child fragments, title rows that jump to a
 * page, and a cursor image that slides under the selected title. onCreateView only inflates;
 * onActivityCreated sets mContext first and then runs initView, because the holders and the cursor
 * need both the context and the inflated view. Scroll callbacks from the three pages go to
 * KoneAnimationHolder for the footer, page changes are relayed to the host's MyPageChangeListener,
 * and back presses are offered to KTVControlHolder through checkBackKeyDown. A broadcast receiver
 * is registered on the context and unregistered in onDestroy.
 */
package com.drametro.android.kone.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.KFriendFragment;
import com.drametro.android.kone.activity.kspace.KSpaceFragment;
import com.drametro.android.kone.activity.music.MusicFragment;
import com.drametro.android.kone.activity.user.UserInfoActivity;
import com.drametro.android.kone.adapter.main.MainVPFragmentAdapter;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.service.LocationService;

import java.util.ArrayList;

public class MainVPFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout k_friend_ll;
	private LinearLayout remoteMusic_ll;
	private LinearLayout k_space_ll;
	private TextView     kFriendTV;
	private TextView     remoteMusicTV;
	private TextView     kSpaceTV;
	
	private ImageView  pagerCursorIV;
	/**
	 * Width of one title slot in pixels, a fifth of the screen width; set in initCursor and used
	 * to place and animate the cursor.
	 */
	private int        offset = 0; //移动动画条的偏移量
	
	private LinearLayout user;
	private LinearLayout showMenu_ll;
	private LinearLayout contorl_ll;
	
	private RelativeLayout footView_ll;
	private LinearLayout   atmosphere_ll;
	
	private View mView;
	private Context mContext;
	private final String mPageName = "MainVPFragment";
	private KoneAnimationHolder mAnimationUtil;
	private KTVControlHolder mKtvControlHolder;
	
	/**
	 * Implemented by the host activity to learn the index of the newly selected page.
	 */
	public static interface MyPageChangeListener {
		public void onPageSelected(int position);
	};
	private MyPageChangeListener myPageChangeListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_viewpager_layout, container,false);
		return mView;
	}

	private void initView() {
		// Does nothing if no view was inflated, leaving every view field null.
		if(mView != null){
			user = (LinearLayout) mView.findViewById(R.id.main_title_user_ll);
			user.setOnClickListener(this);
			
			showMenu_ll = (LinearLayout) mView.findViewById(R.id.main_title_menu_ll);
			showMenu_ll.setOnClickListener(this);
			
			contorl_ll = (LinearLayout) mView.findViewById(R.id.main_foot_control_ll);
			contorl_ll.setOnClickListener(this);
			
			atmosphere_ll = (LinearLayout) mView.findViewById(R.id.main_foot_atmosphere_ll);
			atmosphere_ll.setOnClickListener(this);
			
			/**初始化footView*/
			footView_ll = (RelativeLayout) mView.findViewById(R.id.ktv_control_foot_rl);
			mAnimationUtil = new KoneAnimationHolder(mContext, footView_ll);
			
			mKtvControlHolder = new KTVControlHolder(mContext);
			mKtvControlHolder.obtainKtvControlView(mView);

			kFriendTV = (TextView) mView.findViewById(R.id.main_title_kfriend_tv);
			remoteMusicTV = (TextView) mView.findViewById(R.id.main_title_remotemusic_tv);
			kSpaceTV = (TextView) mView.findViewById(R.id.main_title_kspace_tv);
			
			page1 = new KFriendFragment();
			page2 = new MusicFragment();
			page3 = new KSpaceFragment();

			// List order fixes the page indices: 0 KFriendFragment, 1 MusicFragment, 2
			// KSpaceFragment, matching the title listeners below and the switch in onPageSelected.
			pagerItemList.add(page1);
			pagerItemList.add(page2);
			pagerItemList.add(page3);
			
			page2.setmScrollViewListner(mScrollViewListner);
			page1.setKfriendListViewListener(kfriendListViewListner);
			page3.setKspaceListViewListener(mKspaceListViewListner);

			mainViewPager = (ViewPager) mView.findViewById(R.id.pager);
			
			k_friend_ll = (LinearLayout) mView.findViewById(R.id.main_title_kfriend_ll);
			remoteMusic_ll = (LinearLayout) mView.findViewById(R.id.main_title_remotemusic_ll);
			k_space_ll = (LinearLayout) mView.findViewById(R.id.main_title_kspace_ll);
			k_friend_ll.setOnClickListener(new MyOnClickListener(0));
			remoteMusic_ll.setOnClickListener(new MyOnClickListener(1));
			k_space_ll.setOnClickListener(new MyOnClickListener(2));
			
			initCursor();
			
			// Uses the child fragment manager because the pages are nested inside this fragment.
			mAdapter = new MainVPFragmentAdapter(getChildFragmentManager(), pagerItemList);
			mainViewPager.setAdapter(mAdapter);
			// Page 1 is selected before the change listener is attached, so no callback fires for
			// it; that is why initCursor pre-shifts the cursor to slot 1 and the other two titles
			// are dimmed by hand below.
			mainViewPager.setCurrentItem(1);
			mainViewPager.setOnPageChangeListener(onPageChangeListener);
			// A limit of 3 exceeds the two neighbours any page can have, so all three pages stay
			// alive.
			mainViewPager.setOffscreenPageLimit(3);
			
			kFriendTV.setTextColor(defaultColor);
			kSpaceTV.setTextColor(defaultColor);
		}
	}
	
	private void initCursor() {
		pagerCursorIV = (ImageView) mView.findViewById(R.id.main_title_cursor);
		/**获取条目的宽度*/
		int screenW = AppConfig.widthPixels;
		// Example: a 1080 px wide screen gives offset 216, so the cursor is 216 px wide, starts
		// 216 px from the left and sits 5 px above the bottom.
		offset = screenW / 5;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(offset, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(offset, 0, 0, 5);
		pagerCursorIV.setLayoutParams(lp);
		// Zero-duration move by one slot, kept by fillAfter, so the cursor rests under index 1 to
		// match currIndex; with 1080 px it lands at 216 + 216 = 432 px.
		Animation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		pagerCursorIV.startAnimation(animation);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before initView, which hands it to the holders.
		mContext = getActivity();
		initView();
		initRegisterBroadcast();
		/*应用字体*/
		FontManager.changeFonts((ViewGroup) getView(), mContext);
	}

	private      MainVPFragmentAdapter mAdapter;
	private      ViewPager             mainViewPager;		
	private      KFriendFragment            page1;
	private      MusicFragment              page2;
	private      KSpaceFragment             page3;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	
	/**当前页卡编号**/
	private int currIndex = 1;
	/**默认颜色**/
	private int defaultColor = Color.rgb(221, 156, 154);
	
	/**
	 * Requires initView to have set up the pager.
	 */
	public boolean isFirst() {
		return mainViewPager.getCurrentItem() == 0;
		
	}
	
	public void setMyPageChangeListener(MyPageChangeListener l) {
		myPageChangeListener = l;
	}
	
	/**
	 * Jumps the pager to a fixed index; the resulting page change then moves the cursor and
	 * recolours the titles.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		public void onClick(View v) {
			mainViewPager.setCurrentItem(index);
		}
	};
	
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			// Assumes the host activity is MainActivity; any other host would fail the cast.
			case R.id.main_title_menu_ll:
				((MainActivity) mContext).clickSettingButtonView();
				break;
			case R.id.main_title_user_ll:
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserInfoActivity.class);
				startActivity(intent);
				
				break;
			default:
				break;
		} 
	}
	
	/**
	 * Relays touches on the music page's scroll view to the footer animation.
	 */
	private MusicFragment.ScrollViewListner mScrollViewListner = new MusicFragment.ScrollViewListner() {
		
		@Override
		public void doOnTouch(View view, MotionEvent motion) {
			mAnimationUtil.setFootScrollListenerForScrollView(view, motion);
		}
	};
	
private KSpaceFragment.ListViewListener mKspaceListViewListner = new KSpaceFragment.ListViewListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first argument tells the holder which callback this is: 0 with the scroll
				// state, 1 with the position values, with the unused arguments passed as 0.
				mAnimationUtil.setFootScrollListenerForListView(0, view, scrollState, 0, 0, 0);
			}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mAnimationUtil.setFootScrollListenerForListView(1, view, 0, firstVisibleItem, visibleItemCount, totalItemCount);
			
		}
	};
	
	private KFriendFragment.KfriendListViewListener kfriendListViewListner = new KFriendFragment.KfriendListViewListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Same forwarding as the space page's listener.
			mAnimationUtil.setFootScrollListenerForListView(0, view, scrollState, 0, 0, 0);
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mAnimationUtil.setFootScrollListenerForListView(1, view, 0, firstVisibleItem, visibleItemCount, totalItemCount);
			
		}
	}; 

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			if (myPageChangeListener != null) {
				myPageChangeListener.onPageSelected(position);
			}
			
			// Animates from the old slot to the new one before currIndex is updated; e.g. with
			// offset 216, going from page 1 to 2 moves the translation from 216 to 432 px in 300
			// ms.
			Animation animation = new TranslateAnimation(offset * currIndex, offset * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true); // true:图片停在动画结束位置
			animation.setDuration(300);
			pagerCursorIV.startAnimation(animation);
			
			
			// The selected title turns white and the others take defaultColor; pages 0 and 2 also
			// notify the footer animation.
			switch (position) {
			case 0:
				remoteMusicTV.setTextColor(defaultColor);
				kSpaceTV.setTextColor(defaultColor);
				kFriendTV.setTextColor(Color.WHITE);
				mAnimationUtil.OnViewPagerChanged();
				break;
			case 1:
				kFriendTV.setTextColor(defaultColor);
				kSpaceTV.setTextColor(defaultColor);
				remoteMusicTV.setTextColor(Color.WHITE);
				break;
			case 2:
				kFriendTV.setTextColor(defaultColor);
				remoteMusicTV.setTextColor(defaultColor);
				kSpaceTV.setTextColor(Color.WHITE);
				mAnimationUtil.OnViewPagerChanged();
				// Selecting page 2 also starts LocationService with the extra update set to 8212.
				Intent poiIntent = new Intent(mContext,LocationService.class);
				poiIntent.putExtra("update", 8212);
				mContext.startService(poiIntent);
				break;
			default:
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		public void onPageScrollStateChanged(int arg0) {}
	};
	
private void initRegisterBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drametro.kone.setting_skin_update");
		// Registered on the activity context; the same context must unregister it in onDestroy.
		mContext.registerReceiver(UpdateBroadcastReceiver, intentFilter);
	}
	
	BroadcastReceiver UpdateBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.drametro.kone.setting_skin_update".equals(action)) {
				
				}
		}
	};
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(UpdateBroadcastReceiver);
		super.onDestroy();
	}
	
	public boolean checkBackKeyDown() {
		// Requires initView to have created the holder.
		return mKtvControlHolder.onClickBackKey();
	}
	
	
	/*****************************************************************
	 * umeng_analytics
	 ******************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Opens the page record under mPageName, which onPageEnd in onPause closes.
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
