/*
 * Sends one GB18030 text datagram to the broadcast address of the phone's current Wi-Fi network,
 * at the port given to the constructor, opening and closing a socket per message.
 */
package com.drametro.android.kone.service;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 局域网广播：把一条GB18030文本广播到手机所在Wi-Fi网络的指定端口（盒子发现用）。
 * The broadcast address is worked out from the Wi-Fi DHCP info: (ip & netmask) | ~netmask.
 */
public class UdpBroadcasterHolder {
	private Context mContext;
	private int mPort;

	public UdpBroadcasterHolder(Context context, int port) {
		mContext = context;
		mPort = port;
	}

	/** 当前Wi-Fi网络的广播地址；没有连上Wi-Fi（没有地址）时抛出IOException */
	public InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		if (dhcp == null || dhcp.ipAddress == 0) {
			throw new IOException("no Wi-Fi network");
		}
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// DhcpInfo keeps the first octet in the lowest byte, so shifting by 0, 8, 16 and 24 yields
		// the octets in address order.
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

	public void sendMsgUdpbroadcast(String msg) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			// Without this flag, sending to a broadcast address fails.
			socket.setBroadcast(true);
			byte[] data = msg.getBytes("gb18030");
			socket.send(new DatagramPacket(data, data.length, getBroadcastAddress(), mPort));
		} finally {
			socket.close();
		}
	}
}
