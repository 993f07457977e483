package com.drametro.android.kone.stub.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the web services the app calls: the account, favourite, works, recording, cloud,
 * push, content, feedback and update services on the *.example hosts, the movie data (in place of
 * Douban and its Qiniu copy), the KTV deals (in place of DianPing), the photo uploads (in place of
 * Qiniu), the Changba link at 203.0.113.10, and the socket.io push channel on kone.example:2130.
 * One in-process server on 127.0.0.1 (http 80, https 443, push 2130, relay 1080); the JVM settings
 * (jdk.net.hosts.file, javax.net.ssl.trustStore, socksProxyHost) point the app's hosts here. It
 * keeps what it is sent (users, favourites, songs, works, recordings, files, push commands) and
 * answers from it, in the JSON each caller reads. Checks stay in force: activation and payments
 * answer "not done".
 */
public final class WebStub {

	static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r, "web-stub");
		t.setDaemon(true);
		return t;
	};

	private static WebStub instance;

	private HttpServer http;
	private HttpsServer https;
	private PushChannel push;
	private SocksRelay relay;

	// ---- what the server has been sent ----
	private final List<Map<String, String>> users = new CopyOnWriteArrayList<>();
	private final Map<String, String> smsKeys = new HashMap<>(); // key -> mobile
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> code
	private final List<String[]> favourites = new CopyOnWriteArrayList<>(); // user id, song id
	private final List<String[]> oftenSung = new CopyOnWriteArrayList<>(); // user id, song id
	public final List<JSONObject> works = new CopyOnWriteArrayList<>();
	public final List<JSONObject> recordings = new CopyOnWriteArrayList<>();
	public final List<JSONObject> files = new CopyOnWriteArrayList<>(); // cloud photos (+ "uid")
	public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
	private JSONObject newVersion; // the version update.example offers; null: the one in use is the newest
	/** Every push command received, in order: {mac, type, info, ...}. */
	public final List<JSONObject> pushed = new CopyOnWriteArrayList<>();
	private final Map<String, List<String>> ordered = new HashMap<>(); // mac -> ordered song ids
	private final Map<String, byte[]> uploads = new HashMap<>(); // path -> bytes
	private final java.util.Set<String> likes = new java.util.HashSet<>(); // recording id + "/" + member id
	private final Map<String, String> pictureCodes = new HashMap<>(); // phone -> the code its picture shows
	private int nextId = 1000;

	/** Movie data by Douban id (in place of Douban); an id missing here is not found. */
	public final Map<String, JSONObject> movies = new HashMap<>();
	/** Douban ids whose JSON copy the cloud store (Qiniu) holds too. */
	public final List<String> movieCopies = new CopyOnWriteArrayList<>();
	/** Movie topics (content type 19): title, image, content = film ids each followed by "<br />". */
	public final List<JSONObject> movieTopics = new CopyOnWriteArrayList<>();
	/** Who follows whom (K-friends): user_id follows rel_user_id; nickname and avatar are rel_user_id's for a follow row, user_id's for a fan row. */
	public final List<JSONObject> follows = new CopyOnWriteArrayList<>();
	/** KTV venue deals (in place of DianPing) by "city": title, description, s_image_url, deal_h5_url, purchase_deadline. */
	public final List<JSONObject> deals = new CopyOnWriteArrayList<>();
	/** Topics of the hub's carousel (MusicActivity): id, title, image, content = song ids each followed by "<br />". */
	public final List<JSONObject> carousel = new CopyOnWriteArrayList<>();
	/** Black lists: user_id has id (the entry), nickname, avatar on its list. */
	public final List<JSONObject> blacks = new CopyOnWriteArrayList<>();
	/** Boxes bound to accounts (cloud download): id, mac, username (the box's dog id), expire_time, user_id. */
	public final List<JSONObject> devices = new CopyOnWriteArrayList<>();
	/** Content lists by type: 4 playlists (summary, image, content = song ids each followed by "<br />"), 5 rankings (thumb, image, content), 6 news (subtitle, thumb, update_time), 19 movie topics. */
	public final Map<String, List<JSONObject>> contents = new HashMap<>();

	private WebStub() {
		// the bundled catalogue's films: data for five of them, a cloud copy for three, none for DB1006
		String[][] films = {
				{"DB1001", "夏日之城", "2014", "剧情/爱情", "大陆", "7.9", "林海", "周岚/陈默", "海边小城里，两个年轻人在一个夏天相识。"},
				{"DB1002", "海港风云", "2013", "动作/犯罪", "香港", "7.2", "罗家明", "梁振/何晴", "一名卧底警察在港口追查走私案。"},
				{"DB1003", "Star Road", "2015", "科幻", "美国", "8.1", "A. Reed", "J. Cole/M. Hart", "A crew flies a last road between the stars."},
				{"DB1004", "樱花车站", "2012", "爱情", "日本", "7.5", "山田修", "佐藤遥", "小站的站长每年春天等一个人。"},
				{"DB1005", "北方来信", "2008", "剧情", "大陆", "6.8", "赵原", "王川", "一封迟到三十年的信改变了一家人。"}};
		try {
			for (String[] f : films) {
				JSONArray casts = new JSONArray();
				for (String c : f[7].split("/")) {
					casts.put(new JSONObject().put("name", c));
				}
				movies.put(f[0], new JSONObject().put("id", f[0]).put("title", f[1]).put("year", f[2])
						.put("genres", new JSONArray(f[3].split("/"))).put("countries", new JSONArray().put(f[4]))
						.put("images", new JSONObject().put("large", "http://movie-images.example/" + f[0] + ".jpg"))
						.put("rating", new JSONObject().put("average", Double.parseDouble(f[5])))
						.put("directors", new JSONArray().put(new JSONObject().put("name", f[6])))
						.put("casts", casts).put("summary", f[8]));
			}
			movieCopies.addAll(java.util.Arrays.asList("DB1001", "DB1002", "DB1003"));
			movieTopics.add(new JSONObject().put("id", "1").put("type", "19").put("title", "夏日片单")
					.put("image", "/movie/topic1.jpg").put("content", "F0003<br />F0001<br />F0004<br />"));
			movieTopics.add(new JSONObject().put("id", "2").put("type", "19").put("title", "港片回顾")
					.put("image", "/movie/topic2.jpg").put("content", "F0002<br />"));
			String[][] venues = {{"成都市", "星光KTV", "春熙路88号", "2030-12-31"}, {"成都市", "麦霸量贩KTV", "天府大道1号", "2030-06-30"},
					{"北京市", "长安KTV", "长安街10号", "2030-12-31"}};
			for (int i = 0; i < venues.length; i++) {
				deals.add(new JSONObject().put("city", venues[i][0]).put("title", venues[i][1]).put("description", venues[i][2])
						.put("s_image_url", "http://images.example/ktv" + i + ".jpg")
						.put("deal_h5_url", "http://dianping-api.example/deal?id=" + i).put("purchase_deadline", venues[i][3]));
			}
			carousel.add(new JSONObject().put("id", "1").put("title", "春日歌单")
					.put("image", "/topic/carousel1.jpg").put("content", "10002<br />10001<br />"));
			carousel.add(new JSONObject().put("id", "2").put("title", "林晓峰精选")
					.put("image", "/topic/carousel2.jpg").put("content", "10001<br />10003<br />"));
			String[][] rows = { // type, id, title, summary or subtitle, picture, song ids or update time
					{"4", "41", "经典老歌", "怀旧金曲", "/topic/41.jpg", "10026<br />10001<br />10003<br />"},
					{"4", "42", "粤语精选", "港风粤韵", "/topic/42.jpg", "10006<br />10021<br />10024<br />"},
					{"5", "51", "华语金曲榜", "", "/rank/51.jpg", "10022<br />10002<br />10005<br />"},
					{"5", "52", "英文热歌榜", "", "/rank/52.jpg", "10011<br />10013<br />"},
					{"6", "61", "新歌上架", "本周新增十首歌", "/news/61.jpg", "1765000000"},
					{"6", "62", "周末K歌节", "包厢八折", "/news/62.jpg", "1764900000"}};
			for (String[] c : rows) {
				JSONObject o = new JSONObject().put("id", c[1]).put("type", c[0]).put("title", c[2]);
				contents.computeIfAbsent(c[0], k -> new CopyOnWriteArrayList<>()).add(c[0].equals("6")
						? o.put("subtitle", c[3]).put("thumb", c[4]).put("update_time", c[5])
						: o.put("summary", c[3]).put("image", c[4]).put("thumb", c[4]).put("content", c[5]));
			}
			contents.put("19", movieTopics);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the server (once); tests and the start command call this. */
	public static synchronized WebStub start() throws IOException {
		if (instance == null) {
			WebStub s = new WebStub();
			s.open();
			instance = s;
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			if (instance.https != null) {
				instance.https.stop(0);
			}
			instance.push.stop();
			instance.relay.stop();
			instance = null;
		}
	}

	private void open() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(DAEMON));
		http.start();
		String keystore = System.getProperty("kone.stub.keystore");
		if (keystore != null) {
			try (InputStream in = new FileInputStream(keystore)) {
				char[] pw = System.getProperty("kone.stub.keystore.password", "changeit").toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(in, pw);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(ks, pw);
				SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
				ssl.init(kmf.getKeyManagers(), null, null);
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", this::handle);
				https.setExecutor(Executors.newCachedThreadPool(DAEMON));
				https.start();
			} catch (Exception e) {
				throw new IOException("https stand-in: " + e, e);
			}
		}
		push = new PushChannel(this);
		push.start(2130);
		relay = new SocksRelay();
		relay.start(1080);
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> parts = new HashMap<>();
			readBody(ex, p, parts);
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String route = path.endsWith("web.php") ? p.get("r") : path.substring(1);
			Object answer;
			synchronized (this) {
				answer = route(host, route == null ? "" : route, p, parts);
			}
			if (answer instanceof byte[]) {
				send(ex, 200, image(path), (byte[]) answer);
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				ex.getResponseHeaders().set("X-Reqid", "stub" + System.nanoTime());
				send(ex, 200, "application/json; charset=UTF-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String host, String r, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
		switch (r) {
		// ---- accounts (web.php expand/*) ----
		case "expand/Member_session": {
			String mobile = p.get("mobile");
			// registering needs a new number; the password change (kone.api host) a known one
			if (!host.startsWith("kone.api") && user("mobile", mobile) != null) {
				return fail("notice", "用户已注册");
			}
			String key = "k" + (nextId++);
			smsKeys.put(key, mobile);
			return ok(new JSONObject().put("notice", key));
		}
		case "expand/sendsms":
		case "expand/forget": {
			String mobile = r.equals("expand/forget") ? p.get("mobile") : smsKeys.get(p.get("key"));
			if (mobile == null || (r.equals("expand/forget") && user("mobile", mobile) == null)) {
				return new JSONObject().put("result", false).put("data", "手机号未注册");
			}
			String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
			smsCodes.put(mobile, code);
			return ok(new JSONObject().put("code", code));
		}
		case "expand/registered": {
			String mobile = p.get("mobile");
			if (user("mobile", mobile) != null) {
				return fail("notice", "用户已注册");
			}
			if (!smsCodes.containsKey(mobile)) {
				return fail("notice", "请先获取验证码");
			}
			Map<String, String> u = newUser();
			u.put("mobile", mobile);
			u.put("password", p.get("password"));
			return ok(new JSONObject().put("user_id", u.get("id")));
		}
		case "expand/login": {
			Map<String, String> u = user("mobile", p.get("mobile"));
			if (u == null) {
				return fail("notice", "手机号未注册");
			}
			if (!u.get("password").equals(p.get("password"))) {
				return fail("notice", "密码不正确");
			}
			return userAnswer(u);
		}
		case "expand/login_self": {
			Map<String, String> u = user("access_token", p.get("token"));
			return u == null ? fail("notice", "token") : userAnswer(u);
		}
		case "api/get_code": { // legacy account api (util.ServerUtil): a code by mail or SMS
			String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
			smsCodes.put(p.get("name"), code);
			return ok(new JSONObject().put("code", code).put("timeout", 600)
					.put("add_time", System.currentTimeMillis() / 1000));
		}
		case "api/update": // legacy: binds an e-mail address ({key, name, type}); the key is the access token
		case "api/get_profile": {
			Map<String, String> u = user("access_token", p.get("key"));
			if (u == null) {
				return fail("error_code", 1008);
			}
			if (r.equals("api/update")) {
				u.put(p.get("type"), p.get("name"));
				return ok(new JSONObject());
			}
			return ok(new JSONObject().put("id", u.get("id")).put("name", u.get("mobile")).put("type", "1")
					.put("mobile", u.get("mobile")).put("email", u.getOrDefault("email", "")).put("status", "1")
					.put("profile", new JSONObject().put("avatar", u.get("avatar")).put("nickname", u.get("name"))
							.put("address", u.get("address")).put("sign", "").put("sex", u.get("sex"))));
		}
		case "expand/Tripartite": {
			Map<String, String> u = "".equals(p.get("wechat")) ? null : user("wechat", p.get("wechat"));
			if (u == null) {
				u = newUser();
				u.put("wechat", p.getOrDefault("wechat", ""));
			}
			for (String k : new String[] {"name", "avatar", "sex", "address"}) {
				if (p.containsKey(k)) {
					u.put(k, p.get(k));
				}
			}
			return userAnswer(u);
		}
		case "expand/updata": {
			Map<String, String> u = user("id", p.get("id"));
			if (u == null) {
				return fail("notice", "no user");
			}
			for (String k : new String[] {"name", "address", "sex"}) {
				if (p.containsKey(k)) {
					u.put(k, p.get(k));
				}
			}
			if (parts.containsKey("avatar")) {
				u.put("avatar", store("avatar/" + u.get("id") + ".png", parts.get("avatar")));
			}
			return userAnswer(u);
		}
		case "expand/PWD":
		case "expand/uppwd": {
			Map<String, String> u = r.equals("expand/PWD") ? user("mobile", p.get("mobile")) : user("id", p.get("id"));
			if (u == null) {
				return fail("notice", "no user");
			}
			u.put("password", p.get("password"));
			return ok(new JSONObject());
		}
		case "expand/changba": {
			Map<String, String> u = user("id", p.get("user_id"));
			if (u == null) {
				return fail("notice", "no user");
			}
			u.put("cb_openid", p.get("openid"));
			u.put("cb_token", p.get("token"));
			u.put("cb_status", "2");
			return userAnswer(u);
		}
		case "expand/release": {
			Map<String, String> u = user("id", p.get("user_id"));
			if (u != null) {
				u.put("cb_status", "1");
			}
			return u == null ? fail("notice", "no user") : userAnswer(u);
		}
		case "expand/minik_bind":
		case "expand/bind_phone": {
			Map<String, String> u = user("id", p.get("user_id"));
			if (u == null) {
				return fail("notice", "no user");
			}
			if (r.equals("expand/minik_bind")) {
				devices.add(new JSONObject().put("id", String.valueOf(nextId++)).put("mac", p.get("mac"))
						.put("username", p.get("mac")).put("expire_time", "0").put("user_id", u.get("id")));
			} else if ("1".equals(p.get("type"))) { // 1: a phone number, checked by the code sent to it
				u.put("mobile", p.get("value"));
			}
			return ok(new JSONObject());
		}
		case "expand/device": { // the boxes bound to the token's account
			Map<String, String> u = user("access_token", p.get("token"));
			return u == null ? fail("notice", "token") : ok(new JSONObject().put("data", select(devices, "user_id", u.get("id"))));
		}
		case "expand/Single_del": { // unbinds one of the token's boxes
			Map<String, String> u = user("access_token", p.get("token"));
			return u != null && devices.removeIf(d -> d.optString("id").equals(p.get("id")) && d.optString("user_id").equals(u.get("id")))
					? ok(new JSONObject()) : fail("notice", "no device");
		}
		case "audio/yanzhen": { // a new picture code for the phone, drawn as a picture
			String code = String.valueOf(1000 + (nextId++ * 7919) % 9000);
			pictureCodes.put(p.get("phone"), code);
			return picture(code);
		}
		case "audio/Sendsms": { // the SMS code for a phone, once the picture code typed is the one shown; the app checks it
			if (p.get("code") == null || !p.get("code").equalsIgnoreCase(pictureCodes.get(p.get("phone")))) {
				return fail("error", "图片验证码错误");
			}
			String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
			smsCodes.put(p.get("phone"), code);
			return ok(new JSONObject().put("code", code));
		}
		// ---- favourites and often-sung songs ----
		case "expand/collect_create":
			favourites.add(new String[] {p.get("member_id"), p.get("song_id")});
			return ok(new JSONObject());
		case "expand/collect":
		case "expand/collect_delete": {
			Map<String, String> u = user("access_token", p.get("token"));
			if (u == null) {
				return fail("notice", "token");
			}
			JSONArray list = new JSONArray();
			for (String[] f : favourites) {
				if (f[0].equals(u.get("id"))) {
					if (r.endsWith("delete") && f[1].equals(p.get("song_id"))) {
						favourites.remove(f);
					} else {
						list.put(new JSONObject().put("song_id", f[1]));
					}
				}
			}
			return ok(new JSONObject().put("data", list));
		}
		case "expand/Oftenadd":
			oftenSung.add(new String[] {p.getOrDefault("member_id", p.get("user_id")), p.get("songid")});
			return ok(new JSONObject());
		case "expand/Oftenlist":
		case "expand/Oftendel": {
			JSONArray list = new JSONArray();
			for (String[] f : oftenSung) {
				if (f[0] != null && f[0].equals(p.getOrDefault("member_id", p.get("user_id")))) {
					if (r.endsWith("del") && f[1].equals(p.get("songid"))) {
						oftenSung.remove(f);
					} else {
						list.put(new JSONObject().put("songid", f[1]));
					}
				}
			}
			return ok(new JSONObject().put("notice", list));
		}
		// ---- works (published recordings) ----
		case "expand/Making": {
			String id = String.valueOf(nextId++);
			JSONObject w = new JSONObject().put("id", id).put("member_id", p.get("member_id"))
					.put("title", p.get("record_name")).put("record_name", p.get("record_name"))
					.put("description", p.get("description"))
					.put("attach", p.get("record_url"))
					.put("img", store("works/" + id + ".png", parts.get("img2")));
			works.add(w);
			return ok(new JSONObject().put("url", "http://kone.example/web.php?r=expand/Inside&id=" + id));
		}
		case "expand/Makinglist":
			return ok(new JSONObject().put("notice", select(works, "member_id", p.get("member_id"))));
		case "expand/Makingdel":
			works.removeIf(w -> w.optString("id").equals(p.get("id")));
			return ok(new JSONObject());
		case "expand/Inside": {
			JSONObject w = find(works, "id", p.get("id"));
			return "<html><body><h1>" + (w == null ? "" : w.optString("title")) + "</h1></body></html>";
		}
		// ---- recordings ----
		case "api/upload_audio": {
			String id = String.valueOf(nextId++);
			Map<String, String> u = user("access_token", p.get("key"));
			JSONObject rec = new JSONObject().put("id", id).put("title", p.get("title"))
					.put("record_description", p.get("description")).put("area_id", p.get("area_id"))
					.put("dianzan", "0").put("score", "0").put("key", p.get("key"))
					.put("user_id", u == null ? "" : u.get("id")).put("nickname", u == null ? "" : u.get("name"))
					.put("avatar", "").put("add_time", String.valueOf(System.currentTimeMillis() / 1000))
					.put("attach", store("/records/" + id + ".mp3", parts.get("attach")));
			recordings.add(rec);
			return ok(new JSONObject().put("id", id).put("attach", rec.getString("attach")));
		}
		case "api/get_audio_list":
			return ok(select(recordings, "key", p.get("key")));
		case "api/get_audio_list2": { // everyone's, or a leaderboard: by score or likes, in one area
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject x : recordings) {
				if (p.get("area_id") == null || p.get("area_id").equals(x.optString("area_id"))) {
					list.add(x);
				}
			}
			if (p.get("type") != null) {
				list.sort((a, b) -> Integer.compare(b.optInt(p.get("type")), a.optInt(p.get("type"))));
			}
			return ok(page(new JSONArray(list), p, 1, 20));
		}
		case "expand/Recordadd": { // a box uploads a member's recording: its id and the path it is served under
			if (!p.getOrDefault("member_id", "").isEmpty() && user("id", p.get("member_id")) == null || !parts.containsKey("audio")) {
				return fail("notice", "no user or no audio");
			}
			String id = String.valueOf(nextId++);
			JSONObject rec = new JSONObject().put("id", id).put("member_id", p.get("member_id")).put("song", p.get("song"))
					.put("singer", p.get("singer")).put("add_time", String.valueOf(System.currentTimeMillis() / 1000))
					.put("attach", store("/records/" + id + ".mp3", parts.get("audio")));
			recordings.add(rec);
			return ok(new JSONObject().put("id", id).put("attach", rec.getString("attach")));
		}
		case "expand/recordlist": // a member's recordings the box uploaded, 10 a page from page 0
			return ok(new JSONObject().put("notice", page(select(recordings, "member_id", p.get("member_id")), p, 0, 10)));
		case "new/Dynamic": { // the works of the members the user follows, 20 a page from page 0
			JSONArray mine = new JSONArray();
			for (JSONObject x : recordings) {
				for (JSONObject f : follows) {
					if (f.optString("user_id").equals(p.get("user_id")) && f.optString("rel_user_id").equals(x.optString("user_id"))) {
						mine.put(x);
						break;
					}
				}
			}
			return new JSONObject().put("result", true).put("user", page(mine, p, 0, 20));
		}
		case "api/get_audio_detail": {
			JSONObject rec = find(recordings, "id", p.get("id"));
			return rec == null ? fail("error_code", 1) : ok(rec);
		}
		case "api/likeAudio":
		case "new/Dianzan": {
			JSONObject rec = find(recordings, "id", p.get("id"));
			if (rec == null) {
				return fail("error_code", 1);
			}
			Map<String, String> u = user("access_token", p.get("key"));
			if (!likes.add(p.get("id") + "/" + (u != null ? u.get("id") : p.getOrDefault("user_id", p.get("key"))))) {
				return fail("error_code", 999); // this member liked it already
			}
			rec.put("dianzan", String.valueOf(Integer.parseInt(rec.optString("dianzan", "0")) + 1));
			return ok(rec);
		}
		case "new/Dianzan_del": { // takes the member's like back
			JSONObject rec = find(recordings, "id", p.get("id"));
			if (rec == null || !likes.remove(p.get("id") + "/" + p.get("user_id"))) {
				return fail("error_code", 1);
			}
			rec.put("dianzan", String.valueOf(Integer.parseInt(rec.optString("dianzan", "0")) - 1));
			return ok(rec);
		}
		case "api/delete_audio":
		case "expand/Recorddel":
			recordings.removeIf(x -> x.optString("id").equals(p.getOrDefault("id", p.get("ids"))));
			return ok(new JSONObject());
		// ---- cloud photos, rooms, quota ----
		case "expand/Qiniu": {
			String policy = new JSONObject().put("scope", "kone-cloud").put("endUser", p.get("uid"))
					.put("deadline", System.currentTimeMillis() / 1000 + 3600)
					.put("returnBody", "{\"ret\":$(key)}").toString();
			return "stub-ak:stub-sign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		}
		case "": // Qiniu form upload (POST / with token, key, file)
			if (p.containsKey("token") && parts.containsKey("file")) {
				String uid = new JSONObject(new String(Base64.getUrlDecoder().decode(
						p.get("token").split(":")[2]), StandardCharsets.UTF_8)).optString("endUser");
				String key = p.get("key");
				files.add(new JSONObject().put("id", String.valueOf(nextId++)).put("uid", uid)
						.put("fname", key).put("fsize", String.valueOf(parts.get("file").length))
						.put("url", "http://cloud-api.example" + store("/cloud/" + key, parts.get("file"))));
				return new JSONObject().put("ret", key);
			}
			return null;
		case "expand/Files": {
			JSONArray page = new JSONArray();
			int from = 10 * Integer.parseInt(p.getOrDefault("page", "0"));
			JSONArray mine = select(files, "uid", p.get("id"));
			for (int i = from; i < mine.length() && i < from + 10; i++) {
				page.put(mine.get(i));
			}
			return ok(new JSONObject().put("data", page));
		}
		case "expand/Files_del":
			return files.removeIf(f -> f.optString("id").equals(p.get("id"))) ? ok(new JSONObject())
					: fail("notice", "no file");
		case "expand/Room": {
			Map<String, String> u = user("access_token", p.get("token"));
			if (u == null) {
				return fail("notice", "token");
			}
			return ok(new JSONObject().put("data", new JSONObject().put("store_t", u.get("store_t"))
					.put("store_b", u.get("store_b")).put("store_u", used(u.get("id")))));
		}
		case "api/vip/space":
			return new JSONObject().put("status", 200).put("total_space", 1024L * 1024)
					.put("used_space", used(p.get("user_id")) / 1024);
		case "api/vip/set_space":
			return new JSONObject().put("status", 200);
		// ---- push to the box, and its answers ----
		case "TP/Frontend/Weixin/Push":
		case "TP/Frontend/Weixin/Pointeds":
			onPush(new JSONObject(p));
			return new JSONObject().put("status", true);
		case "TP/Frontend/Kone/Img":
		case "TP/Frontend/Weixin/photos": {
			JSONArray saved = new JSONArray();
			List<String> names = new ArrayList<>(parts.keySet()); // in the order the app numbered them: img[0], img[1], ...
			names.sort(java.util.Comparator.comparingInt(k -> Integer.parseInt("0" + k.replaceAll("\\D", ""))));
			for (String name : names) {
				saved.put(new JSONObject().put("savename",
						"http://" + host + store("/push/" + (nextId++) + "-" + name.replaceAll("\\W", ""), parts.get(name))));
			}
			return new JSONObject().put("status", true)
					.put("data", r.endsWith("Img") ? saved.getJSONObject(0).getString("savename") : saved);
		}
		// ---- content, feedback, update ----
		case "api/get_content_list":
			return ok(content(p.get("type")));
		case "TP/Frontend/Kone/Carousel": // {status, data: {data: [topics]}}
			return new JSONObject().put("status", true).put("data", new JSONObject().put("data", new JSONArray(carousel)));
		case "TP/Frontend/Kone/Singer":
		case "TP/Frontend/Kone/Point":
			return new JSONObject().put("status", true).put("data", new JSONArray());
		case "site/get_news_detail":
			return "<html><body>news " + p.get("id") + "</body></html>";
		case "api/add_feedback":
			feedback.add(new JSONObject(p));
			return new JSONObject().put("result", true);
		case "new/Edition": { // an update only when the published version is newer than the one the app runs
			boolean newer = newVersion != null && newer(newVersion.getString("version"), p.getOrDefault("version", ""));
			return new JSONObject().put("result", newer).put("data", newer ? newVersion : new JSONObject());
		}
		// ---- K-friends: find people, follows and fans ----
		case "new/Search_user": {
			JSONArray found = new JSONArray();
			for (Map<String, String> u : users) {
				if (!u.get("name").isEmpty() && u.get("name").contains(p.getOrDefault("keyword", ""))) {
					found.put(new JSONObject().put("user_id", u.get("id")).put("nickname", u.get("name")).put("avatar", u.get("avatar")));
				}
			}
			return new JSONObject().put("result", true).put("data", found);
		}
		case "new/Follow":
			return new JSONObject().put("result", true).put("data", select(follows, "user_id", p.get("user_id")));
		case "new/Fans":
			return new JSONObject().put("result", true).put("data", select(follows, "rel_user_id", p.get("user_id")));
		case "new/Index_black":
			return new JSONObject().put("result", true).put("data", select(blacks, "user_id", p.get("user_id")));
		case "new/Delete_black":
			return new JSONObject().put("result", blacks.removeIf(b -> b.optString("id").equals(p.get("id"))));
		// ---- KTV deals (DianPing) ----
		case "v1/deal/find_deals":
		{
			JSONArray found = select(deals, "city", p.get("city"));
			return new JSONObject().put("status", "OK").put("count", found.length()).put("deals", found);
		}
		// ---- Changba link (203.0.113.10) ----
		case "api/phonecode": // the code goes to the phone by SMS
			smsCodes.put(p.get("phone"), String.valueOf(100000 + (nextId++ * 7919) % 900000));
			return new JSONObject().put("result", "ok");
		case "api/checkcode":
			if (p.get("code") == null || !p.get("code").equals(smsCodes.get(p.get("phone")))) {
				return new JSONObject().put("code", 1).put("result", "验证码错误");
			}
			return new JSONObject().put("code", 0).put("result",
					new JSONObject().put("openid", "cb" + p.get("phone")).put("token", "cbt" + p.get("code")));
		// ---- checks stay in force: nothing is activated or paid here ----
		case "Api/open":
			return new JSONObject().put("result", false);
		case "pay.php/Pay/Goods": { // the plans on sale (year, half year, season, month); buying stays unpaid
			JSONArray plans = new JSONArray();
			String[] months = {"12", "6", "3", "1"};
			for (int i = 0; i < 4; i++) {
				plans.put(new JSONObject().put("id", p.get("status") + "0" + i).put("prize", months[i])
						.put("prizes", String.valueOf(10 * Integer.parseInt(months[i]))).put("title", months[i] + " months"));
			}
			return ok(new JSONObject().put("data", plans));
		}
		case "pay.php/Pay/Pay":
		case "pay.php/Ali/Pay":
		case "pay.php/Ali/Cloud_Pay":
			return fail("notice", "unpaid");
		case "client/v1/weixin/stripe":
			return new JSONObject().put("paid", false);
		default:
			if (uploads.containsKey(r.startsWith("/") ? r : "/" + r)) {
				return uploads.get("/" + r);
			}
			if (r.startsWith("v2/movie/subject/") || host.startsWith("movie-json")) {
				String id = r.replaceAll(".*/|\\.json$", "");
				return host.startsWith("movie-json") && !movieCopies.contains(id) ? null : movies.get(id);
			}
			if (r.matches("(?i).*\\.(png|jpe?g|gif)$")) {
				return placeholder();
			}
			return null;
		}
	}

	/** What the phone receives by SMS or mail: the last code sent to this number or address. */
	public synchronized String code(String to) {
		return smsCodes.get(to);
	}

	/** Publishes a newer version of the app: update checks offer it, its apk is served at the answered url. */
	public synchronized void publishVersion(String version, String content, byte[] apk) throws Exception {
		newVersion = new JSONObject().put("version", version).put("content", content)
				.put("attach", "http://update.example" + store("/kone-" + version + ".apk", apk));
	}

	/** Makes an account with this nickname (as registering and naming oneself does); answers its id. */
	public synchronized String addUser(String nickname) {
		Map<String, String> u = newUser();
		u.put("name", nickname);
		return u.get("id");
	}

	/** Sets an account's cloud storage (store_t, in KB), as the service does when space is bought. */
	public synchronized void setStorage(String userId, long kb) {
		user("id", userId).put("store_t", String.valueOf(kb));
	}

	// ------------------------------------------------------------------ push

	private void onPush(JSONObject cmd) throws Exception {
		pushed.add(cmd);
		String mac = cmd.optString("mac");
		String type = cmd.optString("type");
		String info = cmd.optString("info");
		List<String> list = ordered.computeIfAbsent(mac, k -> new ArrayList<>());
		switch (type) {
		case "ADD":
			list.add(info);
			break;
		case "INSERT":
		case "PRIORTY":
			list.remove(info);
			list.add(0, info);
			break;
		case "DELETE":
		case "DELETE_LOADING_SONG":
			list.remove(info);
			break;
		case "YD_LIST_DL":
			java.util.Collections.shuffle(list);
			break;
		case "NEXT_SONG":
			if (!list.isEmpty()) {
				list.remove(0);
			}
			// fall through: a new song starts from 0
		case "REPLAY":
		case "PLAY_PAUSE":
			answer(mac, new JSONObject().put("type", "PLAYING_PROGRESS").put("info", "0"));
			break;
		case "SEND_GET_VODLIST": {
			JSONArray yd = new JSONArray();
			for (String id : list) {
				yd.put(new JSONObject().put("title", id).put("singer", "").put("song_id", id));
			}
			push.emit(mac, "new_msg", new JSONObject().put("yd", yd).toString());
			break;
		}
		case "USER_LOGIN":
		case "SEND_GET_RECORDLIST":
		case "SEND_UPLOAD_RECORD": { // passed on to the box with this MAC, which answers from its recordings
			var box = com.drametro.android.kone.stub.box.KtvBox.running();
			if (box != null && box.mac.equals(mac)) { // on its own thread: an upload calls this server back
				DAEMON.newThread(() -> {
					try {
						JSONObject boxAnswer = box.pushAnswer(cmd);
						if (boxAnswer != null) {
							push.emit(mac, "new_msg", boxAnswer.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
			break;
		}
		default:
			break;
		}
	}

	/** What the box answers through the push service reaches the app as a "push_msg". */
	private void answer(String mac, JSONObject message) throws Exception {
		push.emit(mac, "push_msg", message.toString());
	}

	// ------------------------------------------------------------------ state helpers

	private Map<String, String> user(String field, String value) {
		for (Map<String, String> u : users) {
			if (value != null && value.equals(u.get(field))) {
				return u;
			}
		}
		return null;
	}

	private Map<String, String> newUser() {
		Map<String, String> u = new LinkedHashMap<>();
		String id = String.valueOf(nextId++);
		u.put("id", id);
		for (String k : new String[] {"name", "avatar", "mobile", "address", "wechat", "cb_openid", "cb_token", "up_time"}) {
			u.put(k, "");
		}
		u.put("password", "");
		u.put("sex", "0");
		u.put("store_t", String.valueOf(1024L * 1024));
		u.put("store_b", "0");
		u.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		u.put("access_token", "t" + id + "x" + Long.toHexString(System.nanoTime()));
		u.put("sort", "0");
		u.put("cb_status", "1");
		users.add(u);
		return u;
	}

	private long used(String uid) {
		long sum = 0;
		for (JSONObject f : files) {
			if (f.optString("uid").equals(uid)) {
				sum += f.optLong("fsize");
			}
		}
		return sum;
	}

	private JSONObject userAnswer(Map<String, String> u) throws Exception {
		JSONObject user = new JSONObject();
		for (Map.Entry<String, String> e : u.entrySet()) {
			if (!e.getKey().equals("password")) {
				user.put(e.getKey(), e.getValue());
			}
		}
		user.put("sex", Integer.parseInt(u.get("sex")));
		user.put("store_u", String.valueOf(used(u.get("id"))));
		return ok(new JSONObject().put("user", user));
	}

	/** Whether version a (e.g. "1.10") is newer than b ("1.9"), number by number. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("result", true).put("status", true).put("data", data);
	}

	private static JSONObject fail(String key, Object value) throws Exception {
		return new JSONObject().put("result", false).put("data", new JSONObject().put(key, value));
	}

	private static JSONArray select(List<JSONObject> list, String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			if (o.optString(field).equals(value)) {
				out.put(o);
			}
		}
		return out;
	}

	/** The page asked for ("page", counted from first; "limit" rows, else size). */
	private static JSONArray page(JSONArray all, Map<String, String> p, int first, int size) throws Exception {
		int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(size)));
		int from = Math.max(0, (Integer.parseInt(p.getOrDefault("page", String.valueOf(first))) - first) * limit);
		JSONArray out = new JSONArray();
		for (int i = from; i < all.length() && i < from + limit; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static JSONObject find(List<JSONObject> list, String field, String value) throws Exception {
		JSONArray a = select(list, field, value);
		return a.length() == 0 ? null : a.getJSONObject(0);
	}

	private JSONArray content(String type) throws Exception {
		JSONArray out = new JSONArray();
		if (contents.containsKey(type)) {
			return new JSONArray(contents.get(type));
		}
		for (JSONObject w : works) {
			out.put(new JSONObject().put("id", w.get("id")).put("type", type).put("title", w.optString("title")));
		}
		return out;
	}

	/** Keeps an upload; answers the path it is served under. */
	private String store(String path, byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		String p = path.startsWith("/") ? path : "/" + path;
		uploads.put(p, bytes);
		return p;
	}

	private static byte[] placeholderPng;

	/** A plain 8x8 grey PNG for every image nobody uploaded. */
	private static synchronized byte[] placeholder() {
		if (placeholderPng == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 0, 0, 0, 0});
			byte[] raw = new byte[8 * 9];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) (i % 9 == 0 ? 0 : 0x9e);
			}
			java.util.zip.Deflater d = new java.util.zip.Deflater();
			d.setInput(raw);
			d.finish();
			byte[] z = new byte[256];
			int n = d.deflate(z);
			chunk(out, "IDAT", java.util.Arrays.copyOf(z, n));
			chunk(out, "IEND", new byte[0]);
			placeholderPng = out.toByteArray();
		}
		return placeholderPng;
	}

	/** The code the phone's last picture shows, as a user reads it off the picture. */
	public synchronized String pictureCode(String phone) {
		return pictureCodes.get(phone);
	}

	/** A grey PNG with the digits of code drawn in black (a 3x5 font, each dot 4x4 pixels). */
	private static byte[] picture(String code) {
		int[] font = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717}; // rows of 3 bits, top first
		int w = 4 * (4 * code.length() + 1), h = 4 * 7;
		byte[] raw = new byte[h * (w + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int cx = x / 4 - 1, cy = y / 4 - 1, d = cx / 4;
				boolean dot = cx >= 0 && cx % 4 < 3 && d < code.length() && cy >= 0 && cy < 5
						&& (font[code.charAt(d) - '0'] >> (3 * (4 - cy) + 2 - cx % 4) & 1) == 1;
				raw[y * (w + 1) + 1 + x] = (byte) (dot ? 0 : 0xc8);
			}
		}
		java.util.zip.Deflater z = new java.util.zip.Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!z.finished()) {
			data.write(buf, 0, z.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 0, 0, 0, 0});
		chunk(out, "IDAT", data.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(t);
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}

	// ------------------------------------------------------------------ HTTP helpers

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Form, multipart (files go to parts) and JSON bodies all land in p. */
	private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> parts)
			throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (body.length == 0) {
			return;
		}
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					parts.put(name, bytes);
				} else {
					p.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else if (type.contains("json")) {
			JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				p.put(k, String.valueOf(o.get(k)));
			}
		} else {
			p.putAll(query(new String(body, StandardCharsets.UTF_8)));
		}
	}

	private static String image(String path) {
		return path.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
