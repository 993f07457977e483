/*
 * Makes a photo MV end to end: a song tapped in MVPhotoActivity opens MVEditActivity, photos
 * picked there lead on to MVSendActivity, and submitting a description pushes the MV through
 * WebStub. Robolectric does not launch the screens itself, so each one is built by hand from the
 * intent the previous screen started. Native graphics mode lets Bitmap.compress write real PNG
 * bytes, and the final check compares those bytes. The box and the web server are stopped once,
 * after all tests of the class.
 */
package com.drametro.android.kone.activity.mv;

import static com.drametro.android.kone.activity.main.BoxTests.await;
import static com.drametro.android.kone.activity.main.BoxTests.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.luyin.RecordingTests;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.dao.DBCopy;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Photo MV: a song from the list, photos picked from the phone, the MV made and sent to the TV. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMvTest {
	/**
	 * Stops the box and the web server once, after every test of the class has run.
	 */
	@AfterClass
	public static void stopStandIns() {
		KtvBox.stop();
		WebStub.stop();
	}

	/**
	 * Writes n PNG files into the app's cache directory. Each image is 40 + i pixels wide, so the
	 * contents differ: for n = 7 the widths run from 40 to 46. The check that no photo was sent
	 * twice relies on those distinct bytes.
	 */
	private static ArrayList<String> photos(int n) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(f.getPath());
		}
		return paths;
	}

	@Test
	public void photosPickedForASongBecomeAnMvOnTheTv() throws Exception {
		WebStub web = WebStub.start();
		DaoFactory.Close("konebox_db.db");
		// Closing the database before copying the bundled catalogue makes the copy replace any
		// database left open by an earlier test.
		new DBCopy(RuntimeEnvironment.getApplication()).createDefaultDataBase(); // the bundled catalogue
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecordingTests.loggedIn("13900000201");
		BoxTests.bindByScan();

		MVPhotoActivity songs = RecordingTests.fromHub(R.id.layout_photo_mv, MVPhotoActivity.class);
		ListView list = songs.findViewById(R.id.lst_photo_mv);
		// The song list loads asynchronously; the test waits for at least one row before tapping
		// row 0.
		assertTrue(await(() -> list.getAdapter().getCount() > 0, 5000));
		Thread.sleep(850); // past the double-tap guard
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_song_top_left_button).performClick();
		MVEditActivity edit = Robolectric.buildActivity(MVEditActivity.class, shadowOf(songs).getNextStartedActivity()).setup().get();
		// The song passed to the edit screen is kept so its id can be compared with the song_id of
		// the pushed MV.
		SongEntity song = (SongEntity) edit.getIntent().getSerializableExtra("key_edit_mv_song_entity");

		edit.findViewById(R.id.tv_edit_mv_next).performClick();
		// Pressing next before any photo is chosen must be refused with the minimum-photos toast.
		assertTrue(awaitToast(R.string.toast_select_min_photo)); // not enough photos yet
		GridView grid = edit.findViewById(R.id.gv_edit_mv_photo);
		// Tapping the first cell starts the picker. The short wait lets that start be recorded
		// before it is read, and the picker must allow up to 12 photos.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_show_photo).performClick();
		await(() -> false, 50);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(12, pick.getIntExtra("intent_max_num", 0));
		// Returns seven file paths as the picker's result, as if the user had chosen them.
		shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().putExtra("intent_selected_picture", photos(7)));
		edit.findViewById(R.id.tv_edit_mv_next).performClick();
		MVSendActivity send = Robolectric.buildActivity(MVSendActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.edt_make_mv_content)).setText("生日快乐");
		send.findViewById(R.id.tv_make_mv_submit).performClick();

		// Waits up to 10 s for a pushed message of type SEND_MV, then reads the last pushed entry
		// as the MV.
		assertTrue(await(() -> web.pushed.stream().anyMatch(p -> "SEND_MV".equals(p.optString("type"))), 10000));
		JSONObject mv = web.pushed.get(web.pushed.size() - 1);
		assertEquals(song.getSONGID(), mv.getString("song_id"));
		assertEquals("生日快乐", mv.getString("description"));
		// The photos field holds a JSON array encoded inside a string, so it is parsed a second
		// time.
		org.json.JSONArray sent = new org.json.JSONArray(mv.getString("photos"));
		assertEquals(7, sent.length());
		java.util.Set<String> distinct = new java.util.HashSet<>();
		for (int i = 0; i < 7; i++) { // in the order the app numbered them
			assertTrue(sent.getString(i).endsWith("-img" + i));
			// Each URL is fetched and its bytes are Base64-encoded into a set. Because each source
			// PNG has a different width, seven distinct encodings show that each photo was
			// uploaded once.
			distinct.add(java.util.Base64.getEncoder().encodeToString(new java.net.URL(sent.getString(i)).openStream().readAllBytes()));
		}
		assertEquals(7, distinct.size()); // each chosen photo sent, none twice
		// Submitting must close all three screens, not just the last one.
		assertTrue(await(() -> send.isFinishing() && edit.isFinishing() && songs.isFinishing(), 5000));
	}
}
