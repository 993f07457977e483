/*
 * Shows the user's favourite songs and can push all of them to the bound room's song queue. On
 * create it asks the server for the favourites list using the stored access token. The reply comes
 * back to mHandler as message 2004; its song ids are looked up in SongMusicDao and added to
 * mSongList in the server's order. A centred overlay acts as the list's empty view: it shows a
 * loading animation until judgeRemindInfo or the favourite-count broadcast swaps it for an
 * empty-state image or text. The sync button pushes every song either through the 4G push service
 * or through socket threads, and each path reports success through its own handler.
 */
package com.drametro.android.kone.activity.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.adapter.music.LoveListAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 :我喜爱的歌曲
 */

public class MyLoveActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page name passed to MobclickAgent in both onResume and onPause, so the start and end calls
	 * pair up under one name.
	 */
	private final String mPageName = "MyLoveActivity";
	private GifView itemFootGifView;
	private View loadView;
	private ListView loveListView;
	private LoveListAdapter mMyLoveListviewAdapter;
	/**
	 * Filled only by GetSongDate and never cleared. The adapter and both push paths read from it.
	 */
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();

	private Context mContext;

	private TextView mylove_synchor_tv;

	// wifi连接
	private UniversalSocketThread mSocketClient;
	
	private LinearLayout llTitleBack;
	private static final int requestCodeBindRoom = 1;
	private SharedPreferences spf;
	/**
	 * localCount and totalCount are written only by the favourite-count broadcast receiver.
	 */
	private int localCount;
	private int totalCount;

	private ImageView myloveEmptyImageView;
	private TextView myloveEmptyView;
	/**
	 * Receives the server reply from ServerUtil and the 30006 push-done message. HandlerCallback
	 * returns true, so every message counts as handled.
	 */
	private Handler mHandler = new Handler(new HandlerCallback());
	/**
	 * The server's favourites array is kept from the 2004 reply so that GetSongDate can walk it
	 * again and restore the server order.
	 */
	private JSONArray mInfoArry;
	private SocketOperateHolder socketOperateHolder;
	private TextView title_name;
	private SongMusicDao mSongDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylove);
		mContext = this;// 设置上下文
		mSongDao=new SongMusicDao(mContext);
		initview();
		socketOperateHolder=new SocketOperateHolder();
	    SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@SuppressLint("InflateParams")
	private void initview() {
		spf = this.getSharedPreferences("kone_config", this.MODE_PRIVATE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.user_info_like));
		mylove_synchor_tv = (TextView) findViewById(R.id.mylove_synchor_tv);
		mylove_synchor_tv.setOnClickListener(this);
		llTitleBack = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
		llTitleBack.setOnClickListener(this);
		loveListView = (ListView) findViewById(R.id.recordlist_lv);

		// The overlay is added to the list's parent and centred with a RelativeLayout rule, which
		// takes effect only if that parent is a RelativeLayout. setEmptyView then shows it
		// whenever the adapter has no rows.
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
		((ViewGroup) loveListView.getParent()).addView(loadView);
		RelativeLayout.LayoutParams rllps=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rllps.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadView.setLayoutParams(rllps);
		itemFootGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		
		myloveEmptyImageView = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		// The empty-state image stays hidden while the animation shows loading; only
		// judgeRemindInfo reveals it.
		myloveEmptyImageView.setVisibility(View.GONE);
		myloveEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);

		loveListView.setEmptyView(loadView);
		mMyLoveListviewAdapter = new LoveListAdapter(this, mSongList, true);
		loveListView.setAdapter(mMyLoveListviewAdapter);
		loveListView.setOnScrollListener(new MyListOnScrollListener());
		initRegisterBroadcast();

		// 获取收藏列表
		getDataFromServer();
	}

	// 从服务端获取数据
	private void getDataFromServer() {
		String token = AboutPreferences.getPreference("user_access_token");
		new ServerUtil(this, mHandler).getCollectList(token);
	}

	// 注册广播
	private void initRegisterBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drametro.kone.db_operate_favorite_song_count_update");
		registerReceiver(UpdateBroadcastReceiver, intentFilter);
	}

	// 收藏数量更新的广播接收器
	private BroadcastReceiver UpdateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A count of 0 replaces the loading animation with a no-favourites message. Any other
			// count leaves the overlay as it is.
			if ("com.drametro.kone.db_operate_favorite_song_count_update".equals(intent.getAction())) {
				localCount = intent.getIntExtra("favoriteCount", 0);

				totalCount = spf.getInt("pre_main_favorite_count", 0);
				if (localCount == 0) {
					myloveEmptyView.setText(getString(R.string.mylove_user_not_collect_music));
					itemFootGifView.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap too soon after the previous one is dropped before the id is checked.
		if(ToolUtil.isFastDoubleClick())
			return;
		if (id == R.id.activity_updata_area_title_back_ll) {
			finish();
		} else if (id == R.id.mylove_synchor_tv) {
			synToAlreadyPointSong();
		}
	}

	/** 同步到连接房间 */
	private void synToAlreadyPointSong() {
		// Without a bound room, only the bind dialog is shown. With a bound room and an empty list
		// nothing happens, which also keeps the size() - 1 index in both push methods from
		// becoming -1.
		if (!AppConfig.IS_BIND) {
			BindHodler bindHodler2 = new BindHodler(mContext);
			bindHodler2.showDialog();
		}else{
			if(mSongList.size()>0){
				mylove_synchor_tv.setEnabled(false);
				// 用wifi或者手机数据推歌
				if (AppConfig.IS_GETUI_4G_MODE) {
					GeiTui4G();
				} else {
					SocketWifi();//wifi或socket局域网
				}
				mylove_synchor_tv.setEnabled(true);
			}
		}
	}

	private void GeiTui4G() {
		// All but the last song are posted with no listener. Only the last post carries one, and
		// its SendOk sends 30006, so a single success toast appears. A one-song list skips the
		// loop and makes just that post.
		for (int i = 0; i < mSongList.size() - 1; i++) {
			PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "ADD", mSongList.get(i).getSONGID(),null);
		}
		PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "ADD", mSongList.get(mSongList.size() - 1).getSONGID(),new OnPushListener() {
			@Override
			public void SendOk() {
				Message msg=new Message();
				msg.what=30006;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void SocketWifi() {
		// Uses the same split as the 4G path: earlier songs go with server type 999999 and the
		// last with 10301. sodHandler reacts only to a reply tagged -10301.
		for (int i = 0; i < mSongList.size() - 1; i++) {
			sendMessages(999999,socketOperateHolder.AddSongToOrderList(mSongList.get(i)), "all");
		}
		sendMessages(10301,socketOperateHolder.AddSongToOrderList(mSongList.get(mSongList.size() - 1)), "all");
	}

	private void sendMessages(int serverType, String data, String type) {
		// Each call starts its own thread and overwrites mSocketClient, so the field refers only
		// to the most recent send.
		mSocketClient = new UniversalSocketThread(sodHandler, serverType, data, type, true, false);
		mSocketClient.start();
	}

	private void judgeRemindInfo(List<SongEntity> songList) {

		// Only an empty list changes the overlay: the text and animation are hidden and the empty
		// image is shown. With rows present, ListView hides the empty view itself.
		if (songList.size() <= 0) {
			myloveEmptyView.setVisibility(View.GONE);
			itemFootGifView.setVisibility(View.GONE);
			myloveEmptyImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {

		// Pairs with registerReceiver in initRegisterBroadcast. Without it the receiver would stay
		// registered after this activity is destroyed.
		unregisterReceiver(UpdateBroadcastReceiver);
		super.onDestroy();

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

	private class MyListOnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) { 

		}
	}

	// ************************************************************************
	// *****************************处理数据************************************
	// ************************************************************************

	private class HandlerCallback implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2004:
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The song array sits two levels deep, under data.data. A missing key throws
					// JSONException, which falls back to judgeRemindInfo.
					mInfoArry = jsonObject.getJSONObject("data").getJSONArray("data");
					String ids="";
					for (int i = 0; i < mInfoArry.length(); i++) {
						JSONObject jsonSong = mInfoArry.getJSONObject(i);
						if(i==0){
							// Each id is quoted and escaped, then joined with commas. For example,
							// ids 12 and 34 give "'12','34'". An empty array leaves ids as "", and
							// GetSongDate then shows the empty state.
							ids=DatabaseUtils.sqlEscapeString(mInfoArry.getJSONObject(0).getString("song_id"));
						}else{
							ids=ids+","+DatabaseUtils.sqlEscapeString(jsonSong.getString("song_id"));
						}
					}
					GetSongDate(ids);
					// 从数据库获取数据库信息
				} catch (JSONException e) {
					e.printStackTrace();
					judgeRemindInfo(mSongList);
				}
				break;
			case 30006:
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_sync_ordered_success));
				break;
			default:
				break;
			}
			return true;
		}
	}

	private void GetSongDate(String idslist) {
		// An empty id string, which comes from an empty favourites array, skips the query and goes
		// straight to the empty-state check.
		if(!"".equals(idslist)){
			List<SongEntity> listSong=mSongDao.getSongByIdsNoOrder(idslist);
			// A null result returns without touching the overlay, so the loading animation stays
			// on screen.
			if(listSong==null){
				return;
			}
			// The outer loop over the server array and the inner loop over the query result
			// rebuild the server order. For example, server ids 34 then 12, with rows returned as
			// 12 then 34, give mSongList 34, 12. An id the server repeats adds its song twice, and
			// an id with no local row is dropped.
			for (int i = 0; i < mInfoArry.length(); i++) {
				try {
					String song_id = mInfoArry.getJSONObject(i).getString("song_id");
					for (SongEntity songEntity : listSong) {
						if(song_id.equals(songEntity.getSONGID())){
							mSongList.add(songEntity);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (mMyLoveListviewAdapter != null) {
				mMyLoveListviewAdapter.updateListView(mSongList);
				judgeRemindInfo(mSongList);
			}
		}else{
			judgeRemindInfo(mSongList);
		}

	}

	Handler sodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			String result = (String) msg.obj;
			// Only a reply tagged -10301 produces a toast. Success is judged by "OK" appearing
			// anywhere in the result text.
			if (type == -10301) {
				if (!result.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_sync_ordered_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.control_sync_ordered_success));
				}
			}
		}
	};
}
