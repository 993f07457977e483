/*
 * Shows the songs of one topic passed in through the intent. A worker thread turns the topic's
 * content into a quoted id list, loads the matching songs through SongMusicDao and puts them in
 * content order, then posts message 2 to mHandler. mHandler hides the loading footer and hands the
 * list to SongListAdapter on the main thread, so dataList is the state the two threads share. The
 * header shows the topic title and image, and page timing is reported to the analytics agent in
 * onResume and onPause.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.SongListAdapter;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.view.PullToZoomListView;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailsActivity extends Activity {
	//统计页面名字
	private final String mPageName = "TopicDetailsActivity";
	private Activity mView;
	private Context mContext;
	private LinearLayout backLL;
	private TextView titleNameTV;
	private ImageView titleImageView;
	private PullToZoomListView mListView;
	private SongListAdapter mAdapter;
	private View loadMoreView;
	private GifView itemFootGifView;
	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();
	private SongMusicDao mSongDao;
	private String songIds = "";
	/**
	 * Starts empty, so the adapter shows nothing until the worker replaces this reference with its
	 * result.
	 */
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	private TopicEntity mTopicEntity;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private boolean haveshow = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_details_activity_layout);
		
		mView = this;
		mContext = this;
		mSongDao = new SongMusicDao(mContext);
		// Read before getListData and initView, which both dereference it, so the intent must
		// carry a TopicEntity under this key.
		mTopicEntity = (TopicEntity)getIntent().getSerializableExtra("key_Intent_topic_entity");
		
		// Loading starts before the views exist; this works because the result arrives through
		// mHandler on the main thread, which handles it only after onCreate has returned and
		// initView has created mAdapter and loadMoreView.
		getListData();
		initView();
		
		new ToControlHolder(mContext, TopicDetailsActivity.this);
		
		// Paired with putSaveInfo in onSaveInstanceState; savedInstanceState is null on a first
		// launch.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	/**
	 * Called from onCreate. Finds and stores all view elements for later access. It also sets
	 * all view settings that don't change throughout the lifespan of the activity
	 */
	private void initView(){
		//返回键
		backLL = (LinearLayout) mView.findViewById(R.id.rank_details_back_ll);
		backLL.setOnClickListener(myonClickListener);
		
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		// The layout and its text view share one listener, which treats both ids alike.
		layout_music_yidian.setOnClickListener(myonClickListener);
		
		//标题
		titleNameTV = (TextView) mView.findViewById(R.id.rank_details_title_text_tv);
		titleNameTV.setText(mTopicEntity.getTitle());
		
		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);
		
		//歌曲列表
		mListView=(PullToZoomListView) mView.findViewById(R.id.rank_details_data_lv);
		
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		
		
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Built over the still-empty dataList; the loaded songs reach it later through
		// updateListView.
		mAdapter = new SongListAdapter(mContext,dataList,8209,true,true);
		// Added before setAdapter and not selectable, so the loading animation sits under the list
		// until mHandler hides it.
		mListView.addFooterView(loadMoreView,null,false);
		mListView.setAdapter(mAdapter);
		// The topic's image path is appended to a fixed base address.
		imageLoaderHolder.displayImageForTopicImage("http://media.example"+mTopicEntity.getImage(),titleImageView);
		haveshow = true;
	}
	private void getListData(){
		// Runs the database query off the main thread.
		new Thread(new UpdateRunnable()).start();
	}
	private class UpdateRunnable implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			String content = mTopicEntity.getContent();
			
			// With empty or null content no query runs and dataList stays empty, but message 2 is
			// still sent so the footer is hidden.
			if(!TextUtils.isEmpty(content)){
				// Content holds song ids, each followed by "<br />". Single quotes are doubled and
				// each id is quoted. Example: "12<br />3'4<br />" becomes "'12','3''4','", and
				// cutting at the last comma gives "'12','3''4'". Content that does not end in the
				// separator gets one appended first.
				String[] ss = content.split("<br />");
				String string = "'"+(content.endsWith("<br />") ? content : content + "<br />").replace("'", "''").replaceAll("<br />","','");
				int lastIndexOf = string.lastIndexOf(",");
				String ids = string.substring(0,lastIndexOf);
				// The order of the returned rows is not relied on; the loop below restores the
				// content order.
				List<SongEntity> list = mSongDao.getSongByIdsNoOrder(ids);
				List<SongEntity> finalList = new ArrayList<SongEntity>();
				
				if(null != list){
					// Each content id adds every row whose SONGID equals it, so an id listed twice
					// yields the song twice and ids with no row are dropped; for example ids 7,3
					// with rows 3,7 give 7,3.
					for(int i=0; i<ss.length; i++){
						final String s = ss[i];
						for(SongEntity songEntity : list){
							if(s.equals(songEntity.getSONGID())){
								finalList.add(songEntity);
							}
						}
					}
					
				}
				// The reference is swapped rather than the list filled; mHandler passes it to the
				// adapter.
				dataList = finalList;
				
			}
			// 2 is the only value mHandler acts on.
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
		
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 2){
				// The footer goes away once loading ends, whether or not any song matched.
				loadMoreView.setVisibility(View.GONE);
				mAdapter.updateListView(dataList);
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(mPageName);
		// 统计时长
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page and the timing opened in onResume, under the same page name.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	private View.OnClickListener myonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rank_details_back_ll:
				finish();
				break;
			case R.id.layout_music_yidian:
			// The holder is constructed on each tap and not kept.
			case R.id.tv_music_yidian:
				YidianMusicHodler mYidianMusicHodler = new YidianMusicHodler(mContext);
				break;
			default:
				break;
			}
		}
	};
	
}
