/*
 * Builds text commands for the H3 player and sends each one on its own H3SocketThread. Replies
 * come back to mH3Handler, which shows a toast. Song commands carry the song as JSON after a '#';
 * the other commands send only the key. Every command uses request code 21001, the only code the
 * handler acts on.
 */
package com.drametro.android.kone.holder.H3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.socket.H3.H3SocketThread;
import com.drametro.android.kone.util.ToastUtil;

public class H3ControlHolder {
	private Context mContext;
	private H3SocketThread mH3SocketThread;

	public H3ControlHolder(Context context) {
		
		mContext = context;
	}

	/**
	 * 第一点歌
	 * 
	 * @param obj
	 */
	public String setH3Insert(SongEntity obj) {
		String key = "H3_INSERT";
		String value = H3OperateHolder.EntityToJsonString(obj);
		// Gives a string such as H3_INSERT#{"id":...}; the same text is returned so the caller can
		// show or log what was sent.
		String msg = key + "#" + value;
		sendH3Messages(21001, msg);
		return msg;
	}

	/**
	 * 后面点歌
	 * 
	 * @param obj
	 */
	public String setH3Add(SongEntity obj) {
		String key = "H3_ADD";
		String value = H3OperateHolder.EntityToJsonString(obj);
		String msg = key + "#" + value;
		sendH3Messages(21001, msg);
		return msg;
	}

	/**
	 * 切歌
	 */
	public String setH3Qiege() {
		String key = "H3_NEXT";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 静音
	 */
	public String setH3Jingyin() {
		String key = "H3_MUTE";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 音量+
	 */
	public String setH3VolUp() {
		String key = "H3_VOL_UP";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 音量-
	 */
	public String setH3VolDown() {
		String key = "H3_VOL_DOWN";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 原吉切换
	 */
	public String setH3SwitchTrack() {
		String key = "H3_SWITCH_TRACK";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 暂停播放
	 */
	public String setH3PlayPause() {
		String key = "H3_PLAY_PAUSE";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * 重唱
	 */
	public String setH3RePlay() {
		String key = "H3_REPLAY";
		sendH3Messages(21001, key);
		return key;
	}

	/**
	 * Each call starts a new thread and the field keeps only the newest one, so earlier sends run
	 * on without a reference; key becomes the what the reply handler switches on.
	 */
	public void sendH3Messages(int key, String msg) {
		mH3SocketThread = new H3SocketThread(mH3Handler, key, msg);
		mH3SocketThread.start();
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this holder, and replies are handled on that thread.
	 */
	private Handler mH3Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;
			switch (msg.what) {
			case 21001:
				// A reply containing OK shows success and one containing the failure token shows
				// failure; any other reply shows nothing.
				if (res.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				} else if (res.contains("KONE_UDP_OBTAIN_DATA_OP_NO")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
				}
				break;
			}
		}
	};
}
