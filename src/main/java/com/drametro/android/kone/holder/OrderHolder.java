/*
 * Sends a play-USB-song command to the device over a YidianSocketThread and shows a toast with the
 * result. Each command starts a new socket thread, which reports back through OrderHandler on the
 * looper this holder was built on.
 */
package com.drametro.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.socket.YidianSocketThread;
import com.drametro.android.kone.util.ToastUtil;

public class OrderHolder {
	private Context mContext;
	private YidianSocketThread mSocketClient;
	private SocketOperateHolder mSocketOperateHolder;

	public OrderHolder(Context pContext) {
		mContext = pContext;
		mSocketOperateHolder = new SocketOperateHolder();

	}

	/**
	 * 试听以及播放U盘歌曲
	 */
	public void PlayUDiskSong(String pURL) {
		// The payload is AppConfig.MD5 followed by "H5S#usbPlaySong#" and the song URL, sent with
		// mode 200015.
		sendMessages(200015, "11110", AppConfig.MD5 + "H5S#usbPlaySong#"
				+ pURL);
	}

	private void sendMessages(int pMode, String pType, String pString) {
		// Every call starts a fresh thread; the field keeps only the latest one.
		mSocketClient = new YidianSocketThread(OrderHandler, pMode, pString, true, false);
		mSocketClient.start();
	}

	/**
	 * Only what = -200015 is handled, and any other reply is just logged.
	 */
	Handler OrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int requestType = msg.what;
			// The reply is cast to String and logged before the switch.
			String result = (String) msg.obj;
			Log.e("OrderHolder", result);
			switch (requestType) {
			case -200015:

				// A reply containing "OK" anywhere shows the success toast; any other reply shows
				// the failure toast.
				if (result.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_order_song_success));
					
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_order_song_failed));
				}
				break;
			}

		}
	};

}
