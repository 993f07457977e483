/*
 * Shows the songs of one ranking, which the previous screen passes in the intent as a TopEntity.
 * onCreate builds the views and then starts a background thread that runs getListData. getListData
 * reads songs from the local database through SongMusicDao: getSQL's query for id -1, the KTV hot
 * list for id -2, or, for any other ranking, the song IDs listed in the entity's content. It then
 * posts What_update_list to mHandler, which on the main thread switches between the loading and
 * empty views and hands dataList to the adapter. initView must therefore finish before the thread
 * starts.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.SongListAdapter;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.view.PullToZoomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RankDetailsActivity extends Activity {
	/**
	 * The same name goes to onPageStart in onResume and to onPageEnd in onPause, so the two calls
	 * stay paired.
	 */
	private final String mPageName = "RankDetailsActivity";
	private Context mContext;
	private Activity mView;
	/** 图片加载 */
	private ImageLoaderHolder _imgLoader;
	/** 要数据源 */
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	/** 下拉列表 */
	private PullToZoomListView mListView;
	/** 页码 */
	private int mPage = 0;
	/** 榜单在列表中的位置 */
	private int mPosition;
	/** 适配器 */
	private SongListAdapter mSongListAdapter;
	/** listView为空时显示的view */
	private View loadView;
	/** 搜索结果为空时显示的文字 */
	private TextView mListEmptyView;
	/** listView为空时显示的图片 */
	private ImageView emptyImage;
	/** 底部加载更多内容 */
	private View loadMoreView;
	/** 顶部图片 */
	private ImageView titleImageView;
	/** 刷新列表的消息 */
	private final int What_update_list = 10;
	/** 上一条的位置 */
	private int lastItem;
	private TextView top_details_title_text_tv;
	/** 数据库 */
	private SongMusicDao mSongDao;
	/** 返回上一级 */
	private LinearLayout top_details_back_ll;
	/** 一点点点歌 */
	private RelativeLayout layout_music_yidian;
	private TopEntity mTopEntity;
	/** 展示gif */
	private GifView itemFootGifView;
	private TextView tv_music_yidian;

	/** 根据数据源是否为空，显示空提示或隐藏加载视图 **/
	private void emptyDataRemind(List<SongEntity> dataList) {
		// With no songs, loadView stays up as the list's empty view but switches from the loading
		// GIF to the empty image, and its text stays hidden.
		if (dataList.size() < 1) {

			mListEmptyView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			itemFootGifView.setVisibility(View.GONE);

		} else {
			// With at least one song, the loading view is hidden outright so only the rows show.
			loadView.setVisibility(View.GONE);
			mListView.removeFooterView(loadView);

		}

	}

	/** 刷新列表handler */
	private Handler mHandler = new Handler() {
		// mHandler is created while the activity is constructed on the main thread, so it is bound
		// to the main looper and handleMessage runs there even when getListData sends the message
		// from UpdateRunnable's thread.
		@Override
		public void handleMessage(Message msg) {
			// 根据消息更新列表
			switch (msg.what) {
			// Every load, even an empty one, first sets the empty or loading state from the new
			// dataList, then hides the load-more footer, and only then gives the adapter the list.
			case What_update_list:
				emptyDataRemind(dataList);
				loadMoreView.setVisibility(View.GONE);
				mSongListAdapter.updateListView(dataList);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_details_activity_layout);
		// 初始化变量
		mContext = RankDetailsActivity.this;
		mView = RankDetailsActivity.this;
		mSongDao = new SongMusicDao(mContext);
		// The entity is read with no null check and initView dereferences it at once, so every
		// caller has to put key_Intent_rank_entity in the intent, as RankPageActivity does.
		mTopEntity = (TopEntity) getIntent().getSerializableExtra(
				"key_Intent_rank_entity");
		mPosition = getIntent().getIntExtra("key_Intent_rank_position", 0);
		_imgLoader = ImageLoaderHolder.create();
		// initView runs before the thread starts because the message that getListData posts makes
		// mHandler touch mListEmptyView, loadMoreView and mSongListAdapter, and initView creates
		// all three.
		initView();
		// 获取本地数据
		Thread mUpdateThread = new Thread(new UpdateRunnable());
		mUpdateThread.start();

		
		new ToControlHolder(mContext, this);
		// Both activities pair getSaveInfo here with putSaveInfo in onSaveInstanceState.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	/** 在activity销毁之前保存实例变量数据 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		// 返回上一级
		top_details_back_ll = (LinearLayout) mView
				.findViewById(R.id.top_details_back_ll);
		top_details_back_ll.setOnClickListener(myonClickListener);
		// 一点点点歌

		layout_music_yidian = (RelativeLayout) mView
				.findViewById(R.id.layout_music_yidian);

		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		layout_music_yidian.setOnClickListener(myonClickListener);

		// 标题
		top_details_title_text_tv = (TextView) mView
				.findViewById(R.id.top_details_title_text_tv);
		top_details_title_text_tv.setText(mTopEntity.getTitle());
		// ListView初始化
		mListView = (PullToZoomListView) mView
				.findViewById(R.id.top_details_data_lv);
		titleImageView = (ImageView) mView
				.findViewById(R.id.rank_details_headimage_bg_iv);
		// The bundled default title image is set first. The two local ids swap in their own
		// bundled image, and any other ranking asks _imgLoader to show the image path taken from
		// the entity.
		titleImageView.setImageResource(R.drawable.img_bangdan_title);
		// Ids -1 and -2 are the entries that RankPageActivity puts in front of the server list,
		// and those entries carry no image of their own.
		if ("-2".equals(mTopEntity.getId())) {
			titleImageView.setImageResource(R.drawable.img_hot_bangdan_title);
		} else if ("-1".equals(mTopEntity.getId())) {
			titleImageView.setImageResource(R.drawable.img_new_bangdan_title);
		} else {
			_imgLoader.displayImageForBigtopBand(
					"http://kone.example" + mTopEntity.getImage(),
					titleImageView);
		}
		// loadMoreView becomes the list footer with its own GIF. itemFootGifView is reassigned
		// below, so after initView it refers to the GIF inside loadView, which is the one
		// emptyDataRemind hides.
		loadMoreView = getLayoutInflater().inflate(
				R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView
				.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

		loadView = getLayoutInflater().inflate(
				R.layout.container_empty_view_layout, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The RelativeLayout params with CENTER_IN_PARENT only centre loadView if the list's
		// parent is a RelativeLayout, and the cast on the next line needs that parent to be at
		// least a ViewGroup.
		loadView.setLayoutParams(layoutParams);

		((ViewGroup) mListView.getParent()).addView(loadView);
		itemFootGifView = (GifView) loadView
				.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		mListEmptyView = (TextView) loadView
				.findViewById(R.id.container_empty_tv);
		emptyImage = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		// loadView starts in its loading state, with the image hidden and the view visible, and
		// setEmptyView makes the list show it while the adapter has no rows.
		emptyImage.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(loadView);

		// The footer is added before setAdapter, which older ListView versions require, and the
		// false argument makes it unselectable.
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter is built around the initial empty dataList, and later loads reach it only
		// through updateListView.
		mSongListAdapter = new SongListAdapter(mContext, dataList,
				8219, true, true);
		mListView.setAdapter(mSongListAdapter);

	}

	/** 加载本地数据 **/
	private void getListData() {
		// The id picks the source: -1 runs getSQL's query with the arguments 0 and 300, -2 asks
		// for 300 KTV hot songs, and any other id uses the IDs in the entity's content.
		if ("-1".equals(mTopEntity.getId())) {
			dataList = mSongDao.getSongOnPinfenOnSql(getSQL(), 0, 300);
		} else if ("-2".equals(mTopEntity.getId())) {
			dataList = mSongDao.getKTVHotTopSong(300);
		} else {
			String mContent = mTopEntity.getContent();
			// Null or empty content leaves dataList as the initial empty list, so the message
			// below still fires and the screen shows the empty state.
			if (!TextUtils.isEmpty(mContent)) {
				// mIDarry keeps the IDs in content order for the ordering loop. split drops
				// trailing empty strings, so "12<br />34<br />" gives just "12" and "34".
				String[] mIDarry = mContent.split("<br />");
				// Single quotes are doubled for SQL, and each separator becomes "','". "12<br
				// />34<br />" gives "'12','34','", and the substring below cuts at the last comma
				// to leave "'12','34'". Content that does not end in the separator gets one
				// appended first.
				String mIDS = "'"
						+ (mContent.endsWith("<br />") ? mContent : mContent + "<br />")
								.replace("'", "''").replaceAll("<br />", "','");
				mIDS = mIDS.substring(0, mIDS.lastIndexOf(","));
				List<SongEntity> songOnPinfenOnSql = mSongDao
						.getSongByIdsNoOrder(mIDS);
				// A new list is filled here, so the list the adapter shows changes only on the main
				// thread, when What_update_list hands this one over.
				dataList = new ArrayList<SongEntity>();
				// A null result from the DAO leaves the new list empty, which leads to the empty
				// state.
				if (songOnPinfenOnSql != null) {
					// 按内容中歌曲ID的顺序放入数据源
					for (int i = 0; i < mIDarry.length; i++) {
						String mString = mIDarry[i];
						// Each ID scans the whole result, so an ID listed twice in the content
						// adds its song twice, and an ID with no matching song is skipped.
						for (SongEntity entity : songOnPinfenOnSql) {
							if (mString.equals(entity.getSONGID())) {
								dataList.add(entity);
							}
						}
					}
				}
			}

		}

		// 通知刷新列表
		Message message = mHandler.obtainMessage();
		// The message is sent after every branch, so the loading view is always replaced by rows
		// or by the empty state.
		message.what = What_update_list;
		mHandler.sendMessage(message);

	}

	/** 加载本地数据 **/
	private class UpdateRunnable implements Runnable {
		public void run() {
			// run executes on the thread started in onCreate, so the database read stays off the
			// main thread.
			getListData();
		}
	}

	private JsonHttpResponseHandler NewSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				boolean status = response.getBoolean("status");
				if (status) {

					JSONArray mJsonArray = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> mTops = new ArrayList<SongEntity>();
					mTops = gson.fromJson(mJsonArray.toString(),
							new TypeToken<ArrayList<SongEntity>>() {
							}.getType());

					dataList.addAll(mTops);

				}

				Message message = mHandler.obtainMessage();
				message.what = What_update_list;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

		}
	};
	private JsonHttpResponseHandler HotSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				boolean status = response.getBoolean("status");
				if (status) {

					JSONArray mJsonArray = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> mTops = new ArrayList<SongEntity>();
					mTops = gson.fromJson(mJsonArray.toString(),
							new TypeToken<ArrayList<SongEntity>>() {
							}.getType());
					dataList.addAll(mTops);

				}

				Message message = mHandler.obtainMessage();
				message.what = What_update_list;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

		}
	};
	private JsonHttpResponseHandler SomeRankSongJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				boolean status = response.getBoolean("status");
				if (status) {

					JSONArray mJsonArray = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SongEntity> mTops = new ArrayList<SongEntity>();
					mTops = gson.fromJson(mJsonArray.toString(),
							new TypeToken<ArrayList<SongEntity>>() {
							}.getType());
					dataList.addAll(mTops);

				}

				Message message = mHandler.obtainMessage();
				message.what = What_update_list;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	private String getSQL() {
		// songs.SONGID+0 makes SQL compare the IDs as numbers, so 100 sorts above 99. Nothing
		// follows the limit keyword here, so the row bounds have to be appended by whatever runs
		// the query.
		String SQL = "select songs.SONGID , songs.DVD_VCD ,songs.SONG ,songs.VOL , songs.LANGUAGE ,songs.SONGSORT ,songs.SONGSIZE,songs.SINGER ,songs.FIRSTCHAR , songs.CLICKNUM ,songs.SONGTYPE ,songs.LOCALPATH "
				+ "from songs  order by songs.SONGID+0 desc limit ";
		return SQL;

	}

	/**
	 * One listener serves the back row and both views of the song-request bar. Any other id does
	 * nothing.
	 */
	private View.OnClickListener myonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_details_back_ll:
				finish();
				break;
			case R.id.tv_music_yidian:
			case R.id.layout_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			}
		}

	};

}
