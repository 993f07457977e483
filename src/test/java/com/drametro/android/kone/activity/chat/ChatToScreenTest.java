/*
 * Starts WebStub once for the class and binds to a box by scanning before each test, with external
 * storage mounted so the screens can read and write files. Each test drives a chat screen with
 * Robolectric, then waits for the box or WebStub to record what was sent: barrages, HTTP push
 * commands or a feedback entry. Pushes are counted by exact command text, so each check also fixes
 * how many times a push was sent.
 */
package com.drametro.android.kone.activity.chat;

import static com.drametro.android.kone.activity.main.BoxTests.await;
import static com.drametro.android.kone.activity.main.BoxTests.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.adapter.chat.UploadMp3Adapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.chat.ChatInfo;
import com.drametro.android.kone.model.chat.Mp3Info;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Chat to the TV, missing-song report and pushing a file, against the box and web stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatToScreenTest {
	/**
	 * Replaced by each bound() call, so each test reads the box it bound to.
	 */
	private static KtvBox box;

	@BeforeClass
	public static void startWeb() throws Exception {
		WebStub.start();
	}

	@AfterClass
	public static void stopStandIns() {
		KtvBox.stop();
		WebStub.stop();
	}

	@Before
	public void bound() throws Exception {
		box = BoxTests.bindByScan(); // as a user binds: scanning the box's QR code
		AppConfig.IS_GETUI_4G_MODE = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs(); // a phone's storage is there
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static long pushes(String cmd) {
		// Counts the box's commands that equal "HTTP / " followed by the command name.
		return box.commands().stream().filter(c -> c.equals("HTTP / " + cmd)).count();
	}

	/**
	 * Writes a zero-filled file of the given size into the cache directory; only its path and size
	 * matter to the screens.
	 */
	private static File file(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	@Test
	public void textBarrageAndMagicReachTheScreen() throws Exception {
		ChatActivity chat = open(ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(await(() -> box.barrages().contains("大家好"), 5000));
		ListView lines = chat.findViewById(R.id.message_chat_listview);
		// The last chat row must hold the text just sent.
		ChatInfo last = (ChatInfo) lines.getAdapter().getItem(lines.getAdapter().getCount() - 1);
		assertEquals("大家好", last.content);

		ListView barrage = chat.findViewById(R.id.barrage_listview);
		barrage.performItemClick(null, 1, 1);
		// The preset at position 1 must reach the box as the same text the list holds.
		assertTrue(await(() -> box.barrages().contains(barrage.getAdapter().getItem(1)), 5000));

		GridView magic = chat.findViewById(R.id.gv_magic_expression);
		magic.performItemClick(null, 4, 4);
		// The fifth magic expression must lead to exactly one magic push.
		assertTrue(await(() -> pushes("httpCmd_magicExp") == 1, 5000));
	}

	@Test
	public void pickedPhotoAndGraffitiArePushedToTheTv() throws Exception {
		ChatActivity chat = open(ChatActivity.class);
		chat.findViewById(R.id.img_send_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra("to_photo_from_where", 0)); // the picker hands the photo back
		// Hands back a 2048-byte picture under the local-photo request code, as the picker would.
		shadowOf(chat).receiveResult(pick, ChatAllPhotoActivity.REQUEST_CODE_LOCAL,
				new Intent().putExtra("photo_choose", file("beach.png", 2048).getPath()));
		assertTrue(await(() -> pushes("httpCmd_pushPicture") == 1, 5000));

		chat.findViewById(R.id.img_send_graffiti).performClick();
		Intent draw = shadowOf(chat).getNextStartedActivity();
		// The graffiti screen is built from the intent the chat screen started; pressing send
		// writes the drawing and sets its path as the result.
		GraffitiActivity graffiti = Robolectric.buildActivity(GraffitiActivity.class, draw).setup().get();
		graffiti.findViewById(R.id.tv_graffiti_send).performClick();
		Intent drawn = shadowOf(graffiti).getResultIntent();
		assertTrue(new File(drawn.getStringExtra("send_tuya_photo")).length() > 0);
		// The graffiti screen's own result code and data go back to the chat screen, which pushes
		// a second picture.
		shadowOf(chat).receiveResult(draw, shadowOf(graffiti).getResultCode(), drawn);
		assertTrue(await(() -> pushes("httpCmd_pushPicture") == 2, 5000));
	}

	@Test
	public void missingSongIsReportedOnlyWithASongOrASinger() throws Exception {
		SongFeedbackActivity report = open(SongFeedbackActivity.class);
		report.findViewById(R.id.btn_feedback_determine).performClick();
		// With both fields empty, nothing is recorded.
		assertTrue(WebStub.start().feedback.isEmpty());
		((EditText) report.findViewById(R.id.ed_input_songname)).setText("青花瓷");
		((EditText) report.findViewById(R.id.ed_input_singername)).setText("周杰伦");
		report.findViewById(R.id.btn_feedback_determine).performClick();
		assertTrue(awaitToast(R.string.feedback_success));
		// Song and singer are joined with '#', including a trailing one.
		assertEquals("青花瓷#周杰伦#", WebStub.start().feedback.get(0).getString("content"));
	}

	@Test
	public void mp3IsPushedToTheTvUnlessOverTheSizeLimit() throws Exception {
		Mp3Info small = new Mp3Info();
		small.setTitle("甜蜜蜜");
		small.setUrl(file("tmm.mp3", 4096).getPath());
		small.setSize(4096);
		Mp3Info big = new Mp3Info();
		big.setTitle("长歌");
		big.setUrl(small.getUrl());
		// One byte over 70 MiB: 70 * 1024 * 1024 + 1 = 73400321, sharing the small file's path so
		// only the size differs.
		big.setSize(70 * 1024 * 1024 + 1);
		ChatLocalMp3Activity screen = open(ChatLocalMp3Activity.class);
		ListView list = screen.findViewById(R.id.lv_chat_mp3_listview);
		// The adapter is set directly with the big item first, so the screen's own scan of the
		// phone plays no part.
		list.setAdapter(new UploadMp3Adapter(screen, Arrays.asList(big, small)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_send_music).performClick();
		assertTrue(awaitToast(R.string.toast_video_big_size));
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_send_music).performClick();
		assertTrue(await(() -> pushes("httpCmd_pushSong") == 1, 5000));
		// An mp3 is pushed as a song, never as an mpg.
		assertFalse(box.commands().contains("HTTP / httpCmd_pushMpg"));
	}
}
