/*
 * Shows one singer's page: a zooming list of that singer's songs, or an MV grid when the
 * "key_singer_song_type" extra is not 0, plus a round avatar and a blurred header background. The
 * singer comes from a SingerEntity extra, or from a SongEntity extra when
 * "key_Intent_is_find_singer" is true, in which case the singer is looked up by name through
 * SingerMusicDao. Songs are read from SongMusicDao 50 at a time. Each page is appended to dataList
 * and the adapter is refreshed through mHandler, so list changes happen on the main thread.
 * Scrolling to the end while idle loads the next page on a worker thread, and a finished avatar
 * download produces a cached blurred copy that becomes the header background.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.activity.mv.MVPhotoAdapter;
import com.drametro.android.kone.adapter.music.SongListAdapter;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.PullToZoomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingerPersonalActivity extends BaseActivity {
	/**
	 * Static handle to the live page, set in onCreate and cleared in onDestroy only while it still
	 * points at this instance, so a newer page is not cleared by an older one.
	 */
	public static SingerPersonalActivity mInstance;
	private Context mContext;
	private LinearLayout backLL;
	private TextView tv_music_yidian;
    private RelativeLayout layout_music_yidian;
    private final String mPageName = "SingerPersonalActivity";
	/**
	 * Shared with whichever adapter initView creates; rows are only appended on the main thread
	 * through mHandler.
	 */
	private List<SongEntity> dataList = new ArrayList<SongEntity>();//load data
	private SingerEntity dataEntity;
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();;
	/**
	 * Message code for showing the blurred background, kept apart from code 2, which refreshes the
	 * list.
	 */
	private final int update_view_new_what = 0x10;//更新view的what
	private String tagBlur = "_blur";//与模糊后缀名
	private boolean isfindsinger = false;//是否从主页歌曲进来的
	/**
	 * imageName is the singer id used both in the avatar URL and in the blurred file name; it
	 * keeps "test_singer" when the song path finds no singer.
	 */
	private String imageName = "test_singer" , mName;
	private String mDisplayname;//mDisplayname=去掉/后面的 歌手名
	private SongMusicDao mSongDao;			// 点歌相关dao
	private SongEntity mSongEntity;
	private View loadMoreView;//footview
	private	GifView itemFootGifView;//footgif
	private  MVPhotoAdapter mMVPhotoAdapter;
	private SingerMusicDao mSingerMusicDao;
	private int lastItem;
	private PullToZoomListView musicListView;//歌手歌曲列表数据
	private TextView singerNameTV;//歌手名
	private SongListAdapter songListAdapter;//歌曲 适配器
	private ImageView headImageIV;//头像
	private ImageView headImageBGIV;//头像背景图
	private Bitmap headBitmap;//头像map
	private KoneApplication _KoneApplication;
	/**
	 * Next page to ask SongMusicDao for; advanced only after a non-empty page, so an empty result
	 * asks for the same page again next time.
	 */
	private int pageIndex=0;
	private int singersongtype=0;//0歌曲 1MV列表
	private TextView titleNameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_personal_activity_layout);
		mContext = this;
		mInstance = this;
		_KoneApplication = (KoneApplication)getApplication();
		mSingerMusicDao = new SingerMusicDao(mContext);
		singersongtype = getIntent().getIntExtra("key_singer_song_type", 0);
		// InitData must run before initView because it sets mDisplayname and imageName, which
		// initView shows and puts in the avatar URL. Its list refresh is a queued message, so it
		// is handled after onCreate returns and the views exist.
		InitData();
		initView();
		//控制开关
		new ToControlHolder(mContext , this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void InitData(){
		Intent i = getIntent();
		isfindsinger = i.getBooleanExtra("key_Intent_is_find_singer", false);
		// Singer path: the name, display name and image id all come from the SingerEntity extra.
		if(!isfindsinger){//从歌手页面进来的
			dataEntity = ( SingerEntity)i.getSerializableExtra("dataEntity");
			imageName= dataEntity.getSINGERID();
			mName  = dataEntity.getSINGER();
			mDisplayname = dataEntity.getSINGER();
			// Keeps only the part before the first slash, e.g. "A/B" becomes "A", for the shown
			// name and the current singer.
			if (mDisplayname.contains("/")) {
				mDisplayname =mDisplayname.split("/")[0];//保存当前所选的歌手(显示头像)
			}
			_KoneApplication.setCurrentSinger(mDisplayname);	
		}else if(isfindsinger){//从歌曲页面进来的
			//set SingerEntity DATA
			mSongEntity = (SongEntity) i.getSerializableExtra("songEntity");
			mName = mSongEntity.getSINGER();
			
			// Song path: the singer name is converted by ToolUtil before being trimmed at the
			// first slash.
			mDisplayname = ToolUtil.atConvertDiagonal(mName);
			if (mDisplayname.contains("/")) {
				mDisplayname =mDisplayname.split("/")[0];//保存当前所选的歌手(显示头像)
			}
			
			_KoneApplication.setCurrentSinger(mDisplayname);	
			// When no singer matches, dataEntity stays null and imageName keeps its default.
			dataEntity = mSingerMusicDao.GetSingerByName(mDisplayname);
			if(dataEntity != null){
				imageName= dataEntity.getSINGERID();
			}
		}
		 
		getListData();
		
	}
	
	/**
	 * get list view data
	 */
	private synchronized void getListData(){
			
			mSongDao = new SongMusicDao(mContext);
			// The query uses the full mName, slashes kept, with page pageIndex and 50 rows;
			// synchronized keeps two overlapping calls from reading the same page before pageIndex
			// moves on.
			final List<SongEntity> mSongList = mSongDao.getSongBySingerName(mName, pageIndex, 50);
			if(mSongList.size()>0){
				pageIndex++;
			}
			// This method runs on the main thread from onCreate and on a worker thread from
			// scrolling, so the append is posted to mHandler. It is queued ahead of message 2, so
			// the refresh sees the new rows.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dataList.addAll(mSongList);
				}
			});
			
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	private void initView(){
		/*set topTitle*/
		backLL = (LinearLayout)findViewById(R.id.singer_persional_back_ll);
		backLL.setOnClickListener(myonClickListener);
		layout_music_yidian = (RelativeLayout) findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) findViewById(R.id.tv_music_yidian);
        tv_music_yidian.setOnClickListener(myonClickListener);
        layout_music_yidian.setOnClickListener(myonClickListener);
		singerNameTV = (TextView)findViewById(R.id.singer_personal_headname_tv);
		titleNameTV = (TextView)findViewById(R.id.singer_persional_title_text_tv);
 		singerNameTV.setText(mDisplayname);
 		headImageIV = (ImageView)findViewById(R.id.singer_personal_headimage_iv);
		headImageBGIV = (ImageView)findViewById(R.id.singer_personal_headimage_bg_iv);
		musicListView = (PullToZoomListView)findViewById(R.id.singer_persional_data_lv);
