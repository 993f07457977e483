/*
 * Checks the hub activity reached from the launcher through the splash, with KtvBox and WebStub
 * started and BoxTests.onLoopbackWifi applied. setUp resets the state a new process would have: it
 * clears the static bind and single flags, grants the camera permission and silences the ringer. A
 * test seeds preferences, calls StartTests.hub, then clicks entries and reads the activity,
 * service or dialog each one starts. The tests fix which screen each entry opens, how the login
 * and bind gates route a user who is unbound or logged out, and what the hub does at start.
 */
package com.drametro.android.kone.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.Upan.UpanActivity;
import com.drametro.android.kone.activity.chat.ChatLocalMp3Activity;
import com.drametro.android.kone.activity.chat.PlayControlActivity;
import com.drametro.android.kone.activity.chat.VideoActivity;
import com.drametro.android.kone.activity.luyin.KtvLuyinActivity;
import com.drametro.android.kone.activity.luyin.nouse.JingpinLuyinActivity;
import com.drametro.android.kone.activity.main.BindActivity;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.activity.main.StartTests;
import com.drametro.android.kone.activity.movie.ViewingActivity;
import com.drametro.android.kone.activity.mv.MVPhotoActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.UserMainActivity;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;
import com.drametro.android.kone.view.CarouselGallery;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The hub, reached from the launcher: its lists, its entries and their gates, and what it does at start. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
	private KtvBox box;
	private WebStub web;
	private Application app;
	private SharedPreferences settings;

	@Before
	public void start() throws Exception {
		box = KtvBox.start();
		web = WebStub.start();
		BoxTests.onLoopbackWifi();
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT); // the scanner gives no beep
		AppConfig.IS_BIND = false; // a new process
		// Single mode is also a static flag, so it is reset for each test as well.
		AppConfig.IS_SINGLE = false;
	}

	@After
	public void stop() {
		WebStub.stop();
		KtvBox.stop();
	}

	/** Clicks the entry and opens the screen it starts (a screen that cannot open fails); the screen's class name. */
	private static String opened(Activity hub, int id) throws Exception {
		hub.findViewById(id).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		// Opening the intent through StartTests sets the screen up fully, so a screen that throws
		// while starting fails the test; null means the click started nothing.
		return next == null ? null : StartTests.open(next).getClass().getName();
	}

	@Test
	public void hubShowsHotSongsAndTopicsAndEachEntryOpensItsScreen() throws Exception {
		// A later launch through the splash; the hot list is there at once, but the topic dots
		// come from the web and are awaited.
		Activity hub = StartTests.hub();
		ListView hot = hub.findViewById(R.id.noSlist_imageshow);
		assertTrue(hot.getAdapter().getCount() > 0);
		ViewGroup dots = hub.findViewById(R.id.ll_focus_indicator_container); // one a topic
		assertTrue(BoxTests.await(() -> dots.getChildCount() == 2, 10000));
		// Once the topics are shown, the default wheel picture is hidden.
		assertEquals(View.GONE, hub.findViewById(R.id.music_wheelview_default_iv).getVisibility());
		CarouselGallery topics = hub.findViewById(R.id.banner_gallery);
		// Position 1 of the carousel is the second topic, whose TopicEntity travels as a
		// serializable extra.
		topics.performItemClick(null, 1, 1);
		Intent topic = shadowOf(hub).getNextStartedActivity();
		assertEquals("林晓峰精选", ((TopicEntity) topic.getSerializableExtra("key_Intent_topic_entity")).getTitle());

		assertEquals(SearchSingerSongactivity.class.getName(), opened(hub, R.id.layout_music_search));
		// Each pair is an entry and the screen it must open while the user is unbound and logged
		// out; recording, photo MV, chat and unbinding lead to the login or bind screens instead.
		Object[][] entries = {{R.id.layout_into_gexin, SingerActivity.class}, {R.id.layout_into_gedan, TopicActivity.class},
				{R.id.layout_into_fenlei, ClassifyMusicActivity.class}, {R.id.layout_into_tuisong_music, ChatLocalMp3Activity.class},
				{R.id.layout_into_tuisong_video, VideoActivity.class}, {R.id.layout_k_song, KMusicListActivity.class},
				{R.id.layout_into_dianying, ViewingActivity.class}, {R.id.layout_into_rank, RankPageActivity.class},
				{R.id.layout_jingpin_luyin, JingpinLuyinActivity.class}, {R.id.layout_u_pan, UpanActivity.class},
				{R.id.cimgbtn_break_main_page, UserMainActivity.class}, {R.id.layout_sound_recording, LoginActivity.class},
				{R.id.layout_photo_mv, LoginActivity.class}, {R.id.imgbtn_into_chat, BindActivity.class},
				{R.id.layout_cancel_bind_room, BindActivity.class}};
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), opened(hub, (Integer) e[0]));
		}
		// not bound: ordering a hot song asks to bind first
		hot.getChildAt(0).findViewById(R.id.layout_song_top_right_button).performClick();
		// Ordering while unbound shows the bind reminder in an alert dialog.
		assertEquals(app.getString(R.string.bind_room_content_remind),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void boundHubOrdersASongOpensTheGatedEntriesAndUnbinds() throws Exception {
		settings.edit().putBoolean("mode_alone_or_net", true).putString("user_access_token", "t1").commit();
		// The box address stored as the offline IP is the address the restored binding points at;
		// the label then offers to cancel the bind.
		app.getSharedPreferences("kone_config", 0).edit().putString("kone_offlinemodel_nowip", KtvBox.HOST).commit();
		Activity hub = StartTests.hub(); // the splash restores the single-mode binding to the box
		TextView bind = hub.findViewById(R.id.tv_bind_or_unbind);
		assertEquals(app.getString(R.string.cancel_bind_room), bind.getText().toString());
		ListView hot = hub.findViewById(R.id.noSlist_imageshow);
		// The first hot song's id, read from the adapter, so that the box's ordered ids can be
		// checked for it.
		String songId = ((SongEntity) hot.getAdapter().getItem(0)).getSONGID();
		hot.getChildAt(0).findViewById(R.id.layout_song_top_right_button).performClick();
		assertTrue(BoxTests.awaitToast(R.string.control_order_song_success));
		assertTrue(box.orderedIds().contains(songId));

		// the server does not know t1: the hub's own login drops it; logged in again, the gates open
		assertTrue(BoxTests.await(() -> "".equals(settings.getString("user_access_token", "")), 10000));
		// Writing the token back is enough for the gated entries below to open their own screens.
		settings.edit().putString("user_access_token", "t1").commit();
		assertEquals(KtvLuyinActivity.class.getName(), opened(hub, R.id.layout_sound_recording));
		assertEquals(MVPhotoActivity.class.getName(), opened(hub, R.id.layout_photo_mv));
		assertEquals(PlayControlActivity.class.getName(), opened(hub, R.id.imgbtn_into_chat));
		assertEquals(YidianMusicActivity.class.getName(), opened(hub, R.id.layout_music_yidian));

		hub.findViewById(R.id.layout_cancel_bind_room).performClick();
		// In this dialog the negative button carries out the unbind, and the label goes back to
		// the bind prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(BoxTests.await(() -> app.getString(R.string.to_bind_room).equals(bind.getText().toString()), 3000));
	}

	@Test
	public void atStartTheHubRefreshesListsLogsInAgainAndOffersANewVersion() throws Exception {
		// An account is registered and logged into through WebStub, so the hub's login at start
		// succeeds with this token.
		String id = register("13900000002", "secret2");
		String token = post("http://media-server.example/web.php?r=expand/login", "mobile=13900000002&password=secret2")
				.getJSONObject("data").getJSONObject("user").getString("access_token");
		settings.edit().putString("user_access_token", token).commit();
		// A published version 9.9 makes the hub both start UpdateService and offer the update in a
		// dialog.
		web.publishVersion("9.9", "new songs", new byte[] {1});

		Activity hub = StartTests.hub();
		// The first service the hub starts is UpdateService, with the update extra asserted below.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(4099, update.getIntExtra("update", 0));
		// Robolectric records started services without running them, so the test runs this one by
		// hand; it fills the lists cached in kone_config.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		SharedPreferences cache = app.getSharedPreferences("kone_config", 0);
		assertTrue(BoxTests.await(() -> cache.contains("pre_main_top_key"), 10000));

		// The login at start stores the registered user's id.
		assertTrue(BoxTests.await(() -> id.equals(settings.getString("user_id", "")), 10000));
		assertTrue(BoxTests.await(() -> ShadowDialog.getLatestDialog() != null, 10000));
		TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_version);
		assertEquals(app.getString(R.string.user_update_title, "9.9"), version.getText().toString());
	}

	/** An account registered on the web stand-in as the register screen registers one; its id. */
	private static String register(String mobile, String password) throws Exception {
		// The notice returned by the session call is the key the SMS call needs; the registration
		// then returns the new user id.
		String key = post("http://api.example/web.php?r=expand/Member_session", "mobile=" + mobile)
				.getJSONObject("data").getString("notice");
		post("http://api.example/web.php?r=expand/sendsms", "key=" + key);
		return post("http://api.example/web.php?r=expand/registered", "mobile=" + mobile + "&password=" + password)
				.getJSONObject("data").getString("user_id");
	}

	/**
	 * POSTs form as the request body and parses the reply as JSON; getInputStream throws on an
	 * error status.
	 */
	private static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
