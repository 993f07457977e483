package com.drametro.android.kone.stub.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Stand-in for the socket.io push channel at kone.example:2130 (the server side the app's
 * socket.io-client 1.0.0 talks to): engine.io protocol 3 over HTTP long-polling only (the
 * handshake offers no upgrade). A client "login"s with a box MAC; {@link #emit} sends an event to
 * every client logged in with that MAC, or keeps it for the first that logs in with it.
 */
final class PushChannel {

	/** One engine.io session: packets waiting for the client's next poll, and its MAC. */
	private static final class Session {
		final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
		volatile String mac;
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** Packets for a MAC no client is logged in with yet: kept, as a push service does, for its next login. */
	private final Map<String, java.util.List<String>> waiting = new ConcurrentHashMap<>();
	private final WebStub stub;
	private HttpServer server;

	PushChannel(WebStub stub) {
		this.stub = stub;
	}

	void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/socket.io/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(WebStub.DAEMON));
		server.start();
	}

	void stop() {
		if (server != null) {
			server.stop(0);
		}
		sessions.clear();
	}

	/** Sends event(data) to the clients logged in with mac, or to the first that logs in with it. */
	synchronized void emit(String mac, String event, String data) throws Exception {
		String packet = "42" + new JSONArray().put(event).put(data);
		boolean sent = false;
		for (Session s : sessions.values()) {
			if (mac != null && mac.equals(s.mac)) {
				s.out.add(packet);
				sent = true;
			}
		}
		if (!sent && mac != null) {
			waiting.computeIfAbsent(mac, k -> new java.util.ArrayList<>()).add(packet);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStub.query(ex.getRequestURI().getRawQuery());
		String sid = q.get("sid");
		try {
			if (sid == null) {
				sid = UUID.randomUUID().toString();
				Session s = new Session();
				sessions.put(sid, s);
				String open = "0{\"sid\":\"" + sid
						+ "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}";
				reply(ex, 200, open.length() + ":" + open + "2:40");
				return;
			}
			Session s = sessions.get(sid);
			if (s == null) {
				reply(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
				return;
			}
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String packet : decode(body)) {
					onPacket(sid, s, packet);
				}
				reply(ex, 200, "ok");
			} else {
				String first = s.out.poll(20, TimeUnit.SECONDS);
				StringBuilder payload = new StringBuilder();
				for (String p = first == null ? "6" : first; p != null; p = s.out.poll()) {
					payload.append(p.length()).append(':').append(p);
				}
				reply(ex, 200, payload.toString());
			}
		} catch (Exception e) {
			reply(ex, 500, "");
		}
	}

	private void onPacket(String sid, Session s, String packet) throws Exception {
		if (packet.startsWith("2")) { // ping
			s.out.add("3" + packet.substring(1));
		} else if (packet.startsWith("1")) { // close
			sessions.remove(sid);
		} else if (packet.startsWith("42")) { // socket.io EVENT
			JSONArray args = new JSONArray(packet.substring(2));
			if ("login".equals(args.optString(0))) {
				synchronized (this) {
					s.mac = args.optString(1);
					s.out.addAll(waiting.getOrDefault(s.mac, java.util.Collections.emptyList()));
					waiting.remove(s.mac);
				}
			}
		}
	}

	/** engine.io 3 text payload: length:packet repeated, length in chars. */
	private static java.util.List<String> decode(String body) {
		java.util.List<String> packets = new java.util.ArrayList<>();
		int i = 0;
		while (i < body.length()) {
			int colon = body.indexOf(':', i);
			int len = Integer.parseInt(body.substring(i, colon));
			packets.add(body.substring(colon + 1, colon + 1 + len));
			i = colon + 1 + len;
		}
		return packets;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
