/*
 * Starts a Wi-Fi scan on the device and sends Wi-Fi settings to it. GetWifiData runs a loop that
 * sends openAndScanWIFI every 4 seconds. The first OK reply starts one UDP receiver on
 * UDPClient.REPLY_PORT. When a datagram containing WIFI arrives, both loops stop and the text goes
 * to the listener. The sender, the receiver and StopGetWifiData share the two volatile flags, and
 * nothing sets them back to true. After a stop or a result, a later GetWifiData call exits at
 * once.
 */
package com.drametro.android.kone.holder.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.Listener.OnGetWifiListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class GetWifiDataHolder {
	private String TAG = "GetWifiDataHolder";
	private Context mContext;
	private SocketOperateHolder mSocketOperateHolder;
	private UniversalSocketThread mSocketClient;
	/**
	 * A 20 KB buffer that the single receiver thread reuses on every round.
	 */
	private byte[] buffer = new byte[20480];
	/**
	 * Written by StopGetWifiData and the receiver and read by loops on other threads, so volatile
	 * makes each change visible without locking.
	 */
	private volatile boolean iswaitfor = true;
	private volatile boolean mSending = true;
	/**
	 * Touched only on the Handler thread and never reset, so at most one receiver thread starts
	 * per holder.
	 */
	private boolean isAcceptstate = false;
	private OnGetWifiListener mOnGetWifiListener;

	public GetWifiDataHolder(Context context) {
		mContext = context;
		mSocketOperateHolder = new SocketOperateHolder();
	}

	public void SetOnGetWifiListener(OnGetWifiListener listener) {
		this.mOnGetWifiListener = listener;
	}

	public void SettingXmlOrder(String key, String value) {
		sendMessages(200009, mSocketOperateHolder.SetHomeKTVInfo(key, value));
	}

	public void SettingXmlOrder2(String key, String value1, String value2) {
		sendMessages(200011, mSocketOperateHolder.SetHomeKTVInfo2(key, value1, value2));
	}

	/**
	 * 获取wifi信息
	 */
	public void GetWifiData() {
		new Thread(new SendRunnable()).start();
	}

	/**
	 * 停止获取wifi信息 (the screen is closed): both threads end within 4 s
	 */
	public void StopGetWifiData() {
		mSending = false;
		iswaitfor = false;
	}

	/**
	 * Each send runs on a new UniversalSocketThread that reports to OrderHandler; the field keeps
	 * only the newest thread.
	 */
	private void sendMessages(int key, String msg) {
		mSocketClient = new UniversalSocketThread(OrderHandler, key, msg, "", true, false);
		mSocketClient.start();
	}

	// 回复的 what 是发送 key 的相反数
	Handler OrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int mKey = msg.what;
			String res = (String) msg.obj;
			Log.e("OrderHolder", res);
			switch (mKey) {
			case -200009:
				if (res.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
				}
				break;
			case -200011:
				if (res.contains("successful")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_wifi_connect_break_ok));
				} else if (res.contains("FAILD")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_wifi_connect_break_err));
				}
				break;
			case -200010:
				// The sender keeps resending, so later OK replies come too; only the first one
				// starts the receiver.
				if (res.contains("OK")) {
					if (!isAcceptstate) {
						isAcceptstate = true;
						new Thread(new MyRunnable()).start();
					}
				}
				break;
			}
		}
	};

	private class SendRunnable implements Runnable {

		@Override
		public void run() {
			// Resends until mSending clears, either through StopGetWifiData or when the receiver
			// gets data; the loop may take up to one 4 s sleep to exit.
			while (mSending) {
				String key = "openAndScanWIFI";
				String str = mSocketOperateHolder.SetHomeKTVInfo(key, "");
				sendMessages(200010, str);
				try {
					Thread.sleep(4000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 在7002端口接收WIFI数据
	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			while (iswaitfor) {
				DatagramSocket server = null;
				try {
					// Created unbound so SO_REUSEADDR can be set before bind; each round uses a
					// fresh socket, closed in finally, so the port is freed between rounds.
					server = new DatagramSocket(null);
					server.setReuseAddress(true);
					server.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
					// After 4 s with no datagram, receive throws, the error is logged and the loop
					// checks iswaitfor again, so a stop takes effect within one timeout.
					server.setSoTimeout(4000);
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					server.receive(packet);

					if (packet.getLength() > 0) {
						// The payload is decoded as GBK. Datagrams without WIFI are ignored and
						// listening goes on.
						String res = new String(packet.getData(), 0, packet.getLength(), "GBK");
						if (res.contains("WIFI")) {
							iswaitfor = false;
							// Checking mSending means a result that arrives after StopGetWifiData
							// is not delivered. putJson runs on this background thread, not the UI
							// thread.
							if (mSending) {
								mSending = false;
								if (mOnGetWifiListener != null) {
									mOnGetWifiListener.putJson(res);
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "获取WIFI 出错：" + e.toString());
				} finally {
					if (server != null) {
						server.close();
					}
				}
			}
		}
	}
}
