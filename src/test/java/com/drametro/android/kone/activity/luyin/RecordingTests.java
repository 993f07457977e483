package com.drametro.android.kone.activity.luyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.activity.music.MusicActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.UserTests;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the recording, K-friend and photo MV tests: an account logged in as a user does, the hub's gated entries, the box singing. */
public final class RecordingTests {
	private RecordingTests() {
	}

	public static JSONObject post(String url, String form) throws Exception {
		return UserTests.post(url, form);
	}

	/** Registers a phone number on the web stand-in and logs in with it on the login screen; the account's id. */
	public static String loggedIn(String mobile) throws Exception {
		String key = post("http://api.example/web.php?r=expand/Member_session", "mobile=" + mobile).getJSONObject("data").getString("notice");
		post("http://api.example/web.php?r=expand/sendsms", "key=" + key);
		post("http://api.example/web.php?r=expand/registered", "mobile=" + mobile + "&password=secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", 0x2017)).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.login_psw_edit)).setText("secret1");
		login.findViewById(R.id.login_login_bt).performClick();
		BoxTests.await(() -> !"".equals(AboutPreferences.getPreference("user_access_token")), 10000);
		return AboutPreferences.getPreference("user_id");
	}

	/** Taps an entry of the hub and opens the screen it starts. */
	public static <T extends Activity> T fromHub(int entry, Class<T> screen) {
		MusicActivity hub = Robolectric.buildActivity(MusicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)).setup().get();
		hub.findViewById(entry).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		if (!next.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("the hub opened " + next.getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** A song sung on the box from start to end (the box records it while recording is on). */
	public static void sing(String songId, String song) throws Exception {
		boxGets("ADD==>" + songId + "\t1\t" + song + "\t60\t1\t1\t2\t林晓峰\tS\t1\t1\n");
		boxGets("NEXT==>");
		boxGets("NEXT==>");
		BoxTests.await(() -> false, 300);
	}

	private static void boxGets(String command) throws Exception {
		BoxTests.boxGets(command);
		Thread.sleep(50);
	}
}
