/*
 * Discovers the address of an H3 box on the local network over UDP. Each start launches a thread
 * that broadcasts "getH3ServerIP" to port 8091 once a second while mSending is true. On its first
 * pass it also starts one listener thread that binds port 8900 and waits for a reply. A reply
 * containing "H3#" is posted to mHandler, which stops both loops and then, on the main thread,
 * stores the parsed server URL and box IP and broadcasts that they are known. onDestroy clears
 * both flags and closes the socket to end the loops.
 */
package com.drametro.android.kone.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.H3Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpH3BroadcasterService extends Service {
	private UdpH3BroadcasterService mUdpBroadcasterService;
	private boolean mSending = true;
	/**
	 * Ensures only one listener thread is started, however many times the send loop runs.
	 */
	private boolean isAcceptstate = false;
	private final byte[] buffer = new byte[4096];
	private boolean isdelay = false;
	private boolean iswaitfor = true;
	private Context mContext;
	private DatagramSocket dSocket;
	private String TAG = "UdpH3Broad";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mUdpBroadcasterService = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = this;
		Thread thread = new Thread(new SendBroadcastRunnable());
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSending = false;
		iswaitfor = false;
		if (null != dSocket) {
			dSocket.close();
		}
	}

	private class MyRunnable implements Runnable {

		public MyRunnable() {
		}

		@Override
		public void run() {
			while (iswaitfor) {
				try {
					// The socket is rebuilt and bound on each pass and closed in finally.
					// Reuse-address lets the same port be bound again right after the previous
					// close.
					dSocket = new DatagramSocket(null);
					dSocket.setReuseAddress(true);
					dSocket.bind(new InetSocketAddress(8900));
					DatagramPacket rPacket = new DatagramPacket(buffer,
							buffer.length);

					dSocket.receive(rPacket);
					rPacket.getAddress();
					if (rPacket.getLength() > 0) {
						String info = new String(rPacket.getData(), 0,
								rPacket.getLength(), "gb18030");

						Log.e(TAG, "信息是：" + info);
						if (info.indexOf("H3#") > -1) {
							Message msg = new Message();
							msg.what = 2003;
							msg.obj = info;
							mHandler.sendMessage(msg);
							// Clearing both flags ends the send loop at its next check and ends
							// this loop after the finally block.
							mSending = false;
							iswaitfor = false;
						}
					}
				} catch (Exception e) {
					Log.e(TAG,"获取IP出错："+ e.toString());
				} finally {
					if (null != dSocket) {
						dSocket.close();
					}
				}
			}
		}
	}

	private class SendBroadcastRunnable implements Runnable {

		public SendBroadcastRunnable() {
		}

		@Override
		public void run() {
			final UdpBroadcasterHolder holder;

			holder = new UdpBroadcasterHolder(
					UdpH3BroadcasterService.this,
					8091);

			StringBuilder sb = new StringBuilder();
			sb.append("getH3ServerIP");
			Log.e(TAG, "循环了哈？");
			if (mSending) {
				Log.e(TAG, "真");
			} else {
				Log.e(TAG, "假");
			}
			while (mSending) {
				try {
					holder.sendMsgUdpbroadcast(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isAcceptstate) {
					isAcceptstate = true;
					Thread thread = new Thread(new MyRunnable());
					thread.start();
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void AnalysisString(String data) {
		if (data.indexOf("H3#") > -1) {
			String[] stringArr = data.split("#");
			if (stringArr.length < 3) {
				return;
			}
			H3Config.H3_BASE_URL = "http://"+stringArr[1]+"/";
			H3Config.H3_BOX_IP = stringArr[2];
			AboutPreferences.saveBooleanPreference(
					"have_h3_bind_status", true);
			Intent intentFilter = new Intent(
					"com.broadcast.h3_socket_get_ip");
			mUdpBroadcasterService.sendBroadcast(intentFilter);
		}
	}

	/**
	 * Created without a looper, so it is bound to the thread that constructs the service. The
	 * parsing and the static config writes therefore run there, not on the socket thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2003) {
				Object arr = msg.obj;
				final String backStr = (String) arr;
				AnalysisString(backStr);
			}
		}
	};
}
