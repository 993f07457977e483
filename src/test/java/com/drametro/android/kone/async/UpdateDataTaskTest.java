package com.drametro.android.kone.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.DBCopy;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.stub.box.KtvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The song library update: the box's song files and kone.sql (GB18030) replace the bundled catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDataTaskTest {

	@After
	public void stop() {
		KtvBox.stop();
		DaoFactory.Close("konebox_db.db");
		AppConfig.FTP_URL = "";
	}

	private static void write(File dir, String name, String text) throws Exception {
		// The files are written in GB18030, the encoding the class comment gives for the box's
		// data.
		Files.write(new File(dir, name).toPath(), text.getBytes(Charset.forName("gb18030")));
	}

	@Test
	public void updateReplacesTheCatalogue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The bundled copy comes first; its 27 hot songs are the baseline that the update must
		// replace.
		new DBCopy(app).createDefaultDataBase();
		SongMusicDao songs = new SongMusicDao(app);
		assertEquals(27, songs.getHotTopListSong(0, 50).size());

		File dir = Files.createTempDirectory("box-songs").toFile();
		// Tab-separated rows: one song, whose singer field joins two names with @, and one film.
		write(dir, "song.cluster", "song\t20001\t1\t新歌一号\t60\t1\t1\t4\t新人@陈雨\tXGYH\t5\t1\n"
				+ "film\tF9001\t1\t新片\t60\t剧情\t38\t7.0\tDB9001\tXP\t3\t5400\n");
		write(dir, "singer.dat", "S100\t新人\tXR\t10\t1\t2\n");
		write(dir, "topsinger.dat", "S100\n");
		write(dir, "kone.sql", "INSERT INTO song_type VALUES ('流行', 1, '0');\n"
				+ "INSERT INTO lang_type VALUES ('国语', 1);\n"
				+ "INSERT INTO singer_type VALUES (1, '全部歌星', '88', '8');\n");
		// The box running from an earlier start is stopped first, so that it restarts serving the
		// temporary directory.
		KtvBox.stop();
		KtvBox.start(KtvBox.DEFAULT_ROOM_CODE, dir);
		AppConfig.FTP_URL = KtvBox.HOST;
		// The multi-box path, as opposed to the single-mode refresh in the second test.
		AppConfig.IS_SINGLE = false;

		UpdateDataTask task = new UpdateDataTask(app, true);
		task.execute();
		// get blocks until the background work ends; idling the main looper then delivers what the
		// task posts back, such as its broadcasts.
		assertTrue(task.get());
		shadowOf(Looper.getMainLooper()).idle();

		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.contains("com.drametro.kone.update_music_db_success_date"));
		songs = new SongMusicDao(app);
		// One hot song where there were 27: the catalogue was replaced, not merged.
		assertEquals(1, songs.getHotTopListSong(0, 50).size());
		// The second name in the song's singer field finds the song.
		assertEquals("新歌一号", songs.getSongBySingerName("陈雨", 0, 50).get(0).getSONG());
		assertEquals("新人", new SingerMusicDao(app).GetHitSingerList().get(0).getSINGER());
		ClassifyMusicDao classes = new ClassifyMusicDao(app);
		assertEquals("流行", classes.getAllClass().get(0).getName());
		// Exactly the one class inserted by kone.sql.
		assertEquals(1, classes.getAllClass().size());
		assertEquals("国语", classes.getAllLanguageClass().get(0).getName());
		assertEquals(1, classes.getAllSingerClass().size());
		assertEquals("F9001", new LocalMovieDao(app).GetAllLocalMovieList().get(0).getFILMID());
	}

	/** After a bind by scan (single mode, the box's FTP address), the refresh the bind starts reads the box's song.dat. */
	@Test
	@Config(application = KoneApplication.class) // the app's screens need it
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void singleModeRefreshAfterABind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new DBCopy(app).createDefaultDataBase();
		BoxTests.bindByScan();
		// The bind by scan starts the update service; the test checks only the extra value that
		// the service is started with.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(4103, update.getIntExtra("update", 0));
		// Run by hand, since Robolectric only records the service start.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		assertTrue(BoxTests.awaitToast(R.string.update_music_db_success));
		assertEquals(4, new SongMusicDao(app).getHotTopListSong(0, 50).size()); // the box's four songs
	}
}
