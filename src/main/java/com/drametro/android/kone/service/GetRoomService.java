/*
 * Finds boxes on the local network by UDP. onCreate starts a thread that broadcasts
 * "getSTBListInfo" to UDPClient.BOX_PORT once a second. On its first pass it starts a listener
 * thread that takes replies on UDPClient.REPLY_PORT. Each reply containing "STBListInfo=>" is
 * passed to mHandler, which parses it into mRoomList. The first such reply stops the broadcasting
 * and starts a five-second timer; when it ends, mFinishScanRunnable stops listening and sends a
 * copy of mRoomList to this app as an Intent broadcast.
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

import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.ToolUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomService extends Service {

	private String TAG="GetRoomService";
	
	/**
	 * Shared by both threads, so mFinishScanRunnable can close the socket that the listener is
	 * blocked on.
	 */
	private volatile DatagramSocket dSocket;
	/**
	 * Cleared by the listener on the first valid reply; if no box answers, broadcasting goes on
	 * every second.
	 */
	private volatile boolean mSending = true;
	private boolean isAcceptstate = false;       //是否在监听
	private boolean isdelay = false;           //是否已开始延时
	private volatile boolean iswaitfor = true;

	/**
	 * Replies longer than 4096 bytes are cut to the buffer length by receive.
	 */
	private byte[] buffer = new byte[1024 * 4];
	
	private Context mContext;

	private List<RoomEntity> mRoomList = new ArrayList<RoomEntity>();
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		new Thread(new SendBroadcastRunnable()).start();
	}
	
	/**
	 * Has no handleMessage and is used only for postDelayed, so mFinishScanRunnable runs on the
	 * looper this handler was built on.
	 */
	Handler delayHandler = new Handler() {

	};

	/**
	 *	发广播
	 */
	private class SendBroadcastRunnable implements Runnable{

		@Override
		public void run() {
			UdpBroadcasterHolder mUdpBroadcasterHolder = new UdpBroadcasterHolder(mContext, UDPClient.BOX_PORT);
			String rootStr = ToolUtil.MD5("YOUR_SECRET_HERE").trim().substring(0, 8) + "#";
			StringBuilder broadcastStringBuilder = new StringBuilder();
			broadcastStringBuilder.append("getSTBListInfo");
			Log.e(TAG, "循环了哈？");
			if (mSending){
				Log.e(TAG, "真");
			} else {
				Log.e(TAG, "假");
			}
			while (mSending) {
				try {
					mUdpBroadcasterHolder.sendMsgUdpbroadcast(broadcastStringBuilder.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts the listener only once; later passes only rebroadcast.
				if (!isAcceptstate) {//开始监听
					isAcceptstate = true;
					Thread mThread = new Thread(new MyRunnable());
					mThread.start();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 多线程，
	 * 不断获取在线盒子和IP
	 */
	private class MyRunnable implements Runnable{
		public void run() {
			while (iswaitfor) {
				try {
					// A new socket is bound on each pass, and finally closes it after a single
					// receive.
					dSocket = new DatagramSocket(null);
					// Catches the case where the scan ended between the loop check and socket
					// creation.
					if (!iswaitfor) {
						break;
					}
					dSocket.setReuseAddress(true);
					// setReuseAddress must come before bind, or rebinding the port on the next
					// pass may fail while the old socket lingers.
					dSocket.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
					DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
					dSocket.receive(packet);
					if (packet.getLength() > 0) {
						// Decodes only the received bytes as GB18030; the rest of the buffer may
						// hold bytes from an earlier reply.
						String text = new String(packet.getData(), 0,packet.getLength(), "gb18030");
						Log.e(TAG, "信息是：" + text);
						int params = text.indexOf("STBListInfo=>");
						if (params>-1){
							Message msg = new Message();
							msg.what = HandleWhatConfig.HANDLE_GET_ROOM_INFO;
							msg.obj = text;
							mHandler.sendMessage(msg);
							mSending = false;
							// Only the first reply starts the five-second timer; replies inside
							// that window are still parsed and added.
							if (!isdelay){
								isdelay = true;
								delayHandler.postDelayed(mFinishScanRunnable, 5000L);
							}
						}
					}
				}catch (Exception e) {
					Log.e(TAG, "获取IP出错：" + e.toString());
				} finally {
					if (dSocket != null) {
						dSocket.close();
					}
				}
			}

		}
	}
	
	/**
	 *	延时结束后停止监听并广播房间列表
	 */
	Runnable mFinishScanRunnable = new Runnable() {
		@Override
		public void run() {
			// Closing the socket makes the blocked receive throw; the exception is logged and the
			// loop ends because iswaitfor is now false.
			iswaitfor = false;
			if (dSocket!=null){
				dSocket.close();
			}
			Intent mIntent = new Intent("broadcast.get_room_info");
			// setPackage limits delivery to receivers inside this app.
			mIntent.setPackage(mContext.getPackageName());
			// Copies the list, so later changes to mRoomList do not reach the receiver.
			ArrayList<RoomEntity> mList=new ArrayList<>();
			mList.addAll(mRoomList);
			mIntent.putExtra("broadcast_room_info_value", mList);
			mContext.sendBroadcast(mIntent);
		}
	};

	/**
	 * Both handlers are built while the service is constructed on the main thread. Parsing and
	 * mFinishScanRunnable therefore both touch mRoomList on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HandleWhatConfig.HANDLE_GET_ROOM_INFO) {
				String text = (String) msg.obj;
				AnalysisString(text);
			}
		};
	};
	
	/**
	 *	解析数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void AnalysisString(String text){
		RoomEntity mRoomEntity;
		// Everything after the "STBListInfo=>" marker must be one JSON object with every field
		// below; a missing key throws JSONException and that reply adds no room. Each valid reply
		// adds one entry, even if the same box answers twice.
		int params = text.indexOf("STBListInfo=>");
		if (params>-1){
			String data = text.substring(params + "STBListInfo=>".length());
			try {
				JSONObject json = new JSONObject(data);
				mRoomEntity = new RoomEntity();
				mRoomEntity.setName(json.getString("name"));
				mRoomEntity.setMac(json.getString("mac"));
				mRoomEntity.setIp(json.getString("Ip"));
				mRoomEntity.setStatus(json.getInt("status"));
				mRoomEntity.setTime(json.getString("time"));
				mRoomEntity.setCode(json.getString("code"));
				mRoomList.add(mRoomEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
}
