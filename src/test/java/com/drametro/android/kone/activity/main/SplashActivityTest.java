/*
 * Drives the app's start under Robolectric, from the launcher or from a view link, and checks
 * which screen the splash hands over to and what state it leaves behind. Each test first seeds
 * preferences: the kone_config file holds the first-run and import flags, and the default
 * preferences hold mode, model, token and bind time. It then opens the splash with StartTests.open
 * and polls StartTests.next, which advances the main looper, for the activity the splash starts.
 * State passes between the steps of one test through these preferences and the static AppConfig
 * flags, so the order of edits and launches inside a test matters.
 */
package com.drametro.android.kone.activity.main;

import static com.drametro.android.kone.activity.main.StartTests.launcher;
import static com.drametro.android.kone.activity.main.StartTests.next;
import static com.drametro.android.kone.activity.main.StartTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.RecordPlayerActivity;
import com.drametro.android.kone.activity.luyin.RecordingTests;
import com.drametro.android.kone.activity.music.MusicActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash from the launcher or a link, the bundled song library, the guide, into the hub. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Application app;
	/**
	 * The kone_config file, where the splash keeps the first-run flag and the flag that the
	 * bundled library import succeeded.
	 */
	private SharedPreferences prefs;

	@After
	public void stop() {
		// Runs after every test, including those that never started the web.
		WebStub.stop();
	}

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("kone_config", 0);
	}

	/**
	 * Waits up to 10 s of real time for the screen that from starts, advancing the looper by 100
	 * ms per poll, and returns its class name, or null when nothing started.
	 */
	private String next(Activity from) throws InterruptedException {
		Intent next = StartTests.next(from, 10000);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchImportsTheSongsAndShowsTheGuideWhoseLastPageOpensTheHub() throws Exception {
		Activity splash = open(launcher());
		// The guide is expected before the import is known to be done, so the import flag is
		// awaited on its own below.
		Intent guide = StartTests.next(splash, 1000);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The import runs off the main thread, so its success flag is polled; once it is true, the
		// database file must also hold data.
		assertTrue(BoxTests.await(() -> prefs.getBoolean("kone_whether_import_box_default_data_success", false), 10000));
		assertTrue(new File(app.getFilesDir().getParentFile(), "databases/konebox_db.db").length() > 0);

		Activity guideScreen = open(guide);
		ViewPager pager = guideScreen.findViewById(R.id.guide_vp);
		// Three pages, so index 2 is the last one, where the button that leaves the guide is.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		guideScreen.findViewById(R.id.guide_last_btn).performClick();
		assertEquals(MusicActivity.class.getName(), next(guideScreen));
		// Leaving the guide clears the first-run flag, so the next launch takes the timed path.
		assertFalse(prefs.getBoolean("kone_isfirst_running", true));
	}

	@Test
	public void laterLaunchGoesFromTheSplashToTheHubAfterItsDelay() throws Exception {
		// With the guide marked as seen, the splash skips it and goes straight to the hub.
		prefs.edit().putBoolean("kone_isfirst_running", false).commit();
		Activity splash = open(launcher());
		// 1.9 s of looper time is still under the splash's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity()); // the splash shows at least 2 s
		assertEquals(MusicActivity.class.getName(), next(splash));
	}

	@Test
	public void failedImportShowsWhyAndEndsTheApp() throws Exception {
		prefs.edit().putBoolean("kone_isfirst_running", false).commit();
		// The databases directory is emptied, removed and replaced by a plain file of the same
		// name, so the import cannot create its database and must fail.
		File databases = new File(app.getFilesDir().getParentFile(), "databases");
		File[] old = databases.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		databases.delete();
		assertTrue(databases.createNewFile()); // no room for the database
		Activity splash = open(launcher());
		// The failure is reported by toast; the splash then finishes itself and starts nothing, so
		// next waits out its 10 s and returns null.
		assertTrue(BoxTests.awaitToast(R.string.init_default_data_failed_remind));
		assertTrue(BoxTests.await(splash::isFinishing, 5000));
		assertNull(next(splash));
	}

	/** A Q10 box bound over 4G stays bound for a day from its bind time, and only with a stored login. */
	@Test
	public void q10BindingExpiresAtStart() throws Exception {
		// One hour in milliseconds; bind times are set relative to the current time.
		long hour = 3600_000L;
		prefs.edit().putBoolean("kone_isfirst_running", false).commit();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// A Q10 in net mode with a stored token, bound 23 h ago, which is still inside the day.
		settings.edit().putBoolean("mode_alone_or_net", true).putString("kone_drametro_model", "Q10").putString("user_access_token", "t1")
				.putLong("bind_q10_now_time", System.currentTimeMillis() - 23 * hour).commit();
		// IS_BIND is static and outlives a launch, so it is cleared here to show that the splash
		// itself sets it.
		AppConfig.IS_BIND = false;
		Activity splash = open(launcher());
		assertTrue(AppConfig.IS_BIND && AppConfig.IS_GETUI_4G_MODE);
		Activity hub = open(StartTests.next(splash, 10000));
		assertEquals(android.view.View.VISIBLE, hub.findViewById(R.id.layout_is_q10_view).getVisibility());

		// Bound 25 h ago, which is past the day, so the splash leaves IS_BIND false and the hub
		// shows its non-Q10 layout.
		settings.edit().putString("user_access_token", "t1").putLong("bind_q10_now_time", System.currentTimeMillis() - 25 * hour).commit();
		hub = open(StartTests.next(open(launcher()), 10000));
		assertFalse(AppConfig.IS_BIND);
		assertEquals(android.view.View.VISIBLE, hub.findViewById(R.id.layout_not_q10_view).getVisibility());

		// A fresh bind time but an empty token; IS_BIND is forced true first, so the assert shows
		// the splash clearing it.
		settings.edit().putString("user_access_token", "").putLong("bind_q10_now_time", System.currentTimeMillis()).commit();
		AppConfig.IS_BIND = true;
		open(launcher());
		assertFalse(AppConfig.IS_BIND);
	}

	@Test
	public void linkToARecordingOpensItAndAPlainLinkTheHub() throws Exception {
		// Without this flag the splash would open the guide instead of following the link.
		prefs.edit().putBoolean("kone_isfirst_running", false).commit();
		WebStub web = WebStub.start();
		// Recording 7 is served with a praise count of 3, which the player later shows in its
		// praise label.
		web.recordings.add(new JSONObject().put("id", "7").put("title", "甜蜜蜜").put("dianzan", "3").put("nickname", "小雨").put("add_time", "1400000000"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("koneapp://konekg/?onlyOpen=0&recordId=7"));
		// The manifest routes the koneapp link to the splash; the class is then set explicitly so
		// that open can build the activity from the intent.
		assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, SplashActivity.class.getName());
		// Two hops of up to 10 s each: the splash starts the player, and the player starts the
		// login.
		Activity login = open(StartTests.next(open(StartTests.next(open(link), 10000)), 10000)); // no user yet: the player asks for a login
		assertEquals(LoginActivity.class, login.getClass());
		// With a stored login for that number, the same link now stops at the player.
		RecordingTests.loggedIn("13900000301");
		while (shadowOf(app).getNextStartedActivity() != null) ; // what the login screens started
		Activity player = open(StartTests.next(open(link), 10000));
		assertEquals(RecordPlayerActivity.class, player.getClass());
		TextView praise = player.findViewById(R.id.player_praise);
		assertTrue(BoxTests.await(() -> "赞(3)".equals(praise.getText().toString()), 5000)); // the record loaded from the web
		assertEquals("小雨", ((TextView) player.findViewById(R.id.myrecord_face_record_singer)).getText().toString()); // and shown
		Intent gone = new Intent(Intent.ACTION_VIEW, Uri.parse("koneapp://konekg/?onlyOpen=0&recordId=8"))
				.setClassName(app, SplashActivity.class.getName()); // a recording the web no longer has
		Activity emptyPlayer = open(StartTests.next(open(gone), 10000));
		// Tapping praise on a player with no record must leave it open.
		BoxTests.await(() -> false, 500); // the web answers that it has no such recording
		emptyPlayer.findViewById(R.id.player_praise).performClick();
		assertFalse(emptyPlayer.isFinishing());

		// With onlyOpen=1 the splash goes to the hub even though recordId=7 is given.
		Intent justOpen = new Intent(Intent.ACTION_VIEW, Uri.parse("koneapp://konekg/?onlyOpen=1&recordId=7"))
				.setClassName(app, SplashActivity.class.getName());
		assertEquals(MusicActivity.class.getName(), next(open(justOpen)));
	}
}
