package com.drametro.android.kone.socket;

import android.os.Handler;

/**
 * 只发送不等待回复的指令线程：调用者自己在7002端口监听盒子的回复。
 * The command goes out delay ms after start(), so the caller's listener (started right after
 * this thread) is bound to 7002 before the box answers.
 */
public class SendMSGSocketThread extends Thread {
	private String mMsg;
	private int mDelay;

	public SendMSGSocketThread(Handler handler, String msg, int delay) {
		mMsg = msg;
		mDelay = delay;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(mDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		UDPClient.sendOnly(UDPClient.ADDRESS, mMsg);
	}
}
