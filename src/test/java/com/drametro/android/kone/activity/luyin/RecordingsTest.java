/*
 * Robolectric tests of the recording screens against a KtvBox and a WebStub. Before each test a
 * fresh box is bound by scan and a newly registered phone number is logged in. KtvLuyinActivity
 * holds fragments: page 0 lists the box's recordings and page 1 lists the user's cloud recordings,
 * both read through list(). The tests check the commands the box received, the stub's recordings,
 * works and pushed lists, alert dialogs and toasts. Each test ends by publishing a recording as a
 * work through publish(), except the first, which checks the published work's attach address and
 * the cloud list instead.
 */
package com.drametro.android.kone.activity.luyin;

import static com.drametro.android.kone.activity.main.BoxTests.await;
import static com.drametro.android.kone.activity.main.BoxTests.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.ChatAllPhotoActivity;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.LuyinEntity;
import com.drametro.android.kone.service.MyluyinWorksUploadService;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Box recordings (switch, list, upload) and my cloud recordings (list, delete, publish and share), behind the hub's login and bind gates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingsTest {
	/**
	 * The bound box, fresh for each test; its command log shows what the app sent.
	 */
	private KtvBox box;
	private WebStub web;
	/**
	 * Id of the account logged in before each test, compared against member_id values.
	 */
	private String me;

	@BeforeClass
	public static void startWeb() throws Exception {
		WebStub.start();
	}

	/**
	 * Stops both the box and the web stub after all tests.
	 */
	@AfterClass
	public static void stopStandIns() {
		KtvBox.stop();
		WebStub.stop();
	}

	@Before
	public void loggedInAndBound() throws Exception {
		web = WebStub.start();
		KtvBox.stop(); // a fresh box: its recordings are this test's
		// Binds the app to the new box by a scanned code, as a user does.
		box = BoxTests.bindByScan();
		// The static flag is set back to false before every test.
		AppConfig.IS_GETUI_4G_MODE = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new number each time: 1000 plus the stored recordings and works, so an empty stub
		// gives "13800001000". Later tests see more entries and therefore register a different
		// account.
		me = RecordingTests.loggedIn("1380000" + (1000 + web.recordings.size() + web.works.size()));
	}

	/**
	 * Finds the list inside the fragment at index page: 0 for the box recordings, 1 for the cloud
	 * recordings.
	 */
	private static ListView list(KtvLuyinActivity a, int page) {
		return (ListView) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(page)
				.getView().findViewById(R.id.lst_fragment_luyin);
	}

	@Test
	public void boxRecordsWhenSwitchedOnListsItsRecordingsAndUploadsOne() throws Exception {
		KtvLuyinActivity a = RecordingTests.fromHub(R.id.layout_sound_recording, KtvLuyinActivity.class);
		assertTrue(awaitToast(R.string.record_music_get_failed)); // nothing recorded yet
		ToggleButton onOff = a.findViewById(R.id.togbtn_setting_luyin_switching);
		// The screen asks the box for its recording state; the toggle is only pressed after that
		// request and a further 300 ms wait.
		assertTrue(await(() -> box.commands().stream().anyMatch(c -> c.endsWith("GET_RECORD_STATE==>")), 5000));
		await(() -> false, 300);
		onOff.performClick();
		// Switching on sends RECORD_ENABLE with value 1; the songs sung afterwards are recorded.
		assertTrue(await(() -> box.commands().stream().anyMatch(c -> c.endsWith("RECORD_ENABLE==>1")), 5000));
		RecordingTests.sing("10001", "月亮代表我的心");
		RecordingTests.sing("10002", "甜蜜蜜");

		a.findViewById(R.id.tv_switch_ktv_luyin).performClick();
		ListView rows = list(a, 0);
		// Both sung songs are listed.
		assertTrue(await(() -> rows.getAdapter().getCount() == 2, 5000));
		Thread.sleep(850); // past the double-tap guard
		// Row 1 is "月亮代表我的心", the song sung first; the published entity below confirms it.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.layout_song_top_right_button).performClick();
		// The upload command must carry the logged-in member's id.
		assertTrue(await(() -> box.commands().stream().anyMatch(c -> c.contains("uploadRecord_V8==>") && c.contains("\"member_id\":\"" + me + "\"")), 5000));
		String shared = a.getString(R.string.text_upload_rec_info);
		assertTrue(await(() -> shared.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 8000));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.text_upload_rec_info), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // share: publish it as a work
		await(() -> false, 50);
		Intent publish = shadowOf(a).getNextStartedActivity();
		// The positive button starts the publish screen with the uploaded recording as a
		// LuyinEntity extra.
		LuyinEntity up = (LuyinEntity) publish.getSerializableExtra("key_luyinentity");
		assertEquals("月亮代表我的心", up.getSong());
		// the box uploaded it: the work's address, composed as the publish screen does, is served
		assertEquals(200, ((HttpURLConnection) new URL("http://api.example" + up.getAttach()).openConnection()).getResponseCode());

		onOff.performClick();
		// Switching off sends RECORD_ENABLE with value 0.
		assertTrue(await(() -> box.commands().stream().anyMatch(c -> c.endsWith("RECORD_ENABLE==>0")), 5000));
		ListView mine = list(RecordingTests.fromHub(R.id.layout_sound_recording, KtvLuyinActivity.class), 1); // my cloud recordings
		// A new hub visit's cloud page must show exactly one recording, with the same attach as
		// the one uploaded.
		assertTrue(await(() -> mine.getAdapter().getCount() == 1 && up.getAttach().equals(((LuyinEntity) mine.getAdapter().getItem(0)).getAttach()), 5000));
	}

	@Test
	public void in4gModeTheBoxListsEachRecordingOnceAndOneIsUploadedAndPublished() throws Exception {
		// Recording is switched on with a direct box command, before the scan that binds and logs
		// in.
		BoxTests.boxGets("RECORD_ENABLE==>1");
		RecordingTests.sing("10001", "月亮代表我的心");
		RecordingTests.sing("10002", "甜蜜蜜");
		BoxTests.scan("koneapp://konekg/bind/?code=88888888&ip=127.0.0.1&mac=" + box.mac + "&cid=C1&stb=q10&type=loginQ10"); // binds and logs in
		KtvLuyinActivity a = RecordingTests.fromHub(R.id.layout_sound_recording, KtvLuyinActivity.class);
		a.findViewById(R.id.tv_switch_ktv_luyin).performClick();
		ListView rows = list(a, 0);
		// At least two SEND_GET_RECORDLIST pushes must reach the stub before the list is checked.
		assertTrue(await(() -> web.pushed.stream().filter(p -> "SEND_GET_RECORDLIST".equals(p.optString("type"))).count() >= 2
				&& rows.getAdapter().getCount() > 0, 8000));
		await(() -> false, 1000); // both answers in
		// Two answers came in, yet each recording appears once: two rows, not four.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("月亮代表我的心", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_top_music_name)).getText().toString());
		Thread.sleep(850); // past the double-tap guard
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.layout_song_top_right_button).performClick();
		String shared = a.getString(R.string.text_upload_rec_info);
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shared.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 8000));
		assertEquals(me, web.recordings.get(web.recordings.size() - 1).getString("member_id")); // the member logged in on the box
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The uploaded recording's work, with attach as a full URL that must be served.
		JSONObject published = publish(a, "甜蜜的歌");
		assertEquals(200, ((HttpURLConnection) new URL(published.getString("attach")).openConnection()).getResponseCode());
	}

	@Test
	public void myCloudRecordingsAreListedDeletedAndOneIsPublishedAsAWorkAndShared() throws Exception {
		// Two cloud recordings owned by the current account, with attach paths "/501" and "/502".
		web.recordings.add(new JSONObject().put("id", "501").put("member_id", me).put("song", "甜蜜蜜").put("singer", "邓丽君").put("attach", "/501"));
		web.recordings.add(new JSONObject().put("id", "502").put("member_id", me).put("song", "小城故事").put("singer", "邓丽君").put("attach", "/502"));
		KtvLuyinActivity a = RecordingTests.fromHub(R.id.layout_sound_recording, KtvLuyinActivity.class);
		ListView mine = list(a, 1);
		assertTrue(await(() -> mine.getAdapter().getCount() == 2, 5000));
		Thread.sleep(850); // past the double-tap guard
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.layout_item_delete_luyin).performClick();
		// Row 0 was 501, so after the delete one row remains and 501 is gone from the stub.
		assertTrue(awaitToast(R.string.fav_delete_success));
		assertEquals(1, mine.getAdapter().getCount());
		assertTrue(web.recordings.stream().noneMatch(r -> "501".equals(r.optString("id"))));

		// The remaining row is 502.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.layout_item_share_luyin).performClick();
		JSONObject published = publish(a, "我的小城");
		assertEquals("我的小城", published.getString("title"));
		// The relative attach "/502" is stored with the host prefixed.
		assertEquals("http://api.example/502", published.getString("attach"));
		assertEquals(me, published.getString("member_id"));
	}

	/** Publishes the recording on the edit screen the activity started: a name and a cover, then the upload service; the work stored. */
	private JSONObject publish(KtvLuyinActivity a, String title) throws Exception {
		await(() -> false, 50); // a dialog's button click arrives through the main looper
		// The activity only started the edit screen; it is built here from that intent.
		MyLuyinEditWorkActivity work = Robolectric.buildActivity(MyLuyinEditWorkActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) work.findViewById(R.id.et_edit_work_name)).setText(title);
		work.findViewById(R.id.tv_send_work).performClick();
		assertTrue(awaitToast(R.string.toast_luyin_img_empty)); // a cover is required
		work.findViewById(R.id.img_work_cover).performClick();
		// Tapping the cover must open the photo chooser; its result is supplied below instead.
		Intent pick = shadowOf(work).getNextStartedActivity();
		assertEquals(ChatAllPhotoActivity.class.getName(), pick.getComponent().getClassName());
		// A 40×30 PNG written to the cache directory serves as the chosen cover.
		File cover = new File(work.getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the cover path in the photo_choose extra, as the chooser's result.
		shadowOf(work).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("photo_choose", cover.getPath()));
		work.findViewById(R.id.tv_send_work).performClick();
		Intent upload;
		// Skips any other started services until the works upload service's intent, then runs that
		// service directly.
		while (!(upload = shadowOf(work).getNextStartedService()).getComponent().getClassName().equals(MyluyinWorksUploadService.class.getName())) {
		}
		Robolectric.buildService(MyluyinWorksUploadService.class, upload).create().startCommand(0, 1);
		assertTrue(await(() -> work.isFinishing(), 8000)); // published; sharing ended (no sharing service here) and the screen closed
		// The newest work in the stub is the one just published.
		return web.works.get(web.works.size() - 1);
	}
}
