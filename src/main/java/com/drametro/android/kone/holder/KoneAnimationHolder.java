/*
 * Shows or hides a footer view in response to scrolling, and slides item menus in and out. Scroll
 * events from a list or scroll view add show or hide requests to footAnimList. checkAnimation acts
 * only on the newest request, starts a footer animation only when none is running, and then
 * empties the list. Each footer animation calls checkAnimation again when it ends, so a request
 * added during an animation is handled afterwards. isHide tracks the footer state, so a request
 * for the current state starts nothing. The scroll listeners exist only when the two-argument
 * constructor is used; otherwise the listener entry points return at once.
 */
package com.drametro.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KoneAnimationHolder {
	private Context mContext;
	private View footView;
	private FootViewListViewListener mFootViewListViewListener;

	private FootViewScrollViewListener mFootViewScrollViewListener;
	private static String TAG ="KoneAnimationUtil";
	/**
	 * Value of the which argument of setFootScrollListenerForListView that forwards to
	 * onScrollStateChanged; ON_SCROLL forwards to onScroll.
	 */
	public static final int ON_SCROLL_STATE_CHANGED=0;
	public static final int ON_SCROLL=1;

	/**
	 * True from the start of a footer animation until its onAnimationEnd; while true,
	 * checkAnimation does nothing.
	 */
	private boolean isAnimRunning =false;
	private static final int footAnimVisible=8;//添加显示动画			//参数通过调用OnScroll，onTouch 得到  ，再添加移入到footAnimList.add(flag)
	private static final int footAnimGone=9;//添加隐藏动画
	//存储futAnim
	private List<Integer> footAnimList = Collections.synchronizedList(new ArrayList<Integer>());
	public KoneAnimationHolder(Context context) {
		mContext=context;
	}
	public KoneAnimationHolder(Context context, View view) {
		this(context);
		footView=view;
		mFootViewListViewListener =new FootViewListViewListener();
		mFootViewScrollViewListener=new FootViewScrollViewListener();
	}
	/**
	 * Set to true only when the hide animation ends, but set to false as soon as the show
	 * animation starts.
	 */
	private boolean isHide=false;
	
	/**
	 * 设置listView显示动画
	 * @return
	 */
	public Animation footContentInAnimation(){
		return AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
	}
	/**
	 * 设置listView动画
	 * @return
	 */
	public Animation footContentOutAnimation(){
		return AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
	}
	/**
	 * 设置itemview显示动画
	 */
	public void startItemMenuShowAnim(final View footerView,final View topView){
	// Slides the footer view from one of its own heights above its place down into place over 200
	// ms. The top view is hidden immediately.
	TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);
	animation.setDuration(200);
	if(topView!=null){
		topView.setVisibility(View.GONE);
	}
	if(footerView!=null){
		footerView.setVisibility(View.VISIBLE);
		footerView.startAnimation(animation);
	}
	}
	/**
	 * 设置itemview隐藏动画
	 */
	public void startItemMenuHideAnim(final View footerView,final View topView){
		// Slides the footer view up by its own height. The two views swap visibility only when the
		// animation ends, so with a null footerView nothing changes.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(200);// 动画持续时间
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(footerView!=null){
					footerView.setVisibility(View.GONE);
				}
				if(topView!=null){
					topView.setVisibility(View.VISIBLE);
				}
			}
		});
		if(footerView!=null){
			footerView.startAnimation(animation);
		}
	}
	//监听
	public void setFootScrollListenerForListView(int which,AbsListView view,
			int scrollState, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Null when the one-argument constructor was used.
		if(mFootViewListViewListener ==null){
			return;
		}
		// Values other than the two constants are ignored, and scrollState is not used for
		// ON_SCROLL.
		if(which==ON_SCROLL_STATE_CHANGED){
			mFootViewListViewListener.onScrollStateChanged(view,scrollState);
		}else if(which==ON_SCROLL){
			mFootViewListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	//直接调用ScroView
	public void setFootScrollListenerForScrollView(View view,MotionEvent event){
		if(mFootViewScrollViewListener ==null){
			return;
		}
		mFootViewScrollViewListener.doOnTouch(view,event);
	}
	/**通知改变了底部的viewPage*/
	public void OnViewPagerChanged(){
		if(footView!=null){
			footAnimList.add(footAnimVisible);						//存储动画
			checkAnimation();//检查动画
		}
	}
	//判断足够条件来动画	[1],animation数，hide，bottom| [2],animation内部运行isAnimRuning
	//检查并调用动画
	private void  checkAnimation(){
		if(isAnimRunning){										//如果动画未完成，则返回，完成后回调此方法
			return;
		}
		if(footAnimList.size()==0){
			return;
		}
		// For example, requests [hide, show, hide] make the footer hide. If it is already hidden,
		// nothing runs.
		if(footAnimList.get(footAnimList.size()-1)==footAnimGone){ //要隐藏的时候
			if(!isHide){						//如果未隐藏，则移除
				footViewOutAnim(footView);//添加移除动画，
			}
		}else{//最后一个是显示动画
			if(isHide){							//如果已隐藏，则出现动画
				footViewInAnim(footView);//添加出现动画
			}
		}
		// The list is emptied even when no animation starts, so old requests never run later.
		footAnimList.clear();
	}
	//线性底部移除动画=============】【
	private void footViewOutAnim(final View animView) {
		Animation animationViewOut=AnimationUtils.loadAnimation(mContext, R.anim.main_foot_out_to_bottom);
		animationViewOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//释放动画
				animView.clearAnimation();
				animView.setVisibility(View.GONE);
				// The footer counts as hidden only after the out animation has finished.
				isHide=true ;//ifFootAnim设置为移除
				isAnimRunning=false;//animIf保持完成
				checkAnimation();						//动画结束后再调用检查方法
			}
		});
		isAnimRunning=true;
		// fillAfter keeps the last frame on screen until clearAnimation is called in
		// onAnimationEnd.
		animationViewOut.setFillAfter(true);
		animView.startAnimation(animationViewOut);
	}
	//线性底部进入动画=============】【
	private void footViewInAnim(final View animView) {
		Animation animationViewIn=AnimationUtils.loadAnimation(mContext, R.anim.main_foot_in_from_bottom);
		animationViewIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animView.clearAnimation();
				isAnimRunning = false;
				checkAnimation();						//动画结束后再调用检查方法
			}
		});
		// Marked visible before the animation starts, so a hide request made during it is carried
		// out when it ends.
		isHide=false;//设置将要完成的动画
		isAnimRunning=true;
		animationViewIn.setFillAfter(true);
		animView.setVisibility(View.VISIBLE);
		animView.startAnimation(animationViewIn);
	}
	//=======================================================
	class FootViewListViewListener {
		boolean isLastRow=false;		//是否是行末最后一个条目
		int lastFirstVisibleItemId=0;	//上次第一个可见条目的id
		int itemNotFullScreenAnimFlag =1;//计算弹动的次数为了防止多次连续产生动画
		boolean isEmptyListOrFewItem=false;//是否是总数很少，不超以累计弹出的条目
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//判断滚动到的位置
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止
				Logger.d("SCROLL_STATE_IDLE itemNotFullScreenAnimFlag,isEmptyListOrFewItem="+itemNotFullScreenAnimFlag+","+isEmptyListOrFewItem);
				// The idle check runs only after a touch scroll that has not since caused a
				// one-screen bounce, and only for lists with more than 3 items. At the last row it
				// asks to hide the footer; elsewhere it asks to show it.
				if(itemNotFullScreenAnimFlag ==0&&!isEmptyListOrFewItem){		//弹动过是一屏单词则不在检查动画
					Logger.d("滚动停止checkAimation");
					if(isLastRow){
						footAnimList.add(footAnimGone);
						checkAnimation();
					}else{
						footAnimList.add(footAnimVisible);
						checkAnimation();
					}
				}else{
					Logger.v("isNotOneScreenItem break");
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滚动中
				// A drag resets the counter, which re-enables both the idle check and the one-time
				// bounce below.
				itemNotFullScreenAnimFlag=0;						//触摸滚动说明不是一屏的条目，并且清零为了下次累加
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING://飞速滚动中
				break;
			default:
				break;
			}
		}
		/**
		 * int firstVisibleItem 第一个可见的item的位置
		 * int visibleItemCount 当前一页当前可见的item个数。
		 * totalItemCount  Adapter里面有多少个item，这是的total item 并不是当前页的item 总数，而是所有页面的所有item总数。
		 * */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Logger.d("onScroll totalItemCount,visibleItemCount="+totalItemCount+","+visibleItemCount);
			// With 3 or fewer items no scroll-driven animation runs, and the idle check is
			// skipped.
			if(totalItemCount<=3){									//总条目太少自然不在滚动去检测
				isEmptyListOrFewItem=true;
				return;
			}else{
				isEmptyListOrFewItem=false;
			}
			// The scroll direction comes from comparing the first visible index with its value on
			// the previous call.
			if (firstVisibleItem > lastFirstVisibleItemId) {//当滑动到下一个起点大于上一个起点（向着下角走）
				isLastRow=false;
				footAnimList.add(footAnimGone);
				checkAnimation();
			} else if (firstVisibleItem < lastFirstVisibleItemId) {//当滑动到下一个起点小于上一个起点（向着上角走）
				isLastRow=false;
				footAnimList.add(footAnimVisible);
				checkAnimation();
			}
			// For first=10, visible=5, total=15 the end is reached, and since 5 is not 15 the
			// footer is hidden. For first=0, visible=6, total=6 after a drag, the footer toggles
			// once, and the counter then blocks more toggles until the next drag.
			if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){//第一单元+当前可视单元==总
					isLastRow=true;
					if(visibleItemCount!=totalItemCount){//可视数不等于总数时隐藏底部
						footAnimList.add(footAnimGone);
						checkAnimation();
					}else if(itemNotFullScreenAnimFlag ==0){//未列满一屏时只弹动一次
						Logger.d("未列满一屏");
						if(isHide){
							footAnimList.add(footAnimVisible);
							checkAnimation();
							itemNotFullScreenAnimFlag++;
						}else{
							footAnimList.add(footAnimGone);
							checkAnimation();
							itemNotFullScreenAnimFlag++;
						}
					}
			}
			// Saved for the direction comparison on the next call.
			lastFirstVisibleItemId=firstVisibleItem;
		}
	};
	//=======================================================
	class FootViewScrollViewListener{
		int lastScrollY=0;//上一次滚动到的Y
		int lastY=0;//上一次滚动到的Y
		/**
		 * Message id the handler checks to recognise its own polling messages.
		 */
		int touchEventId = -1024; //根据自己的设置随意。
		public void doOnTouch(View view,MotionEvent event) {
			// Casts to ScrollView and reads its first child, so the view must be a ScrollView that
			// has a child. The content height is refreshed on every event.
			scrollViewMeasuredHeight = ((ScrollView)view).getChildAt(0).getMeasuredHeight();
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN://手指按下
					scrollY = view.getScrollY();
					height = view.getHeight();
					lastScrollY=scrollY;
					break;
				case MotionEvent.ACTION_MOVE:
					scrollY = view.getScrollY();
					height = view.getHeight();
					// A growing scrollY asks to hide the footer, and a shrinking one asks to show
					// it.
					if(scrollY>lastScrollY){
						//向下
						footAnimList.add(footAnimGone);
						checkAnimation();
					}
					if(scrollY<lastScrollY){
						//向上
						footAnimList.add(footAnimVisible);
						checkAnimation();
						isBottom=false;						//滑动时一定不在底部
					}
					// For example, a scrollY of 1200 plus a height of 800 reaches content of 2000
					// and counts as the bottom.
					if((scrollY+height)>=scrollViewMeasuredHeight){
						isBottom=true;//判断到底部
					}
					lastScrollY=scrollY;
					break;
				case MotionEvent.ACTION_UP://手指抬起
				case MotionEvent.ACTION_CANCEL:
					scrollY = view.getScrollY();
					height = view.getHeight();
					lastScrollY=scrollY;
					//延迟5毫秒执行同样的任务
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, view), 5);
					break;
			}
		}

		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				View scrollView = (View) msg.obj;
				int scrollY = scrollView.getScrollY();
				int height = scrollView.getHeight();
				if (msg.what == touchEventId) {
					// Two equal readings mean scrolling has stopped. The footer is then shown if
					// it is hidden and the view is not at the bottom; otherwise polling repeats
					// every 1 ms.
					if (lastY == scrollY) {
						if ((scrollY + height) >= scrollViewMeasuredHeight) {
							isBottom=true;
							// 说明滚动到底部了
						}
						if (isHide&& !isBottom) {
							footAnimList.add(footAnimVisible);
							checkAnimation();
						}
					} else {
						handler.sendMessageDelayed( //如果没有停止滚动就继续发送消息
								handler.obtainMessage(touchEventId, scrollView),
								1);
						lastY = scrollY;
					}
				}
			};
		};
		/**
		 * Cleared only by an upward move, so once the bottom is reached the footer is not re-shown
		 * when scrolling stops.
		 */
		boolean isBottom=false;//判断到底部了
		int scrollViewMeasuredHeight;
		int scrollY;
		int height ;
	}



}
