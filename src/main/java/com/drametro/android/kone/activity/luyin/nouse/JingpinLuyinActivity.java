/*
 * Lists recordings fetched from the box and shows a timed upload wait dialog. getLuyinList picks
 * the delivery path by a mode flag in AppConfig. In that mode a REC_LIST order is posted and the
 * reply arrives as a broadcast; otherwise a YidianSocketThread tied to mHandler sends the request,
 * and mHandler's case -200007 parses socket replies. Both paths fill the same mSongList, each
 * reply replacing the previous contents, and push it to KtvLuyinAdapter. mHandler, which is also
 * given to the adapter, handles code 2005 by showing the wait dialog, which closes after 8 seconds
 * or on the end-recording broadcast.
 */
package com.drametro.android.kone.activity.luyin.nouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.luyin.KtvLuyinAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.YidianSocketThread;
import com.drametro.android.kone.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品录音 
 */
public class JingpinLuyinActivity extends Activity{
	
	private Context mContext;
	
	private LinearLayout layout_luying_break;
	
	private ListView lv_luyin_listview;
	
	private SocketOperateHolder socketOperateHolder;
	
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();
	
	private KtvLuyinAdapter mLuyinAdapter;
	
	private YidianSocketThread mSocketClient;
	
	private Dialog mDialog;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -200007:
				String message = (String)msg.obj;
				// Expects text shaped like "REC_LIST#<array>_<suffix>": the JSON array is taken
				// from after the first '#' up to the last '_'.
				if(message.contains("REC_LIST#")){
					int last = message.lastIndexOf("_");
					String songListStr = message.substring(message.indexOf("#")+1, last);
					JSONArray infoArr;
					try {
						infoArr = new JSONArray(songListStr);
						// The list is cleared only after the text parses as an array, so
						// unparsable text leaves the previous list shown; each entry needs name,
						// singer and songId, or getString throws.
						mSongList.clear();
						for (int i  =0 ; i<infoArr.length();i++){
							JSONObject songInfoObj = infoArr.getJSONObject(i);
							SongEntity mSongEntity = new SongEntity();
							mSongEntity.setSONG(songInfoObj.getString("name"));
							mSongEntity.setSINGER(songInfoObj.getString("singer"));
							mSongEntity.setSONGID(songInfoObj.getString("songId"));
							mSongList.add(mSongEntity);
						}
						mLuyinAdapter.updateListView(mSongList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2005:
				// The dialog is created once and reused for every later 2005 message.
				if (mDialog == null) {
					mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,mContext.getString(R.string.record_uploading));
				}
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				// Each 2005 message schedules another dismissal 8000 ms later; onDestroy removes
				// any still pending.
				mHandler.postDelayed(mRunnlength, 8000);
				break;
			}
		};
	};
	
	// 超时后关闭上传提示框
	Runnable mRunnlength = new Runnable() {
		public void run() {
			// The isShowing check lets this timeout and the broadcast dismissal both run in either
			// order.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	};
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jingpin_luyin);
		mContext = this;
		socketOperateHolder = new SocketOperateHolder();
		InitView();
		getLuyinList();
		initBroadcastReceiver();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void InitView(){
		layout_luying_break = (LinearLayout) findViewById(R.id.layout_luying_break);
		layout_luying_break.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		lv_luyin_listview = (ListView) findViewById(R.id.lv_luyin_listview);
		// The adapter receives mHandler together with the list it displays.
		mLuyinAdapter = new KtvLuyinAdapter(mContext, mHandler, mSongList);
		lv_luyin_listview.setAdapter(mLuyinAdapter);
	}
	
	private void getLuyinList(){
		if(AppConfig.IS_GETUI_4G_MODE){
			PushJsonUtil.postOrderJson("http://push.karaoke.example/TP/Frontend//Weixin/Push", "REC_LIST", "", null);
		}else{
			// The socket thread receives mHandler, the code and the request string built by
			// SocketOperateHolder.
			sendMessages(200007, socketOperateHolder.getLuyinSong());
		}
	}
	
	public void sendMessages(int what, String value) {
		// A new thread is started for each request, and mSocketClient keeps only the latest one.
		mSocketClient = new YidianSocketThread(mHandler, what, value, true, false);
		mSocketClient.start();
	}
	
	private void initBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast.getui_yc_song_list");
		intentFilter.addAction("broadcast.getui_end_luyin");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		mContext.registerReceiver(MyBroadcastReciver, intentFilter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout stops it from touching the dialog after the activity is
		// gone.
		mHandler.removeCallbacks(mRunnlength);
		unregisterReceiver(MyBroadcastReciver);
	}
	
	
	private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The song-list broadcast carries a JSON object whose "info" array has the same entry
			// fields as the socket reply.
			if (intent.getAction().equals("broadcast.getui_yc_song_list")) {
				String value = intent.getStringExtra("broadcast_rec_list_value");
				JSONArray infoArr;
				try {
					JSONObject recListObj = new JSONObject(value);
					infoArr = recListObj.getJSONArray("info");
					mSongList.clear();
					for (int i = 0; i < infoArr.length(); i++) {
						JSONObject songInfoObj = infoArr.getJSONObject(i);
						SongEntity mSongEntity = new SongEntity();
						mSongEntity.setSONG(songInfoObj.getString("name"));
						mSongEntity.setSINGER(songInfoObj.getString("singer"));
						mSongEntity.setSONGID(songInfoObj.getString("songId"));
						mSongList.add(mSongEntity);
					}
					mLuyinAdapter.updateListView(mSongList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(intent.getAction().equals("broadcast.getui_end_luyin")){

				// mDialog is null if no 2005 message ever arrived, so there may be nothing to
				// dismiss.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	};

}
