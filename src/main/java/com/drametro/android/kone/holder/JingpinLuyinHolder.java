/*
 * Sends a request to upload one song recording and waits for the box's UDP answer. The constructor
 * immediately builds a JSON request from the song and user key, prefixes it with "UPLOAD_REC#" and
 * AppConfig.MD5, and starts a SendMSGSocketThread with it. It also starts a MyRunnable thread that
 * listens on UDPClient.REPLY_PORT. When that thread sees a reply containing "UPLOAD_REC#", it
 * clears iswaitfor and posts message 200008 to OrderHandler. OrderHandler broadcasts the end of
 * recording and shows a success or failure dialog on the main looper.
 */
package com.drametro.android.kone.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.SendMSGSocketThread;
import com.drametro.android.kone.socket.UDPClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class JingpinLuyinHolder {
	private Context mContext;
	private SongEntity mSongEntity;
	private String mUser_id;
	private String TAG = "LuyinHolder";
	private SendMSGSocketThread sendThread;
	/**
	 * Receive buffer of 4 KB, shared by every receive call; a longer datagram is truncated to this
	 * size.
	 */
	private byte[] buffer = new byte[4 * 1024];
	/**
	 * Keeps the listener loop in MyRunnable running; it is cleared only when an UPLOAD_REC# reply
	 * arrives.
	 */
	private boolean iswaitfor = true;

	public JingpinLuyinHolder(Context context, SongEntity songEntity,
			String user_id) {
		mContext = context;
		mSongEntity = songEntity;
		mUser_id = user_id;
		// The upload starts during construction, so creating the holder is enough to send the
		// request and begin listening.
		UpLuyinSong(mSongEntity, mUser_id);
	}
	/**
	 * 上传到云唱页面
	 * @param songEntity
	 * @param user_id
	 */
	public void UpLuyinSong(SongEntity songEntity, String user_id) {
		// Request body fields: key is the user id; song_id, name and singer come from the song
		// entity.
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("key", user_id);// key
			jsonReq.put("song_id", songEntity.getSONGID());// song_id
			jsonReq.put("name", songEntity.getSONG());// name
			jsonReq.put("singer", songEntity.getSINGER());// singer
		} catch (JSONException exc1) {
			exc1.printStackTrace();
		}
		String content = "";
		if (jsonReq != null) {
			// For example, key "u1" and song id "42" give
			// "UPLOAD_REC#{"key":"u1","song_id":"42",...}".
			content = "UPLOAD_REC#" + jsonReq.toString();
		} else {
			content = "UPLOAD_REC#";
		}
		String ins1 = AppConfig.MD5;
		// The MD5 constant from AppConfig is placed in front of the command text, and OrderHandler
		// is handed to the send thread.
		sendThread = new SendMSGSocketThread(OrderHandler, ins1 + content, 1000);
		sendThread.start();
		// The listener runs alongside the send thread, so the reply is caught on the port bound
		// below.
		Thread thread = new Thread(new MyRunnable());
		thread.start();
	}
	/** 接收消息 */
	Handler OrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 200008 is the value MyRunnable uses when it forwards an upload reply.
			case 200008:
				String udp_content = (String) msg.obj;
				if (udp_content.contains("UPLOAD_REC#")) {
					// The end-of-recording broadcast goes out for every upload reply, before the
					// result is checked.
					Intent intent = new Intent("broadcast.getui_end_luyin");
					mContext.sendBroadcast(intent);
					// Takes the text after the first '#'; "UPLOAD_REC#true" gives "true". Any
					// value other than "true" or "false" shows no dialog.
					String isLuSuccess = udp_content.substring(udp_content
							.indexOf("#") + 1);
					if ("false".equals(isLuSuccess)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(R.string.text_upload_rec_error_title);
						builder.setMessage(R.string.text_upload_rec_error_info);
						builder.setPositiveButton(R.string.text_cloud_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else if ("true".equals(isLuSuccess)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(R.string.text_upload_rec_title);
						builder.setMessage(R.string.text_upload_rec_info);
						builder.setPositiveButton(R.string.text_cloud_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Each pass opens a fresh socket, binds it to the reply port and closes it in finally.
			// An exception is logged and the loop tries again.
			while (iswaitfor) {
				DatagramSocket datagramSocket = null;
				try {
					// 接收UDP消息，更新视图
					// Created unbound, so that setReuseAddress can take effect before bind.
					datagramSocket = new DatagramSocket(null);
					datagramSocket.setReuseAddress(true);
					datagramSocket
							.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
					DatagramPacket datagramPacket = new DatagramPacket(buffer,
							buffer.length);
					// Blocks until a datagram arrives on the reply port.
					datagramSocket.receive(datagramPacket);
					Log.e("", "监听过程中");
					if (datagramPacket.getLength() > 0) {
						// Decodes only the received bytes as GB18030 text, so stale bytes left in
						// the shared buffer are ignored.
						String response_command = new String(
								datagramPacket.getData(), 0,
								datagramPacket.getLength(), "gb18030");
						Log.e(TAG, "收到数据了" + response_command);
						if (response_command.contains("UPLOAD_REC#")) {
							// Stops the loop after this pass so that only the first upload reply
							// is handled; replies without the marker keep the loop waiting.
							iswaitfor = false;
							if (datagramSocket != null)
								datagramSocket.close();
							Message msg = new Message();
							msg.what = 200008;
							msg.obj = response_command;
							OrderHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "：" + e.toString());
				} finally {
					if (datagramSocket != null)
						datagramSocket.close();
				}
			}
		}
	}

}
