package com.drametro.android.kone.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.httputil.ServerUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the user screen tests: accounts on the web stand-in, screens, taps and what they show. */
public final class UserTests {
	static final String PHONE = "13800000001";
	static final String PASSWORD = "secret1";

	private UserTests() {
	}

	/** A form POST to the web stand-in, as a phone would send it; the JSON answer. */
	public static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** An account registered on the web stand-in as RegisterActivity registers one; its id. */
	static String account(String mobile, String password) throws Exception {
		String key = post("http://api.example/web.php?r=expand/Member_session", "mobile=" + mobile)
				.getJSONObject("data").getString("notice");
		post("http://api.example/web.php?r=expand/sendsms", "key=" + key);
		return post("http://api.example/web.php?r=expand/registered", "mobile=" + mobile + "&password=" + password)
				.getJSONObject("data").getString("user_id");
	}

	/** The server's answer to a phone login with these details. */
	static JSONObject login(String mobile, String password) throws Exception {
		return post("http://media-server.example/web.php?r=expand/login", "mobile=" + mobile + "&password=" + password);
	}

	/** Registered and logged in on this phone, as LoginActivity leaves it (the account's stored details). */
	public static String loggedIn() throws Exception {
		String id = account(PHONE, PASSWORD);
		ServerUtil.getUserInfo(login(PHONE, PASSWORD));
		return id;
	}

	/** The phone starts clean: no stored account or settings. */
	static void cleanPhone() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", 0).edit().clear().commit();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The screen the given one started last, if any. */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps a view of the screen and lets the main looper run (on the user page, past its double-tap guard). */
	static void tap(Activity a, int id) throws InterruptedException {
		if (a instanceof UserMainActivity) {
			Thread.sleep(850);
		}
		a.findViewById(id).performClick();
		BoxTests.await(() -> false, 50);
	}

	/** Waits until the latest toast reads this string. */
	static boolean toast(int resId) throws InterruptedException {
		return BoxTests.awaitToast(resId);
	}

	static boolean toastText(String text) throws InterruptedException {
		return BoxTests.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
