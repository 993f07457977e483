/*
 * Each thread sends one command to the H3 box, waits for a single reply, and hands it to the
 * handler with the code as given, not negated. The static lock lets only one thread at a time hold
 * the reply port, so a reply reaches the thread that asked.
 */
package com.drametro.android.kone.socket.H3;

import android.os.Handler;
import android.os.Message;

import com.drametro.android.kone.common.value.H3Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * H3盒子的指令线程：指令以GB18030文本发往 H3Config.H3_BOX_IP 的8091端口（H3发现用的端口），
 * 回复在手机的8900端口收取。The reply comes back as Message{what = code, obj = reply text}
 * ("" when the box does not answer within 3 s).
 */
public class H3SocketThread extends Thread {
	private static final int H3_BOX_PORT = 8091;
	private static final int H3_REPLY_PORT = 8900;
	private static final Object LOCK = new Object();

	private Handler mHandler;
	private int mCode;
	private String mMsg;

	public H3SocketThread(Handler handler, int code, String msg) {
		mHandler = handler;
		mCode = code;
		mMsg = msg;
	}

	@Override
	public void run() {
		String reply = "";
		synchronized (LOCK) {
			DatagramSocket socket = null;
			try {
				// Created unbound so address reuse can be switched on before binding to 8900.
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(H3_REPLY_PORT));
				// receive throws after 3000 ms without a packet; the catch below then leaves reply
				// as "".
				socket.setSoTimeout(3000);
				byte[] data = mMsg.getBytes("gb18030");
				socket.send(new DatagramPacket(data, data.length,
						InetAddress.getByName(H3Config.H3_BOX_IP), H3_BOX_PORT));
				// A reply longer than 4096 bytes is cut to the buffer size.
				byte[] buffer = new byte[4096];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				reply = new String(packet.getData(), 0, packet.getLength(), "gb18030");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = mCode;
		msg.obj = reply;
		// Sent after the lock is released, so the next thread can use the port while the handler
		// runs.
		mHandler.sendMessage(msg);
	}
}
