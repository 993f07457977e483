package com.drametro.android.kone.stub.web;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "proxy" the JVM settings name (socksProxyHost/Port, with *.example and loopback left out
 * through socksNonProxyHosts/http.nonProxyHosts): a SOCKS 4/5 relay that takes every requested
 * destination (the code's literal 203.0.113.10 link, a network-mode box's 203.0.113.1) to the same
 * port on 127.0.0.1, so nothing leaves the machine. A server it carries a connection to can ask for
 * the address the client asked for (askedFor), e.g. to answer an FTP PASV with it.
 */
public final class SocksRelay implements Runnable {

	/** The address each carried connection asked for, by "relay's port>target's port". */
	private static final Map<String, InetAddress> ASKED = new ConcurrentHashMap<>();

	private ServerSocket server;

	/** For a connection a server accepted: the address its client asked the relay for; null if not relayed. */
	public static InetAddress askedFor(Socket accepted) {
		return ASKED.get(accepted.getPort() + ">" + accepted.getLocalPort());
	}

	void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = WebStub.DAEMON.newThread(this);
		t.start();
	}

	void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException ignored) {
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				WebStub.DAEMON.newThread(() -> serve(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			int port;
			InetAddress asked = null;
			int version = in.readUnsignedByte();
			if (version == 5) {
				in.skipBytes(in.readUnsignedByte()); // methods
				out.write(new byte[] {5, 0});
				in.readUnsignedByte(); // version
				in.readUnsignedByte(); // CONNECT
				in.readUnsignedByte(); // reserved
				int type = in.readUnsignedByte();
				byte[] address = new byte[type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()];
				in.readFully(address);
				asked = type == 3 ? null : InetAddress.getByAddress(address);
				port = in.readUnsignedShort();
				out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
			} else {
				in.readUnsignedByte(); // CONNECT
				port = in.readUnsignedShort();
				byte[] ip = new byte[4];
				in.readFully(ip);
				while (in.readUnsignedByte() != 0) { // user id
				}
				if (ip[0] == 0 && ip[1] == 0 && ip[2] == 0) { // 4a: host name follows
					while (in.readUnsignedByte() != 0) {
					}
				} else {
					asked = InetAddress.getByAddress(ip);
				}
				out.write(new byte[] {0, 90, 0, 0, 0, 0, 0, 0});
			}
			String key = null;
			try (Socket target = new Socket()) {
				target.connect(new InetSocketAddress("127.0.0.1", port), 5000);
				if (asked != null) {
					key = target.getLocalPort() + ">" + port;
					ASKED.put(key, asked);
				}
				Thread back = WebStub.DAEMON.newThread(() -> pipe(target, c));
				back.start();
				pipe(c, target);
				back.join(5000);
			} finally {
				if (key != null) {
					ASKED.remove(key);
				}
			}
		} catch (IOException | InterruptedException ignored) {
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException ignored) {
		}
	}
}
