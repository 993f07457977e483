/*
 * Runs the app's web clients against WebStub. These are HttpGetPostUtil requests, ServerUtil
 * sign-in and favourite calls, a Qiniu form upload with a token fetched over OkHttp, and the push
 * round trip that GetGeTuiInfoHolder answers with a broadcast. ServerUtil reports through a
 * main-looper Handler whose messages are copied into got, and call collects
 * JsonHttpResponseHandler answers into answers. Both lists are cleared before a request and then
 * polled while the main looper is idled. Each test registers its own mobile number, so accounts
 * never collide.
 */
package com.drametro.android.kone.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.GetGeTuiInfoHolder;
import com.drametro.android.kone.stub.web.WebStub;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web clients against the local web stand-in. The account screens (Register, Login, UserMain,
 * MyLove, CloudStorage) are not in the build yet, so their calls are made here as they make them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The copy is needed because the looper recycles the original message once
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};
	private final List<JSONObject> answers = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		WebStub.start();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 20 ms, about ten seconds, and the last call decides pass or fail.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer in time", done.call());
	}

	private JSONObject call(boolean post, String url, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		// Arguments come as key, value pairs, so an odd count throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Cleared first, so the wait sees only this request's answer.
		answers.clear();
		JsonHttpResponseHandler h = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				answers.add(response);
			}
		};
		if (post) {
			HttpGetPostUtil.post(url, p, h);
		} else {
			HttpGetPostUtil.get(url, p, h);
		}
		await(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/** RegisterActivity's three calls: session key for the number, SMS code, then the account. */
	private void register(String mobile, String password) throws Exception {
		// The session call's data.notice is the key the SMS call needs.
		String key = call(false, "http://api.example/web.php?r=expand/Member_session", "mobile", mobile)
				.getJSONObject("data").getString("notice");
		call(true, "http://api.example/web.php?r=expand/sendsms", "key", key);
		assertTrue(call(true, "http://api.example/web.php?r=expand/registered", "mobile", mobile,
				"password", password).getBoolean("result"));
	}

	private Message signIn(String mobile, String password) throws Exception {
		got.clear();
		// got is cleared just above, so the first message after signIn is this attempt's result.
		new ServerUtil(ctx, handler).signIn(mobile, password);
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void registerThenLogInThenReadProfile() throws Exception {
		register("13900000001", "pw1");
		// A what of 1 means success. Sign-in stores the mobile, token and user id in preferences,
		// and the later calls read them back.
		assertEquals(1, signIn("13900000001", "pw1").what);
		assertEquals("13900000001", AboutPreferences.getPreference("user_mobile"));
		// UserMainActivity reads the profile with the stored token (https host)
		JSONObject me = call(true, "https://api.example/web.php?r=expand/login_self",
				"token", AboutPreferences.getPreference("user_access_token"));
		assertTrue(me.getBoolean("result"));
		assertEquals(AboutPreferences.getPreference("user_id"),
				me.getJSONObject("data").getJSONObject("user").getString("id"));
	}

	@Test
	public void wrongPasswordOrUnknownNumberEndsInTheNotice() throws Exception {
		register("13900000002", "right");
		Message wrong = signIn("13900000002", "wrong");
		// Both failures use what 20001, with the server's notice text as obj. An empty number
		// counts as unregistered.
		assertEquals(20001, wrong.what);
		assertEquals("密码不正确", wrong.obj);
		Message empty = signIn("", "right");
		assertEquals(20001, empty.what);
		assertEquals("手机号未注册", empty.obj);
	}

	@Test
	public void favouriteSavedIsListedAndDeleted() throws Exception {
		register("13900000003", "pw");
		signIn("13900000003", "pw");
		String token = AboutPreferences.getPreference("user_access_token");
		ServerUtil server = new ServerUtil(ctx, handler);
		server.addCollect(AboutPreferences.getPreference("user_id"), "10086");
		// No message from addCollect is awaited, so a fixed pause lets the save land before the
		// list is read.
		Thread.sleep(300);
		got.clear();
		server.getCollectList(token);
		await(() -> !got.isEmpty());
		assertEquals("10086", ((JSONObject) got.get(0).obj).getJSONObject("data").getJSONArray("data")
				.getJSONObject(0).getString("song_id"));
		got.clear();
		server.deleteCollect(token, "10086", 0);
		await(() -> !got.isEmpty());
		// deleteCollect reports with what 2301.
		assertEquals(2301, got.get(0).what);
		got.clear();
		server.getCollectList(token);
		await(() -> !got.isEmpty());
		assertEquals(0, ((JSONObject) got.get(0).obj).getJSONObject("data").getJSONArray("data").length());
	}

	@Test
	public void photoUploadLandsInTheCloudList() throws Exception {
		register("13900000004", "pw");
		signIn("13900000004", "pw");
		String uid = AboutPreferences.getPreference("user_id");
		// CloudStorageActivity: token from expand/Qiniu, then the Qiniu SDK's form upload
		okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
				.url("http://cloud-api.example/web.php?r=expand/Qiniu")
				.post(new okhttp3.FormBody.Builder().add("uid", uid).build()).build()).execute();
		// The body is read as the raw upload token, not as JSON.
		String token = r.body().string();
		File photo = File.createTempFile("photo", ".png");
		// Four bytes, so the file list must report an fsize of 4.
		Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
		List<String> keys = new ArrayList<>();
		new UploadManager(new Configuration.Builder().zone(FixedZone.zone2).build())
				.put(photo.getPath(), "20260101.png", token,
						(key, info, response) -> keys.add(response == null ? "" : response.optString("ret")), null);
		// The completion records ret from the response, or an empty string when there is no
		// response. It must equal the key given to put.
		await(() -> !keys.isEmpty());
		assertEquals("20260101.png", keys.get(0));
		JSONObject files = call(true, "http://cloud-api.example/web.php?r=expand/Files", "id", uid, "page", "0");
		JSONObject f = files.getJSONObject("data").getJSONArray("data").getJSONObject(0);
		assertEquals("20260101.png", f.getString("fname"));
		assertEquals("4", f.getString("fsize"));
	}

	@Test
	public void pushCommandIsAnsweredOnTheScreensBroadcast() throws Exception {
		// This MAC is what the push channel logs in with.
		AppConfig.BOX_MAC_VALUE = "AA:BB:CC:00:11:22";
		List<String> progress = new ArrayList<>();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getStringExtra("broadcast_playing_progress_value"));
			}
		}, new IntentFilter("broadcast.getui_playing_progress"));
		// Built only for what its constructor starts, and the instance is not kept.
		new GetGeTuiInfoHolder();
		// repeated until the push channel has logged in with the MAC and the answer came back
		await(() -> {
			PushJsonUtil.postOrderJson("http://push.example/TP/Frontend//Weixin/Push", "PLAY_PAUSE", "", null);
			// Each send waits up to 10 × 50 ms for the broadcast, and the outer await repeats the
			// send.
			for (int i = 0; i < 10 && progress.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			return !progress.isEmpty();
		});
		// The broadcast extra is a JSON string whose type names the answer.
		assertEquals("PLAYING_PROGRESS", new JSONObject(progress.get(0)).getString("type"));
	}
}
