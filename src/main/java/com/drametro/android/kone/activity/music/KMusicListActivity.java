/*
 * Shows a paged list of songs whose SONGTYPE ends in 1, most-clicked first, loading 50 rows at a
 * time from SongMusicDao. The first page is queried in onCreate, and later pages are queried on a
 * worker thread when the list comes to rest at its end. Each result goes through mHandler, which
 * appends it to dataList, refreshes the adapter and updates the footer. The flags isLoading and
 * isLastData are shared by the scroll listener and the handler. isLoading blocks a second
 * scroll-triggered load until the previous page has been taken in, and isLastData stops paging
 * once a page comes back empty.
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
import com.drametro.android.kone.adapter.music.KSongListAdapter;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.PullToZoomListView;

import java.util.ArrayList;
import java.util.List;

public class KMusicListActivity extends Activity {
	private Activity mView;
	private Context mContext;
	private final String mPageName = "KMusicListActivity";
	private TextView titleTV;
	private PullToZoomListView musicListView;
	private LinearLayout backLL;
	// 歌曲数据
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	private KSongListAdapter mKSongListAdapter;
	private TextView classifyMusicEmptyView;
	private GifView emptyGifView;
	private ImageView emptyImageView;
	private SongMusicDao mSongMusicDao;
	/**
	 * Set once a page comes back null or empty and never cleared, so paging stops for the life of
	 * this screen.
	 */
	private boolean isLastData = false;
	/**
	 * True from the moment a scroll starts a page load until the handler has appended that page,
	 * so further idle scroll events cannot start more threads meanwhile.
	 */
	private boolean isLoading = false;
	private ImageView titleImageView;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;

	private Handler mHandler = new Handler(new HandlerCallback());
	private View loadView;
	private GifView itemFootGifView;
	private View loadMoreView;
	/**
	 * Position computed in onScroll and compared with dataList.size() to decide whether the list
	 * has reached its end.
	 */
	private int lastItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_musiclist_activity_layout);
		mContext = this;
		mView = this;
		mSongMusicDao = new SongMusicDao(mContext);
		initView();
		getListData();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@SuppressLint("InflateParams")
	private void initView() {

		backLL = (LinearLayout) mView.findViewById(R.id.classify_musiclist_title_back_ll);
		backLL.setOnClickListener(new myonclick());

		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(new myonclick());
		layout_music_yidian.setOnClickListener(new myonclick());

		titleTV = (TextView) mView.findViewById(R.id.classify_musiclist_title_tv);
		titleTV.setText(mContext.getString(R.string.k_song_title1));
		musicListView = (PullToZoomListView) mView.findViewById(R.id.classify_musiclist_data_lv);
		titleImageView = (ImageView) mView.findViewById(R.id.rank_details_headimage_bg_iv);
		titleImageView.setImageResource(R.drawable.img_pingfen_title);


		// Footer with an animated gif shown while the next page loads; the handler hides it after
		// each page and removes it once isLastData is set.
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

		// 1、 表明，空数据
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
		((ViewGroup) musicListView.getParent()).addView(loadView);
		// The empty view is added to the list's own parent and centred, so it shows in place of
		// the list while the adapter holds no rows; it starts with the loading gif and text and
		// switches to the image in emptyDataRemind.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(params);
		emptyGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
		emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		emptyGifView.setGifImage(R.drawable.list_foot_downloading);
		emptyImageView = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		emptyImageView.setVisibility(View.GONE);
		classifyMusicEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);
		// 2、 初始化 adapter
		mKSongListAdapter = new KSongListAdapter(mContext, dataList, true);
		musicListView.setEmptyView(loadView);
		// The footer is added before setAdapter, which older Android versions require, and is not
		// selectable.
		musicListView.addFooterView(loadMoreView, null, false);
		musicListView.setAdapter(mKSongListAdapter);
		musicListView.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * 判断数据是否有
	 */
	private void emptyDataRemind(List<SongEntity> dataList) {
		// Swaps the loading gif and text of the empty view for the no-data image only when no rows
		// at all have been loaded; nothing switches it back.
		if (dataList.size() <= 0) {
			classifyMusicEmptyView.setVisibility(View.GONE);
			emptyGifView.setVisibility(View.GONE);
			emptyImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Offset for the next query; it advances by 50 right after each query, on whichever thread ran
	 * it.
	 */
	private int pageIndex = 0;

	private void getListData() {
		// getSQL ends with "limit ", and pageIndex and 50 are passed alongside it for the page;
		// this runs on the UI thread from onCreate and on a worker thread for later pages.
		List<SongEntity> list_pingfen = mSongMusicDao.getSongOnPinfenOnSql(getSQL(), pageIndex, 50);
		pageIndex += 50;
		// The rows and the adapter are updated through the Handler so both happen on the UI
		// thread.
		Message message = mHandler.obtainMessage();
		message.what = 2;
		message.obj = list_pingfen;
		mHandler.sendMessage(message);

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

	private class HandlerCallback implements Handler.Callback {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				List<SongEntity> list_pingfen = (List<SongEntity>) msg.obj;
				if (list_pingfen != null) {
					dataList.addAll(list_pingfen);
				}
				// A short but non-empty page does not end paging; only a null or empty page does.
				if (list_pingfen == null || list_pingfen.isEmpty()) {
					isLastData = true;
				}
				isLoading = false;
				emptyDataRemind(dataList);
				mKSongListAdapter.updateListView(dataList);
				loadMoreView.setVisibility(View.GONE);
				if (isLastData) {
					// The toast and the footer removal happen when the empty page arrives; with
					// isLastData set, no later scroll can start another load.
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
					musicListView.removeFooterView(loadMoreView);
				}
			}
			return true;
		}

	}

	private String getSQL() {
		String sql = "select " + "songs.SONGID , songs.DVD_VCD ,songs.SONG ,";
		sql += "songs.VOL , songs.LANGUAGE ,songs.SONGSORT ,";
		sql += "songs.SONGSIZE,songs.SINGER ,songs.FIRSTCHAR , ";
		sql += "songs.CLICKNUM ,songs.SONGTYPE ,songs.LOCALPATH ";

		sql += "from songs ";
		sql += " where songs.SONGTYPE like '%1'";
		sql += " order by songs.CLICKNUM desc";
		sql += " limit ";
		return sql;
	}

	private class myonclick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classify_musiclist_title_back_ll:
				finish();
				break;
			// The row and its text both open YidianMusicHodler with this context.
			case R.id.layout_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			case R.id.tv_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			}
		}

	}

	/**
	 * 滚动监听
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Loads the next page only when the list is at rest with lastItem equal to the row
			// count, no load is in flight and paging has not ended; isLoading is set here on the
			// UI thread before the thread starts.
			if (!isLoading && !isLastData && lastItem == dataList.size() && scrollState == this.SCROLL_STATE_IDLE) {
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Waits half a second before querying, during which the footer gif
							// stays visible; getListData then posts its result back to the UI
							// thread.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getListData();
					}
				}).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Subtracts 2 from the position past the last visible item; for example, first 40 with
			// 12 visible gives 50, which matches 50 loaded rows, so stopping there triggers the
			// next page.
			lastItem = firstVisibleItem + visibleItemCount - 2;
		}

	}

}
