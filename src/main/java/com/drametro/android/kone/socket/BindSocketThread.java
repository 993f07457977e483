package com.drametro.android.kone.socket;

import android.os.Handler;

import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.service.UdpBroadcasterHolder;

import java.net.InetAddress;

/**
 * 绑定用的指令线程。With isUdp true the command goes to UDPClient.ADDRESS; with isUdp false the
 * box is not known yet (it is still in its first-start network) and the command is broadcast to
 * the phone's Wi-Fi network. The reply comes back as Message{what = -code, obj = reply text}.
 */
public class BindSocketThread extends UniversalSocketThread {
	private boolean isUdp;
	private UdpBroadcasterHolder mBroadcaster;

	public BindSocketThread(Handler handler, int code, String msg, String extra, boolean isUdp,
			boolean firstMessage) {
		super(handler, code, msg, "", true, firstMessage);
		this.isUdp = isUdp;
		if (!isUdp) {
			mBroadcaster = new UdpBroadcasterHolder(KoneApplication.getAppContext(), UDPClient.BOX_PORT);
		}
	}

	@Override
	InetAddress getTarget() throws Exception {
		if (isUdp) {
			return super.getTarget();
		}
		return mBroadcaster.getBroadcastAddress();
	}
}
