/*
 * Shows a song list from which the user picks the track for a photo music video, switching between
 * paged hot songs and keyword search. In browsing mode, getListData loads 50 hot songs per page
 * from SongMusicDao into mSongList, and PageScrollView's bottom callback asks for the next page
 * through mHandler. Typing clears the list and either restarts browsing (empty text) or shows up
 * to six matching singer rows, a more row and the first 50 matching songs. isSearch and isLoad
 * gate paging: a page is requested only when not searching and no load is pending, and message 2
 * clears isLoad after refreshing the adapter.
 */
package com.drametro.android.kone.activity.mv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.SingerPersonalActivity;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.HideSoftUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.NoScrollableListView;
import com.drametro.android.kone.view.PageScrollView;

import java.util.ArrayList;
import java.util.List;

public class MVPhotoActivity extends Activity {

	private Context mContext;

	private EditText edt_search_singerormusic;

	/**
	 * Static handle set in onCreate and cleared in onDestroy.
	 */
	public static MVPhotoActivity mInstance;
	private NoScrollableListView plst_photo_mv;
	/**
	 * Rows currently shown; each text change replaces it with a new list, which the adapter
	 * receives only when message 2 is handled.
	 */
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();
	/**
	 * Singer results of the latest search; singeronclick indexes into this list.
	 */
	private List<SingerEntity> SingertempList = new ArrayList<SingerEntity>();
	private View loadMoreView;
	private PageScrollView pgSv_photo_mv;
	private GifView itemFootGifView;

	private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();

	private LinearLayout layout_add_sreach_singer, layout_photo_mv_title_back;

