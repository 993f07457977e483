package com.drametro.android.kone.Listener;

/**
 * 4G推送指令发送结果回调
 */
public interface OnPushListener {

	/** 推送已发送成功 */
	void SendOk();
}
