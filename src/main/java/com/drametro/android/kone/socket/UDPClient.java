package com.drametro.android.kone.socket;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * 盒子的UDP指令通道：指令以GB18030文本发往盒子的7001端口，盒子的回复发到手机的7002端口。
 * ADDRESS is the box that commands go to; binding, the QR code, auto scan and the IP setting
 * screen set it (OTHERADDRESS is kept beside it by the same screens).
 */
public class UDPClient {
	public static String ADDRESS = "";
	public static String OTHERADDRESS = "";

	/** 盒子接收指令的端口 */
	public static final int BOX_PORT = 7001;
	/** 手机接收回复的端口 */
	public static final int REPLY_PORT = 7002;

	/** Every exchange binds 7002, so only one runs at a time; otherwise a reply could reach the wrong waiter. */
	private static final Object LOCK = new Object();

	/**
	 * Sends msg to address:7001 from port 7002 and waits up to timeout ms for the first packet on
	 * 7002. Returns the reply text, or "" when nothing came back or the send failed.
	 */
	static String exchange(InetAddress address, String msg, int timeout, int pauseAfter) {
		synchronized (LOCK) {
			DatagramSocket socket = null;
			String reply = "";
			try {
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(REPLY_PORT));
				socket.setSoTimeout(timeout);
				socket.setBroadcast(true);
				byte[] data = msg.getBytes("gb18030");
				socket.send(new DatagramPacket(data, data.length, address, BOX_PORT));
				byte[] buffer = new byte[64 * 1024];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				reply = new String(packet.getData(), 0, packet.getLength(), "gb18030");
			} catch (Exception e) {
				Log.e("UDPClient", "no reply from " + address + ": " + e);
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
			if (pauseAfter > 0) {
				try {
					Thread.sleep(pauseAfter);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return reply;
		}
	}

	/** Sends msg to address:7001 without waiting for a reply. */
	static void sendOnly(String address, String msg) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] data = msg.getBytes("gb18030");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), BOX_PORT));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