	private MVPhotoAdapter mMVPhotoAdapter;
	/**
	 * Next hot-list page to fetch; it is reset to 0 on every text change.
	 */
	private int pageIndex = 0;
	private boolean isSearch = false;// 判断是否在搜索状态
	private boolean isLoad = false;// 判断是否在加载状态
	private SongMusicDao mSongMusicDao;
	private SingerMusicDao mSingerDao;
	private String mKeyWord;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_mv);
		mContext = this;
		mInstance = this;
		mSongMusicDao = new SongMusicDao(mContext);
		mSingerDao = new SingerMusicDao(mContext);
		layout_photo_mv_title_back = (LinearLayout) findViewById(R.id.layout_photo_mv_title_back);
		layout_photo_mv_title_back.setOnClickListener(new Myonclick());
		pgSv_photo_mv = (PageScrollView) findViewById(R.id.pgSv_photo_mv);
		plst_photo_mv = (NoScrollableListView) findViewById(R.id.lst_photo_mv);
		pgSv_photo_mv.setOnScrollToBottomLintener(new MyScrollBottom());
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		mMVPhotoAdapter = new MVPhotoAdapter(mContext, mSongList);
		// The footer is added before setAdapter and cannot be selected; paging shows it and
		// message 2 hides it.
		plst_photo_mv.addFooterView(loadMoreView, null, false);
		plst_photo_mv.setAdapter(mMVPhotoAdapter);

		layout_add_sreach_singer = (LinearLayout) findViewById(R.id.layout_add_sreach_singer);
		edt_search_singerormusic = (EditText) findViewById(R.id.edt_search_singerormusic);
		edt_search_singerormusic.addTextChangedListener(new mTextWatcher());
		// Loads the first page right away on the main thread, before any scrolling.
		getListData();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so a newer instance that already
		// replaced it keeps its reference.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_photo_mv_title_back: {
				MVPhotoActivity.this.finish();
				break;
			}

			}
		}
	}

	/**
	 * Fetches page pageIndex of 50 hot songs on the calling thread, appends them, then advances
	 * the page; for example, the first call reads page 0 and leaves pageIndex at 1. Called from
	 * onCreate and from message 2200, and ends by posting message 2 to refresh the list.
	 */
	private void getListData() {
		List<SongEntity> list = new ArrayList<SongEntity>();
		list = mSongMusicDao.getHotTopListSong(pageIndex, 50);
		mSongList.addAll(list);// 原始数据集合
		pageIndex += 1;

		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}

	private class mTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke rebuilds the singer rows and the song list from scratch.
			mKeyWord = edt_search_singerormusic.getText().toString();
			layout_add_sreach_singer.removeAllViews();
			pageIndex = 0;
			mSongList = new ArrayList<SongEntity>();
			if (TextUtils.isEmpty(mKeyWord)) {
				layout_add_sreach_singer.setVisibility(View.GONE);
				// isLoad is set before posting 2200 so that a bottom scroll in between cannot
				// start a second load; message 2 clears it afterwards.
				isLoad = true;// 标记为加载中
				Message msg = new Message();
				msg.what = 2200;
				mHandler.sendMessage(msg);

				isSearch = false;
			} else {
				isSearch = true;
				layout_add_sreach_singer.setVisibility(View.VISIBLE);
				// Asks for up to 10 singers, but the loop stops at index 6; with 10 results, only
				// rows 0 to 5 appear.
				SingertempList = mSingerDao.getSingerByLikeKeyWord(mKeyWord, 0, 10);
				for (int i = 0; i < SingertempList.size(); i++) {
					if (i == 6) {
						break;
					}
					View view = getLayoutInflater().inflate(R.layout.area_top_singer_listitem_alyout, null);
					TextView singer_name = (TextView) view.findViewById(R.id.singer_area_item_name_tv);// 歌手名字
					singer_name.setText(SingertempList.get(i).getSINGER());
					ImageView singer_image = (ImageView) view.findViewById(R.id.singer_area_item_image_iv);// 歌手图片
					// The avatar URL is the singer id plus .jpg, prefixed with the fixed
					// singer-image base when ToolUtil.isHaveHttp finds no http in it.
					String imageUrl = SingertempList.get(i).getSINGERID() + ".jpg";
					Boolean isHaveHttp = ToolUtil.isHaveHttp(imageUrl);// 判断是否有http
					if (isHaveHttp == false) {
						imageUrl = "http://static.example/singer/" + imageUrl;
					}
					imageLoaderHolder.displayImageForSingerAvatar(imageUrl, singer_image);
					// Each row's listener keeps its index into SingertempList; the rows and that
					// list are rebuilt together, so the indices match.
					view.setOnClickListener(new singeronclick(i));
					layout_add_sreach_singer.addView(view);
				}

				// 添加查看更多
				View view = getLayoutInflater().inflate(R.layout.singer_list_more, null);
				TextView tv_singer_list_more = (TextView) view.findViewById(R.id.tv_singer_list_more);// 查看更多
				tv_singer_list_more.setText(mContext.getString(R.string.line_singer_or_song_singer));
				layout_add_sreach_singer.addView(view);

				isLoad = true;
				List<SongEntity> list = new ArrayList<SongEntity>();
				// Search shows one page of 50; because isSearch is true, scroll paging adds no
				// more.
				list = mSongMusicDao.getSongsByKeyword(mKeyWord, 0, 50);
				if (list.size() > 0) {
					mSongList.addAll(list);
				}
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

		}
	}

	private class singeronclick implements View.OnClickListener {
		int mPosition;

		singeronclick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Hides the keyboard, then opens the singer page with the chosen entity and fixed type
			// flags.
			HideSoftUtil.hideSoftInputView(mContext);
			Intent intent;
			SingerEntity entity = SingertempList.get(mPosition);
			intent = new Intent(MVPhotoActivity.this.mContext, SingerPersonalActivity.class);
			intent.putExtra("key_singer_song_type", 1);

			intent.putExtra("key_Intent_is_find_singer", false);
			intent.putExtra("dataEntity", entity);
			MVPhotoActivity.this.mContext.startActivity(intent);
		}
	}

	private class MyScrollBottom implements PageScrollView.OnScrollToBottomListener {
		@Override
		public void onScrollBottomListener(boolean isBottom) {
			// Paging starts only when browsing, idle and scrolled to the bottom.
			if (!isSearch && !isLoad && isBottom) {
				loadMoreView.setVisibility(View.VISIBLE);
				// The worker thread waits 500 ms while the footer is shown, then sets isLoad and
				// posts 2200; the query itself runs later on the handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						isLoad = true;
						Message msg = new Message();
						msg.what = 2200;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	/**
	 * Created with the activity on the main thread. Code 2 hides the footer, gives the adapter the
	 * current mSongList and ends the load; code 2200 fetches the next page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				loadMoreView.setVisibility(View.GONE);
				mMVPhotoAdapter.updateListView(mSongList);
				isLoad = false;
				break;
			case 2200:
				getListData();
				break;
			}
		}
	};

}
