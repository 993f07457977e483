package com.drametro.android.kone.socket;

import android.os.Handler;

/**
 * 已点/已唱列表、录音列表、进度等查询用的指令线程。Same exchange as UniversalSocketThread: the
 * reply (the whole list in one packet) comes back as Message{what = -code, obj = reply text}.
 */
public class YidianSocketThread extends UniversalSocketThread {

	public YidianSocketThread(Handler handler, int code, String msg, boolean threeSecond,
			boolean firstMessage) {
		super(handler, code, msg, threeSecond, firstMessage);
	}
}