//		*** listFootView init ***
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView)loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		//添加listview的footview
		musicListView.addFooterView(loadMoreView,null,false);//添加一定要在setAdapter之前
		
		musicListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消回弹效果
		musicListView.setOnHeadViewStatusListener(onHeadViewStatusListener);//监听headview的可见状态 
 		musicListView.setOnScrollListener(new MyListOnScrollListener());//添加分页
 		// Both adapters wrap the same dataList, and mHandler refreshes whichever one this branch
 		// created, using the same singersongtype test.
 		if(singersongtype==0){//0歌曲 1MV列表
			songListAdapter = new SongListAdapter(this, dataList,8197,false,true);
			musicListView.setAdapter(songListAdapter);
 		}else{
 			mMVPhotoAdapter = new MVPhotoAdapter(mContext, dataList);
 			musicListView.setAdapter(mMVPhotoAdapter);
 		}
 		// Default avatar, shown while the download runs or if it fails.
 		headBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.d_avatar);//not singer headimage/ init head image 
 		String url = "http://images.example/singer/" + imageName + ".jpg";
        // The outcome arrives in myImageLoadingListener.
        imageLoaderHolder.loadImageForSingerPersionTitleBG(url, myImageLoadingListener);
	}

	/**
	 * 
	 * <p>Description:Data loading results of the prompt
	 * @param singerList2
	 */
	private void emptyDataRemind(List<SongEntity> singerList2) {
		// Hides only the footer's gif; the footer itself is already hidden by message 2.
		if(singerList2.size()<=0){//空数据
			itemFootGifView.setVisibility(View.GONE);
		}
		
	}

	

	/*
	 * H|handler
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		int what = msg.what;
    		switch(what){
	    		case 2:
	    			// Each list refresh hides the load-more footer that onScrollStateChanged
	    			// showed.
	    			loadMoreView.setVisibility(View.GONE);
	    			if(singersongtype==0){//　0歌曲
	    				songListAdapter.updateListView(dataList);//更新列表数据
	    			}else{
	    				mMVPhotoAdapter.updateListView(dataList);
	    			}
	      			emptyDataRemind(dataList);
	    			break;
	    		case update_view_new_what:
	    			updateView(imageName);
	    			break;
    		}
    	}
	};
	//歌手头像加载监听
	private ImageLoadingListener myImageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			try {
				 // Rounds whatever headBitmap holds, the default avatar on the first load; if
				 // rounding throws, the unrounded bitmap is shown.
				 headBitmap = ImageUtil.toRoundCorner(headBitmap, 360);
			} catch (Exception e) {
				e.printStackTrace();
			}
			headImageIV.setImageBitmap(headBitmap);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			try {
				 headBitmap = ImageUtil.toRoundCorner(headBitmap, 360);
			} catch (Exception e) {
				e.printStackTrace();
			}
			headImageIV.setImageBitmap(headBitmap);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 try {
				 // The avatar and the blurred background both come from the downloaded image; if
				 // rounding throws, the previous headBitmap stays on screen.
				 headBitmap = ImageUtil.toRoundCorner(loadedImage, 360);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 headImageIV.setImageBitmap(headBitmap);
			 judgeMakeBlurImageOrDisplay(loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	/*
	 * Thread:判断模糊图片
	 */
	 private void judgeMakeBlurImageOrDisplay(final Bitmap image){
	    	
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					//convert bitmap to blur
					File blurredImage = new File(AppConfig.PERSIONAL_AVATAR_PATH + imageName + tagBlur);//模糊图片
					// An existing blurred file for this singer id is reused, so blurring runs once
					// per id. If there is no file and image is null, no message is sent and the
					// background is left as it is.
					if(blurredImage.exists()){
						Logger.d("blurredImage is exist");
						mHandler.sendEmptyMessage(update_view_new_what);//存在直接显示
					}else{//create blur image
						Logger.d("blurredImage not exist");
						if(image != null){
							Bitmap bitmap = ImageUtil.fastblur(mContext, image, 7);
							//保存图片
							File file = new File(AppConfig.PERSIONAL_AVATAR_PATH + imageName + tagBlur );
							// The directory is created before the store, so the first save on a
							// device has a place to go.
							FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
							FileUtil.storeImage(bitmap, file);
							// The image is shown on the main thread by update_view_new_what, which
							// reads the stored file back.
							mHandler.sendEmptyMessage(update_view_new_what);//保存完直接显示
						}
					}
				}
			}).start();
	    }
	
	/** 滑到底部加载更多 **/
	class MyListOnScrollListener implements AbsListView.OnScrollListener {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Last visible position minus one; e.g. firstVisibleItem 40 and
                    // visibleItemCount 12 give 50.
                    lastItem = (firstVisibleItem + visibleItemCount - 2);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                   // Loads more only when scrolling has stopped and lastItem equals the number
	                   // of songs held, e.g. 50 after the first page.
	                   if (lastItem == dataList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                      loadMoreView.setVisibility(View.VISIBLE);//显示footview
							// 延迟0.5秒后加载数据
	                      new Thread(new Runnable() {
								public void run() {
									try {
										// The half-second wait and the page read both run on this
										// worker thread; getListData hands its results back
										// through mHandler.
										Thread.sleep(500L);
									} catch (Exception e) {
										e.printStackTrace();
									}
									getListData();
								}
							}).start();
	                      }
            }

    }
		private void updateView(String name){
			// Reads back the file written by judgeMakeBlurImageOrDisplay; a missing or unreadable
			// file decodes to null and the background is left unchanged.
			Bitmap image = BitmapFactory.decodeFile(AppConfig.PERSIONAL_AVATAR_PATH + name + tagBlur);
			if(image != null){
	            Bitmap scaledImage = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
	            headImageBGIV.setImageBitmap(scaledImage);
			}
		}

	private PullToZoomListView.OnHeadViewStatusListener onHeadViewStatusListener =new PullToZoomListView.OnHeadViewStatusListener() {
		
		@Override
		public void onHeaderViewVisibility() {//headview显示
			// While the zoom header is visible the title shows a fixed label, and once the header
			// scrolls away it shows the singer name instead.
			titleNameTV.setText(mContext.getResources().getString(R.string.singer_title_singer));
		}
		
		@Override
		public void onHeaderViewInvisibility() {//head view 隐藏
			titleNameTV.setText(mDisplayname);
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// mPageName is the page name reported to the analytics calls here and in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
	
	// 点击事件
	private View.OnClickListener myonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.singer_persional_back_ll:// 返回
				finish();
				break;
				
			case R.id.tv_music_yidian:
            case R.id.layout_music_yidian:
                YidianMusicHodler mYidianMusicHodler = new YidianMusicHodler(mContext);
          
                break;
			default:
				break;
			}
		}
	};
}
