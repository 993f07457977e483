/*
 * Logs the phone into the shared push socket under the bound box's MAC, and passes each message
 * the box pushes back to the app's handler. The socket's listeners are attached only once per
 * process, whichever instance comes first. Logging in happens either here, when the socket is
 * already connected, or in the connect listener, which also runs after each reconnect.
 */
package com.drametro.android.kone.holder;

import android.os.Message;

import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * 推送登记：绑定机顶盒后，以机顶盒 MAC 登录推送通道（KoneApplication 的 socket），
 * 此后机顶盒经推送发来的消息（"push_msg"）交给 KoneApplication 的 PushMessageHandler（what 2100）。
 */
public class GetGeTuiInfoHolder {

	/** 推送消息只需监听一次，socket 为全应用共用 */
	private static boolean isListening = false;

	public GetGeTuiInfoHolder() {
		Socket socket = KoneApplication.instance().getSocket();
		// Locking the class makes the check and the set one step, so two instances built at once
		// cannot both attach the listeners and send every push twice.
		synchronized (GetGeTuiInfoHolder.class) {
			if (!isListening) {
				isListening = true;
				socket.on("push_msg", onPushMsg);
				socket.on(Socket.EVENT_CONNECT, onConnect);
			}
		}
		// An open socket fires no new connect event, so it has to log in here; otherwise
		// connecting is enough, because onConnect sends the login.
		if (socket.connected()) {
			socket.emit("login", AppConfig.BOX_MAC_VALUE);
		} else {
			socket.connect();
		}
	}

	/** 每次连上（含重连）都以当前 MAC 登录 */
	private static Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			KoneApplication.instance().getSocket().emit("login", AppConfig.BOX_MAC_VALUE);
		}
	};

	private static Emitter.Listener onPushMsg = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// A push that carries no payload is dropped without sending a message.
			if (args.length > 0) {
				Message msg = Message.obtain();
				msg.what = HandleWhatConfig.HANDLE_GETUI_GET_DATA;
				msg.obj = String.valueOf(args[0]);
				KoneApplication.sendMessage(msg);
			}
		}
	};
}
