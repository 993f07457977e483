/*
 * Robolectric tests of the K-friend screens against a WebStub whose recordings list each test
 * clears and then fills, either directly with recording() or through the app's
 * HttpLoadRecordService via uploaded(). Screens are opened from the hub, or through open(), which
 * first checks which screen an intent targets. Results are read back from adapter contents, view
 * text, toasts and the stub's recordings list. The three tests cover the leaderboard orders,
 * liking a recording in the player, and the upload, download, play and delete actions of the local
 * record list.
 */
package com.drametro.android.kone.activity.kfriend;

import static com.drametro.android.kone.activity.main.BoxTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.luyin.RecordingTests;
import com.drametro.android.kone.activity.main.MainActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.service.HttpLoadRecordService;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** K-friends: everyone's recordings and the leaderboards; playing, liking and commenting on a recording. */
@RunWith(RobolectricTestRunner.class)
public class KFriendTest {
	/**
	 * Taken from WebStub.start() in phone() before every test; the tests read and seed its
	 * recordings list directly.
	 */
	private WebStub web;

	/**
	 * Starts the web stub once for the class; phone() also calls start before each test and keeps
	 * the instance it returns.
	 */
	@BeforeClass
	public static void startWeb() throws Exception {
		WebStub.start();
	}

	@AfterClass
	public static void stopWeb() {
		WebStub.stop();
	}

	@Before
	public void phone() throws Exception {
		web = WebStub.start();
		// Emptied so that counts such as the three leaderboard entries or the single uploaded row
		// come only from the current test.
		web.recordings.clear();
		// Reports external storage as mounted, because the tests write and check files under
		// AppConfig.RECORDS_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaInfo(60000, 0) gives every data source a 60000 ms duration and no preparation
		// delay, so players can prepare any recording.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the phone's decoder
	}

	/**
	 * Puts score and likes into the JSON as strings, like the other fields. The attach path is
	 * built from the id, so id "11" gives "/records/11.mp3". user_id is always "9".
	 */
	private void recording(String id, String title, String nickname, int score, int likes, String area) throws Exception {
		web.recordings.add(new JSONObject().put("id", id).put("title", title).put("nickname", nickname).put("user_id", "9")
				.put("avatar", "/a.png").put("attach", "/records/" + id + ".mp3").put("add_time", "1700000000")
				.put("score", String.valueOf(score)).put("dianzan", String.valueOf(likes)).put("area_id", area)
				.put("record_description", "").put("user_signature", ""));
	}

