package com.drametro.android.kone.socket;

import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;

/**
 * 通用指令线程：把一条指令发给 UDPClient.ADDRESS 的盒子，并把回复交给 handler。
 * The reply arrives as Message{what = -code, obj = reply text}; when the box does not answer in
 * time obj is "" (the callers treat a reply without "OK" as a failure).
 */
public class UniversalSocketThread extends Thread {
	private Handler mHandler;
	private int mCode;
	private String mMsg;
	private boolean isThreeSecond;
	private boolean isDelay = true;

	/**
	 * @param extra       caller's tag for the request (song id or type); not sent
	 * @param threeSecond wait 3 s for the reply, otherwise 6 s
	 * @param firstMessage true for a message shown on the box's screen; sent the same way
	 */
	public UniversalSocketThread(Handler handler, int code, String msg, String extra,
			boolean threeSecond, boolean firstMessage) {
		this(handler, code, msg, threeSecond, firstMessage);
	}

	public UniversalSocketThread(Handler handler, int code, String msg, boolean threeSecond,
			boolean firstMessage) {
		mHandler = handler;
		mCode = code;
		mMsg = msg;
		isThreeSecond = threeSecond;
	}

	/** 发送完成或者失败后是否延迟 (default true: a short pause before the next command may go out) */
	public void setDelay(boolean delay) {
		isDelay = delay;
	}

	/** Where the command goes. */
	InetAddress getTarget() throws Exception {
		return InetAddress.getByName(UDPClient.ADDRESS);
	}

	@Override
	public void run() {
		String reply = "";
		try {
			reply = UDPClient.exchange(getTarget(), mMsg, isThreeSecond ? 3000 : 6000, isDelay ? 200 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = -mCode;
		msg.obj = reply;
		mHandler.sendMessage(msg);
	}
}
