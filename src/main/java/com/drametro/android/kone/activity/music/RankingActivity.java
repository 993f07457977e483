/*
 * Shows the ranking charts: two fixed charts with ids "-1" and "-2", followed by charts
 * deserialized from shared preferences. When the static songsMap is empty, a background thread
 * loads each chart's songs through SongMusicDao and appends them to that chart's list under a
 * lock. After each chart it posts a message, so the handler on the main thread refreshes the
 * adapter. Tapping a chart copies its current song list under the same lock and sends it, with the
 * chart, to RankDetailsActivity.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.adapter.music.RankAdapter;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.util.SerializableUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜界面
 */
public class RankingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra keys under which the tapped chart and the copy of its songs are sent to
	 * RankDetailsActivity.
	 */
	public static final String KEY_TOP = "key_Intent_rank_entity";
	public static final String KEY_SONGS = "songs";
	private final String mPageName = "RankingActivity";

	private RankingActivity mActivity;
	private Context mContext;
	private LinearLayout title_back;
	private ListView mListView;
	private RankAdapter mRankAdapter; // 主列表adapter
	private List<TopEntity> tops; // 列表集合
	private SongMusicDao mSongDao;
	/**
	 * Static, so the lists outlive this activity instance, and a later launch that finds the map
	 * filled skips loading. Keys are chart ids, and each list is also the lock guarding its own
	 * reads and writes across threads.
	 */
	public static Map<String, List<SongEntity>> songsMap;
	private KTVControlHolder mKtvControlHolder; // KTV
	private RelativeLayout footView_ll; // 底
	private KoneAnimationHolder mAnimationUtil; // 动画
	private SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rankinglist_and_subject);
		mContext = this;
		initView();
		// Runs after setContentView and initView, so the walk from the decor view reaches every
		// inflated view.
		FontManager.changeFonts((ViewGroup) this.getWindow().getDecorView(), this);
	}

	private void initView() {
		mActivity = this;
		title_back = (LinearLayout) findViewById(R.id.rank_title_back_ll);
		title_back.setOnClickListener(this);

		spf = this.getSharedPreferences("kone_config", Context.MODE_PRIVATE);

		mKtvControlHolder = new KTVControlHolder(this);
		mKtvControlHolder.obtainKtvControlView(this);
		footView_ll = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
		mAnimationUtil = new KoneAnimationHolder(this, footView_ll);
		mSongDao = new SongMusicDao(this);
		
		// Tops must exist before the map keys and the worker thread are made from it, because both
		// iterate this list.
		tops = getTops(spf);
		// The map is filled with an empty list per chart before the thread starts, so addSongs and
		// the click handler find a list for every chart id present at that time.
		if(songsMap == null || songsMap.size() == 0){
			songsMap = getSongsMap(tops);
			// 获取tops中各top的歌曲信息
			Thread mThread = new Thread(new UpdateRunnable());
			mThread.start();
		}

		mRankAdapter = new RankAdapter(this, tops);
		mListView = (ListView) findViewById(R.id.rank_content_list_lv);
		mListView.setAdapter(mRankAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * 获取tops,包含原创榜和热卡榜的集合
	 */
	private List<TopEntity> getTops(SharedPreferences spf) {
		// The two fixed charts always sit at positions 0 and 1, and stored charts follow from
		// position 2.
		List<TopEntity> tops = new ArrayList<TopEntity>();

		TopEntity newKtvTop = new TopEntity();
		newKtvTop.setTitle(getString(R.string.rank_voice_china_text));
		newKtvTop.setId("-1");
		tops.add(newKtvTop);

		TopEntity ktvHotTop = new TopEntity();
		ktvHotTop.setTitle(getString(R.string.rank_ktv_hot_text));
		ktvHotTop.setId("-2");
		tops.add(ktvHotTop);

		String topsString = spf.getString("pre_main_top_key", "");
		List<TopEntity> temps = SerializableUtil.deSrializableToList(topsString);
		tops.addAll(temps);

		return tops;
	}
	
	/**
	 * 初始化songsMap
	 */
	private Map<String, List<SongEntity>> getSongsMap(List<TopEntity> tops){
		HashMap<String, List<SongEntity>> songMap = new HashMap<String, List<SongEntity>>();
		// Each id gets its own new empty list, and a repeated id keeps only the last list put.
		for (int i = 0; i < tops.size(); i++) {
			TopEntity tempTop = tops.get(i);
			songMap.put(tempTop.getId(), new ArrayList<SongEntity>());
		}
		return songMap;
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The first argument tells the holder which callback fired: 0 for a state change, 1
			// for a scroll. Arguments that callback lacks are passed as 0.
			mAnimationUtil.setFootScrollListenerForListView(0, view, scrollState, 0, 0, 0);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mAnimationUtil.setFootScrollListenerForListView(1, view, 0, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rank_title_back_ll:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The KTV holder handles back first, and only when it returns false does the screen
			// close. The key is consumed either way.
			if (!mKtvControlHolder.onClickBackKey()) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so the analytics page time covers the
		// visible span.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	class UpdateRunnable implements Runnable {
		@Override
		public void run() {

			// 此线程只负责获取本地歌曲信息，并分次通知界面更新
			for (int i = 0; i < tops.size(); i++) {
				TopEntity tempTop = tops.get(i);
				if ("-1".equals(tempTop.getId())) {
					// 原创总榜
					List<SongEntity> newSongs = mSongDao.getKTVNewTopSong(300);
					addSongs("-1", newSongs);
					// 发送消息更新list界面
					Message msg = mHandler.obtainMessage();
					msg.what = What_update_list;
					mHandler.sendMessage(msg);
				} else if ("-2".equals(tempTop.getId())) {
					List<SongEntity> hotSongs = mSongDao.getKTVHotTopSong(300);
					addSongs("-2", hotSongs);
					// 发送消息更新list界面
					Message msg = mHandler.obtainMessage();
					msg.what = What_update_list;
					mHandler.sendMessage(msg);
				} else {
					String numberOri = tempTop.getContent();
					// A chart with empty content is skipped without a message, and its list stays
					// empty.
					if (TextUtils.isEmpty(numberOri)) {
						// 如果number字符串已经空，就不作查询
						continue;
					}
					// 按照<br />分割字符串
					String[] numberArray = numberOri.split("<br />");
					// Builds a quoted list for the song query. Single quotes are doubled first so
					// they stay inside the literals, and each "<br />" becomes "','". For example,
					// "101<br />102<br />" becomes "'101','102','", and the next line cuts at the
					// last comma to give "'101','102'". Content that does not end in "<br />" gets
					// one appended first.
					String numbers = "'" + (numberOri.endsWith("<br />") ? numberOri : numberOri + "<br />").replace("'", "''").replaceAll("<br />", "','");
					numbers = numbers.substring(0, numbers.lastIndexOf(","));
					// 调用dao获取对应songentity
					List<SongEntity> tempSongs = mSongDao.getSongByIdsNoOrder(numbers);
					List<SongEntity> resultSongs = new ArrayList<SongEntity>();
					// 判断entity是否为空，并按number的顺序排列
					if (tempSongs != null) {
						for (int j = 0; j < numberArray.length; j++) {
							String num = numberArray[j];
							for (SongEntity songEntity : tempSongs) {
								if (num.equals(songEntity.getSONGID())) {
									// 排序后添加到结果集中
									resultSongs.add(songEntity);
								}
							}
						}
					}
					addSongs(tempTop.getId(), resultSongs);
					// 发送消息更新list界面
					Message msg = mHandler.obtainMessage();
					msg.what = What_update_list;
					mHandler.sendMessage(msg);

				}
			}

		}
	}

	/**
	 * The lock on the chart's own list matches the copy in the click handler, so a copy never sees
	 * a half-finished addAll.
	 */
	private void addSongs(String topId, List<SongEntity> songs) {
		List<SongEntity> target = songsMap.get(topId);
		synchronized (target) {
			target.addAll(songs);
		}
	}

	private final int What_update_list = 10;
	/**
	 * A Handler built with no arguments uses the looper of the creating thread, here the main
	 * thread, so adapter updates run on the UI thread while the worker only posts messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What_update_list:
				// Each message refreshes the adapter with the whole tops list, not only the chart
				// that changed.
				mRankAdapter.updateListView(tops);
				break;
			}
		};
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 排行榜列表点击事件
			// 跳转条目详情
			TopEntity selectTop = tops.get(position);
			Intent detailsIntent = new Intent(RankingActivity.this, RankDetailsActivity.class);
			detailsIntent.putExtra(KEY_TOP, (Serializable) tops.get(position));
			// 通过选中的top获取其歌曲集合
			List<SongEntity> selectSongs = songsMap.get( selectTop.getId() );
			// Copied under the lock so the details screen gets a fixed snapshot even while the
			// worker is still appending. If loading has not reached this chart yet, the copy may
			// be empty or partial. With no list for the id, null is sent.
			ArrayList<SongEntity> songsCopy = null;
			if (selectSongs != null) {
				synchronized (selectSongs) {
					songsCopy = new ArrayList<SongEntity>(selectSongs);
				}
			}
			detailsIntent.putParcelableArrayListExtra( KEY_SONGS, (ArrayList)songsCopy );
			mActivity.startActivity(detailsIntent);
		}
	};

}
