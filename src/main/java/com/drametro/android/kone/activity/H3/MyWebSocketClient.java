/*
 * Relays events from the WebSocket connection to the H3 box into the given Handler, so they are
 * processed on the handler's thread instead of the socket library's thread. Open and incoming text
 * become messages; close and error are only logged, so the handler gets no notice of them.
 */
package com.drametro.android.kone.activity.H3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * H3机顶盒的WebSocket客户端（遥控按键）。Connected: the handler gets 31111; every text the box
 * sends: 2001 with the text as obj.
 */
public class MyWebSocketClient extends WebSocketClient {
	private static final String TAG = "MyWebSocketClient";
	private Handler mHandler;

	public MyWebSocketClient(Context context, Handler handler, URI serverUri) {
		super(serverUri);
		mHandler = handler;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		// Message.obtain reuses a pooled Message instead of allocating one per event.
		Message msg = Message.obtain();
		msg.what = 31111;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onMessage(String message) {
		Message msg = Message.obtain();
		msg.what = 2001;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.e(TAG, "closed: " + code + " " + reason);
	}

	@Override
	public void onError(Exception ex) {
		Log.e(TAG, "error: " + ex);
	}
}