	/** A recording of mine on the phone, uploaded with the app's upload service; its record. */
	private RecordEntity uploaded(String title) throws Exception {
		// The local name is the title plus ".mp3", for example "我的歌.mp3". The same name is handed
		// to the service through setLocal_name.
		File f = new File(AppConfig.RECORDS_PATH, title + ".mp3");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 100 KB of zero bytes. Later waits compare downloaded files against this same length,
			// 100 * 1024.
			out.write(new byte[100 * 1024]);
		}
		RecordEntity r = new RecordEntity();
		r.setTitle(title);
		r.setLocal_name(f.getName());
		r.setRecord_description("唱得好");
		r.setArea_id("510100");
		r.setDianzan("0");
		Bundle b = new Bundle();
		b.putSerializable("key_recordentity", r);
		b.putInt("key_load_type", 1);
		// The session key comes from the stored user, so both callers log in with
		// RecordingTests.loggedIn before calling this.
		b.putString("key_session_key", AppConfig.getUser(RuntimeEnvironment.getApplication()).getSessionKey());
		// The size is taken before the service starts; the await below only passes once the stub
		// holds at least one more entry.
		int before = web.recordings.size();
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1. The upload may
		// finish later, so completion is polled rather than assumed.
		Robolectric.buildService(HttpLoadRecordService.class, new Intent().putExtras(b)).create().startCommand(0, 1);
		assertTrue(await(() -> web.recordings.size() > before, 5000));
		return r;
	}

	/**
	 * Returns titles in adapter order, which the leaderboard assertions compare. Every item must
	 * be a RecordEntity or the cast throws.
	 */
	private static List<String> titles(AdapterView<?> grid) {
		Adapter a = grid.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((RecordEntity) a.getItem(i)).getTitle());
		}
		return out;
	}

	/**
	 * Fails when the intent targets a different screen than expected, before anything is built
	 * from it.
	 */
	private static <T extends Activity> T open(Intent i, Class<T> screen) throws Exception {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, i).setup().get();
		// The condition is never true, so this only waits out the 100 ms timeout after setup.
		await(() -> false, 100);
		return a;
	}

	@Test
	public void everyonesRecordingsAndTheLeaderboardsByScoreLikesAndCity() throws Exception {
		recording("11", "甜蜜蜜", "小王", 80, 5, "510100");
		recording("12", "小城故事", "", 95, 1, "110100");
		recording("13", "月亮代表我的心", "阿梅", 60, 9, "510100");
		// Stores the current city in the kone_config preferences; the city screen's title is later
		// checked against it.
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", 0).edit().putString("l_city", "成都市").commit();
		MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		hub.findViewById(R.id.main_title_kfriend_ll).performClick();
		ListView friends = hub.findViewById(R.id.lv_kfriend);
		// A list with header views wraps its adapter, so the wrapped adapter is unwrapped to count
		// only the app's own rows.
		Adapter rows = friends.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) friends.getAdapter()).getWrappedAdapter() : friends.getAdapter();
		assertTrue(await(() -> rows.getCount() == 2, 5000)); // the header and one row of three
		// Row 1 holds the three recordings in insertion order: slot 1 is "甜蜜蜜", and slot 2 is
		// "小城故事", whose nickname is empty.
		View row = rows.getView(1, null, friends);
		assertEquals("甜蜜蜜", ((TextView) row.findViewById(R.id.tv_music_title_3_1)).getText().toString());
		// Slot 2's recording was added with nickname "", so the row shows the kfriend_no_nickname
		// string in its place.
		assertEquals(hub.getString(R.string.kfriend_no_nickname), ((TextView) row.findViewById(R.id.tv_nickname_3_2)).getText().toString());

		// The same header view is reused for all three leaderboard buttons; each click's intent is
		// read from the hub.
		View header = rows.getView(0, null, friends);
		header.findViewById(R.id.rl_top_score).performClick();
		PingfenActivity score = open(shadowOf(hub).getNextStartedActivity(), PingfenActivity.class);
		AdapterView<?> grid = score.findViewById(R.id.gv_renqi_gridview);
		assertTrue(await(() -> grid.getAdapter().getCount() == 3, 5000));
		// Highest score first: 95, 80, 60.
		assertEquals(List.of("小城故事", "甜蜜蜜", "月亮代表我的心"), titles(grid));

		header.findViewById(R.id.rl_top_hits).performClick();
		RenqiActivity likes = open(shadowOf(hub).getNextStartedActivity(), RenqiActivity.class);
		AdapterView<?> likesGrid = likes.findViewById(R.id.gv_renqi_gridview);
		assertTrue(await(() -> likesGrid.getAdapter().getCount() == 3, 5000));
		// Most likes first: 9, 5, 1.
		assertEquals(List.of("月亮代表我的心", "甜蜜蜜", "小城故事"), titles(likesGrid));

		header.findViewById(R.id.rl_top_area).performClick();
		DiquActivity city = open(shadowOf(hub).getNextStartedActivity(), DiquActivity.class);
		AdapterView<?> cityGrid = city.findViewById(R.id.gv_renqi_gridview);
		assertTrue(await(() -> cityGrid.getAdapter().getCount() == 2, 5000));
		// Only the two recordings with area_id 510100 are listed; "小城故事" (110100) is left out.
		assertEquals(List.of("甜蜜蜜", "月亮代表我的心"), titles(cityGrid));
		assertEquals("成都市", ((TextView) city.findViewById(R.id.tv_activity_title)).getText().toString());
	}

	@Test
	public void aRecordingIsPlayedLikedAndCommentedOn() throws Exception {
		// A logged-in account is needed because uploaded() reads the stored session key.
		RecordingTests.loggedIn("13900000101");
		uploaded("我的歌");
		PingfenActivity score = Robolectric.buildActivity(PingfenActivity.class, new Intent(RuntimeEnvironment.getApplication(), PingfenActivity.class)).setup().get();
		AdapterView<?> grid = score.findViewById(R.id.gv_renqi_gridview);
		assertTrue(await(() -> grid.getAdapter().getCount() == 1, 5000));
		// Clicks position 0, the only item: the recording uploaded above.
		grid.performItemClick(null, 0, 0);
		RecordPlayerActivity player = open(shadowOf(score).getNextStartedActivity(), RecordPlayerActivity.class);
		String attach = web.recordings.get(0).getString("attach");
		// The kept file is named after the last path segment of the attach URL, for example
		// "/records/x.mp3" gives "x.mp3".
		File kept = new File(AppConfig.RECORDS_PATH, attach.substring(attach.lastIndexOf('/') + 1));
		assertTrue(await(() -> kept.length() == 100 * 1024, 5000)); // streamed while playing, then kept on the phone

		TextView like = player.findViewById(R.id.player_praise);
		like.performClick();
		assertTrue(await(() -> "赞(1)".equals(like.getText().toString()), 5000));
		// The second click on the same recording must not count again. The toast is checked here,
		// and the stored like count must still be "1".
		like.performClick(); // once a member
		assertTrue(await(() -> "已结点过赞了".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("1", web.recordings.get(0).getString("dianzan"));

		player.findViewById(R.id.player_comment).performClick();
		assertEquals("no comment service", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Drains started-service intents until one targets class c, discarding the others. If none
	 * matches, getNextStartedService returns null and the loop throws.
	 */
	private static Intent service(Activity a, Class<?> c) {
		Intent i;
		while (!(i = shadowOf(a).getNextStartedService()).getComponent().getClassName().equals(c.getName())) {
		}
		return i;
	}

	@Test
	public void myRecordingsOnThePhoneAreUploadedDownloadedPlayedAndDeleted() throws Exception {
		String me = RecordingTests.loggedIn("13900000102");
		// uploaded() creates a server-side entry; deleting its file next leaves it only in the
		// cloud.
		uploaded("云端的歌"); // uploaded from another phone: in the cloud, not on this one
		new File(AppConfig.RECORDS_PATH, "云端的歌.mp3").delete();
		File f = new File(AppConfig.RECORDS_PATH, "新录的歌.mp3");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[2048]);
		}
		// Stores a recording for the current user that exists only on the phone, backed by the
		// 2048-byte file written above.
		new RecordMusicDao(RuntimeEnvironment.getApplication()).insertOneRecordMusic(new RecordEntity(0, "", me, "新录的歌", "", "", "", "", "",
				"1700000000", "", "", "", f.getName(), "0", false, 0, 0, "", "", "0"));
		Activity a = Robolectric.buildActivity(com.drametro.android.kone.activity.music.MyRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.drametro.android.kone.activity.music.MyRecordActivity.class).putExtra("recordtype", 8211)).setup().get();
		ListView list = a.findViewById(R.id.local_record_lv);
		// Two rows: the local-only recording and the cloud-only one.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
		// Row 1 is the cloud-only recording, so its download control is visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.local_record_listitem_down_ll).getVisibility());

		list.getAdapter().getView(0, null, list).findViewById(R.id.local_record_listitem_upload_ll).performClick();
		android.app.Dialog describe = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Committing with an empty description must only show the reminder toast.
		describe.findViewById(R.id.btn_commit_upload_record).performClick();
		assertTrue(com.drametro.android.kone.activity.main.BoxTests.awaitToast(R.string.please_input_content_remind)); // a description is required
		((TextView) describe.findViewById(R.id.et_description)).setText("第一次录音");
		describe.findViewById(R.id.btn_commit_upload_record).performClick();
		// The new upload should be appended at this index, so the description check below reads
		// web.recordings.get(cloud).
		int cloud = web.recordings.size();
		// The activity only starts the service intent; the test runs the service itself with that
		// intent.
		Robolectric.buildService(HttpLoadRecordService.class, service(a, HttpLoadRecordService.class)).create().startCommand(0, 1);
		assertTrue(await(() -> web.recordings.size() == cloud + 1, 5000));
		assertEquals("第一次录音", web.recordings.get(cloud).getString("record_description"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.local_record_listitem_down_ll).performClick();
		Robolectric.buildService(HttpLoadRecordService.class, service(a, HttpLoadRecordService.class)).create().startCommand(0, 1);
		// Entry 0 is the one uploaded at the start of the test. Its file name comes from the
		// attach URL, and its length must reach the uploaded 100 KB.
		String attach = web.recordings.get(0).getString("attach");
		File got = new File(AppConfig.RECORDS_PATH, attach.substring(attach.lastIndexOf('/') + 1));
		assertTrue(await(() -> got.length() == 100 * 1024, 5000));

		list.getAdapter().getView(0, null, list).findViewById(R.id.local_record_listitem_play_ll).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordPlayerActivity.class.getName(), play.getComponent().getClassName());
		// Playing from this list marks the recording as local through the isLocal extra.
		assertTrue(play.getBooleanExtra("isLocal", false));

		Thread.sleep(850); // past the double-tap guard
		// The id is read before deleting, because the row disappears from the adapter.
		String id = ((RecordEntity) list.getAdapter().getItem(1)).getId();
		list.getAdapter().getView(1, null, list).findViewById(R.id.local_record_listitem_delete_ll).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 1, 5000));
		// The delete must also remove the entry from the server side, not only from the list.
		assertTrue(web.recordings.stream().noneMatch(r -> id.equals(r.optString("id"))));
	}
}
