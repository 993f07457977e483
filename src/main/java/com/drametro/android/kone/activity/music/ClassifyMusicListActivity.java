/*
 * Displays the songs of one category or language chosen on the previous screen, fetched from
 * ClassifyMusicDao in pages of 50. InitDate reads pagerType and the dataEntity extra to choose the
 * query, and getListData posts each fetched page to mHandler. HandlerCallback appends the page to
 * dataList, advances pageIndex and refreshes the adapter. When the list comes to rest at its
 * bottom, MyOnScrollListener starts the next fetch on a background thread. The isLoading and
 * isLastData flags stop fetches from overlapping and end them after an empty page.
 */
package com.drametro.android.kone.activity.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.SongListAdapter;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SongClassEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.PullToZoomListView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyMusicListActivity extends Activity{
	
	private final String mPageName = "ClassifyMusicListActivity";
	private Context mContext;
	private Activity mView;
	private TextView titleTV;
	private ImageView titleImageView;
	private PullToZoomListView musicListView;
	private SongClassEntity _songClassEntity;
	private LanguageClassEntity languageClassEntity;
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	private SongListAdapter songListAdapter;
	private LinearLayout backLL;
	private ImageLoaderHolder _imgLoader;
	/**
	 * Set in onScroll and compared against dataList.size() to decide whether the list is at its
	 * bottom.
	 */
	private int lastItem;
	private ClassifyMusicDao classifyDao;
	private View loadMoreView;
	private GifView itemFootGifView;
	/**
	 * Used as the title; it stays "-" when pagerType is neither 8198 nor 8196.
	 */
	private String _classifyName = "-";
	/**
	 * 8198 selects category mode (using _classId) and 8196 selects language mode (using
	 * languageId); any other value leaves getListData's result null.
	 */
	private int pagerType = 0;
	
	private View loadView;
	private GifView emptyGifView;
	private ImageView emptyImageView;
	private TextView classifyMusicEmptyView;
	
	private RelativeLayout layout_music_yidian;
	
	private TextView tv_music_yidian;
	
	private int languageId = 0;
	private int _classId;
	
	/**
	 * Becomes true once a page comes back with no songs. After that no further page is requested
	 * and the footer is removed.
	 */
	private boolean isLastData = false;
	
	/**
	 * True while a page is being fetched and not yet handled. Starts true for the page InitDate
	 * requests.
	 */
	private boolean isLoading = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_musiclist_activity_layout);
		mContext=this;
		mView=this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		classifyDao = new ClassifyMusicDao(mContext);
		// InitDate runs before initView even though the page it loads is handled with views that
		// initView creates. This works because getListData only posts a message, and the handler
		// processes it on this same thread after onCreate returns.
		InitDate();
		_imgLoader  = ImageLoaderHolder.create();
		initView();
        new ToControlHolder(mContext, this);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
    	SaveInfoHolder.putSaveInfo(savedInstanceState);
    }
	
	/**
	 * Built with the no-looper constructor while the activity is being constructed on the main
	 * thread, so HandlerCallback runs on the UI thread even for pages fetched on the worker
	 * thread.
	 */
	private Handler mHandler = new Handler(new HandlerCallback());
	
	@SuppressLint("InflateParams")
	private void initView() {
		backLL=(LinearLayout)mView.findViewById(R.id.classify_musiclist_title_back_ll);
		backLL.setOnClickListener(new myonclick());	
		layout_music_yidian=(RelativeLayout)mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian=(TextView)mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(new myonclick());
		layout_music_yidian.setOnClickListener(new myonclick());
		titleTV = (TextView)mView.findViewById(R.id.classify_musiclist_title_tv);
		musicListView = (PullToZoomListView)mView.findViewById(R.id.classify_musiclist_data_lv);
		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);
		
		// The footer is inflated with a null parent, which is why InflateParams is suppressed on
		// this method.
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView)loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
		((ViewGroup)musicListView.getParent()).addView(loadView);
		RelativeLayout.LayoutParams relayParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(relayParams);
		
		emptyGifView = (GifView)loadView.findViewById(R.id.container_empty_load_gv);
		emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		emptyGifView.setGifImage(R.drawable.list_foot_downloading);
		
		emptyImageView = (ImageView)loadView.findViewById(R.id.container_empty_iv);
		emptyImageView.setVisibility(View.GONE);
		
		classifyMusicEmptyView = (TextView)loadView.findViewById(R.id.container_empty_tv);
		
		// The header image URL is built from the numeric id of the chosen category or language;
		// with any other pagerType no header image is loaded.
		if(8198 == pagerType){
			String imgUrl = "http://media.example/app/songhead/songTypeHead_" + _classId + ".png";
			_imgLoader.displayImageForBigClassify(imgUrl, titleImageView);
		}else if(8196 == pagerType){
			String imgUrl = "http://media.example/app/songhead/languageTypeHead_"+languageId+".png";
			_imgLoader.displayImageForBigLanguage(imgUrl,titleImageView);
		}
		titleTV.setText(_classifyName);
		// The adapter is built on the same dataList that HandlerCallback appends to.
		songListAdapter = new SongListAdapter(mContext, dataList,8198,true,true);
		musicListView.setEmptyView(loadView);
		// The footer is added as not selectable and is removed once isLastData is set.
		musicListView.addFooterView(loadMoreView,null,false);
		musicListView.setAdapter(songListAdapter);
		musicListView.setOnScrollListener(new MyOnScrollListener());
	}
	
	private int pageIndex = 0;
	
	private void InitDate() {
		// Defaults to 0 when the extra is missing; then neither branch runs and getListData
		// fetches nothing.
		pagerType = getIntent().getIntExtra("pagerType", 0);
		if(8198 == pagerType){
			_songClassEntity = (SongClassEntity) getIntent().getSerializableExtra("dataEntity");
			_classifyName = _songClassEntity.getName();
			// The entities hold ids as long; they are narrowed to int for the DAO query and the
			// image URL.
			_classId = (int) _songClassEntity.getId();
		}else if(8196 == pagerType){
			languageClassEntity = (LanguageClassEntity) getIntent().getSerializableExtra("dataEntity");
			_classifyName = languageClassEntity.getName();
			languageId = (int) languageClassEntity.getId();
		}
		
		getListData();
	}
	
	
	/**
	 * 判断数据是否为空
	 * @param musiclist
	 */
	private void emptyDataRemind(List<SongEntity> musiclist){
		
		// Runs after every page, so the loading gif and text are swapped for the empty image only
		// when no songs have loaded at all.
		if (musiclist.size() <= 0) {
			classifyMusicEmptyView.setVisibility(View.GONE);
			emptyGifView.setVisibility(View.GONE);
			emptyImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取当前list
	 */
	private void getListData(){
		
		// Stays null for an unrecognised pagerType; the handler then appends nothing but still
		// advances pageIndex and clears isLoading.
		List<SongEntity> songSet = null;
		if(pagerType == 8198){
			// Passes pageIndex, the number of pages already handled, with a page size of 50, so
			// requests go to page 0, then page 1, and so on.
			songSet = classifyDao.getSongsByClass(_classId,true,pageIndex,50);
		}else if(pagerType == 8196){
			songSet = classifyDao.getSongsByLanguage(languageId,true,pageIndex,50);
		}
		
	    // May run on the worker thread started by MyOnScrollListener. Posting the result, rather
	    // than touching views here, keeps every view and dataList update on the handler's thread.
	    Message msg = mHandler.obtainMessage();
	    msg.what = 2;
	    msg.obj = songSet;
	    mHandler.sendMessage(msg);
		
	}
	
	class myonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classify_musiclist_title_back_ll:
				finish();
				break;
			case R.id.tv_music_yidian:
			case R.id.layout_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			default:
				break;
			}
			
			
		}
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	class MyOnScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			//滚动停止且已到列表底部时加载下一页
			if (lastItem == dataList.size() && scrollState == SCROLL_STATE_IDLE && !isLoading && !isLastData) {
				
				// Set before the thread starts so that further idle events at the bottom are
				// ignored until the handler clears the flag.
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Pauses 500 ms before fetching; if the sleep is interrupted, the
							// stack trace is printed and the fetch still runs.
							Thread.sleep(500);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						getListData();
					}
					
				}).start();
				
			}
		}

		@Override
		public void onScroll(AbsListView view, int first, int visibleCount, int total) {

			// Example: with 50 songs loaded, first = 40 and visibleCount = 12 give lastItem = 50,
			// which equals dataList.size(), so the idle check treats the list as being at its
			// bottom.
			lastItem = first + visibleCount - 2;
			
		}
		
	}
	
	private class HandlerCallback implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			// what = 2 is the only message getListData sends.
			if (msg.what == 2) {
				@SuppressWarnings("unchecked")
				List<SongEntity> songSet = (List<SongEntity>) msg.obj;
				if (songSet != null) {
					// Only an empty page marks the end. A non-empty page shorter than 50 does not,
					// so one more request is made before the end is detected.
					if(songSet.size() < 1){
						isLastData = true;
					}
					dataList.addAll(songSet);
				}
				// Advances even for a null or empty result, so each handled message moves the next
				// request one page on.
				pageIndex ++;
				isLoading = false;
				emptyDataRemind(dataList);
				songListAdapter.updateListView(dataList);
				loadMoreView.setVisibility(View.GONE);
				// Once the end is reached, a toast reports it and the footer is taken off the
				// list.
				if (isLastData) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
					musicListView.removeFooterView(loadMoreView);
				}
			}
			return true;
		}
	}

}
