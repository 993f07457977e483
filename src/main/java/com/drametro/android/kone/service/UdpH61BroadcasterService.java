/*
 * Finds H61 boxes on the local network over UDP and collects their addresses. onCreate starts a
 * sender thread that broadcasts a request once a second to UDPClient.BOX_PORT. The request is the
 * first eight characters of an MD5 hash, then "#H5S#getBindIp#" and the device's local IP. On its
 * first pass the sender starts one listener on UDPClient.REPLY_PORT. Each reply containing
 * "backBindIP#" is posted to mHandler, which parses it into mAloneIpList. The first reply stops
 * sending and starts a three-second window; when the window ends, listening stops and the gathered
 * list is broadcast.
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

import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.box.AloneIpEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToolUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class UdpH61BroadcasterService extends Service {
	/**
	 * These flags and the socket are volatile because the sender thread, the listener thread and
	 * the main thread all read or write them.
	 */
	private volatile boolean mSending = true;
	private boolean isAcceptstate = false;

	private final byte[] buffer = new byte[4096];
	private boolean isdelay = false;
	private volatile boolean iswaitfor = true;
	private Context mContext;
	private volatile DatagramSocket dSocket;
	private String TAG = "UdpH61Broad";
	private List<AloneIpEntity> mAloneIpList = new ArrayList<AloneIpEntity>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Thread thread = new Thread(new SendBroadcastRunnable());
		thread.start();
	}

	/**
	 * Flags are cleared and the pending timer removed before the socket is closed. The receive
	 * that then fails ends the listener loop, and the list broadcast cannot fire after
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		mSending = false;
		iswaitfor = false;
		time3sHandle.removeCallbacks(mRunn3s);
		if (null != dSocket) {
			dSocket.close();
		}
		super.onDestroy();
	}

	private class MyRunnable implements Runnable {

		public MyRunnable() {
		}

		@Override
		public void run() {
			while (iswaitfor) {
				try {
					// The socket is kept between packets and only rebuilt when missing or unbound,
					// so replies from several boxes arrive on one socket.
					if (dSocket == null || !dSocket.isBound()) {
						if (dSocket != null) {
							dSocket.close();
						}
						dSocket = new DatagramSocket(null);
						dSocket.setReuseAddress(true);
						dSocket.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
					}
					DatagramPacket rPacket = new DatagramPacket(buffer,
							buffer.length);

					dSocket.receive(rPacket);
					if (rPacket.getLength() > 0) {
						String info = new String(rPacket.getData(), 0,
								rPacket.getLength(), "gb18030");

						Log.e(TAG, "信息是：" + info);
						if( info.indexOf("backBindIP#")>-1){
							Message msg = new Message();
							msg.what = 2003;
							msg.obj = info;
							mHandler.sendMessage(msg);
							mSending = false;
							// Only the first matching reply schedules the timer. Later replies
							// inside the three seconds are still parsed and added to the list.
							if(!isdelay){
								isdelay = true;
								time3sHandle.postDelayed(mRunn3s, 3000);
							}
						}
						
					}
				} catch (Exception e) {
					Log.e(TAG,"获取IP出错："+ e.toString());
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
					mContext,
					UDPClient.BOX_PORT);

			// IP发送内容，加密+ 内容
			StringBuilder sb = new StringBuilder();
			// Both this request and AppConfig.MD5 use the same eight-character prefix taken from
			// the trimmed hash string.
			sb.append(ToolUtil.MD5("H61_TOKEN_SECRET_PLACEHOLDER").trim()
					.substring(0, 8));
			sb.append("#");
			sb.append("H5S#getBindIp#");
			sb.append(ToolUtil.getLocalIpAddress(mContext));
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

	Handler time3sHandle = new Handler() {
	};
	/**
	 * Ends the reply window: stops the listener, sends a plain notice, then sends a copy of the
	 * collected entries as a new ArrayList extra.
	 */
	Runnable mRunn3s = new Runnable() {
		@Override
		public void run() {
			iswaitfor = false;
			if(null != dSocket){
				dSocket.close();
			}
			Intent intentFilter = new Intent(
					"com.broadcast.h61_socket_get_cid");
				mContext.sendBroadcast(intentFilter);
				Intent intentFilter1 = new Intent(
						"broadcast.h61_bind_get_box_info");
				ArrayList<AloneIpEntity> tIpList = new ArrayList<AloneIpEntity>();
				tIpList.addAll(mAloneIpList);
				intentFilter1.putExtra(
						"broadcast_show_ip_value",
						tIpList);
				mContext.sendBroadcast(intentFilter1);
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void AnalysisString(String data) {
		if( data.indexOf("backBindIP#")>-1){
			String[] stringArr = data.split("#");
			
			String boxIp = "";
			String boxMac = "";
			// For example, "P#backBindIP#I" gives three parts and box IP I, and "P#backBindIP#I#M"
			// also gives MAC M. Any other part count leaves the IP empty, and no entry is added.
			if (stringArr.length == 3) {
				boxIp = stringArr[2];
			} else if (stringArr.length == 4) {
				boxIp = stringArr[2];
				boxMac = stringArr[3];
			}
			AppConfig.MD5 = ToolUtil.MD5("H61_TOKEN_SECRET_PLACEHOLDER").trim()
					.substring(0, 8) + "#";
			if (!"".equals(boxIp)) {
					AloneIpEntity ipEntity = new AloneIpEntity();
					ipEntity.setBoxip(boxIp);
					ipEntity.setBoxmac(boxMac);
					mAloneIpList.add(ipEntity);
			}
		}
	}
	/**
	 * Sends AppConfig.MD5 followed by "KONE_GT_INFO" through a UniversalSocketThread, which
	 * reports back to mHandler with code 2201. AppConfig.MD5 is only set once a bind reply has
	 * been parsed.
	 */
	private void getGetuiInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfig.MD5);
		sb.append("KONE_GT_INFO");
		UniversalSocketThread socketThread = new UniversalSocketThread(
				mHandler,
				2201, sb.toString(), "", true, false);
		socketThread.start();
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2003:
				Object arr = msg.obj;
				final String backStr = (String) arr;
				AnalysisString(backStr);
				break;
			case 2201:
				String back = "";
				if( back.indexOf("backBindIP#")>-1){
					String[] stringArr = back.split("#");
					AppConfig.GE_TUI_QR_CODE=stringArr[1];
					AppConfig.GE_TUI_BOX_ID=stringArr[2];
				}
				break;
			default:
				break;
			}
		}
	};
}
