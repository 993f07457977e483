/*
 * One KtvBox is started for the whole class with playsH3 set, and before each test the H3 config
 * is pointed at KtvBox.HOST on port 8080, as discovery would leave it. The first test clears that
 * config and checks that discovery from the bind screen writes the same values. The others open
 * each screen with Robolectric, press buttons on rows built by the adapters, and poll the box's
 * ordered list, commands and connections, or the adapters' counts, with BoxTests.await until a
 * timeout. Because the box lives across tests, its ordered list keeps earlier orders, so checks
 * count from its size at the start of each step.
 */
package com.drametro.android.kone.activity.H3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BindActivity;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.fragment.H3MainActivity;
import com.drametro.android.kone.service.UdpH3BroadcasterService;
import com.drametro.android.kone.stub.box.KtvBox;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The H3 box: finding it, ordering songs by search, singer, category and language, the ordered list and the remote keys, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class H3Test {
	/**
	 * Static and shared by every test, so songs ordered in one test are still on the box in the
	 * next.
	 */
	private static KtvBox box;

	@BeforeClass
	public static void startBox() throws Exception {
		box = KtvBox.start();
		box.playsH3 = true;
	}

	@AfterClass
	public static void stopBox() {
		KtvBox.stop();
	}

	@Before
	public void found() {
		// what finding the box leaves behind (UdpH3BroadcasterService)
		H3Config.H3_BASE_URL = "http://" + KtvBox.HOST + ":8080/";
		H3Config.H3_BOX_IP = KtvBox.HOST;
		AppConfig.IS_GETUI_4G_MODE = false;
	}

	/**
	 * Uses the given intent, or a plain one for the screen class when none is given.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent).setup().get();
		// A condition that never holds, so this only gives the screen up to 100 ms of startup work
		// before the test goes on.
		BoxTests.await(() -> false, 100);
		return a;
	}

	private static boolean rows(ListView list, int n) throws InterruptedException {
		// True once the adapter holds exactly n rows within 5 s.
		return BoxTests.await(() -> list.getAdapter().getCount() == n, 5000);
	}

	/** Presses a button of a list row as the adapter binds it (after the 800 ms double-tap guard). */
	private static void press(ListView list, int row, int button) throws InterruptedException {
		Thread.sleep(850);
		// A fresh row is built through getView with no recycled view, so the click runs the
		// listeners the adapter binds, with no layout needed.
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
	}

	private boolean boxOrdered(String... ids) throws InterruptedException {
		return BoxTests.await(() -> box.orderedIds().equals(Arrays.asList(ids)), 5000);
	}

	@Test
	public void foundFromTheBindScreenItShowsItsSongsAndTheRemoteReachesIt() throws Exception {
		// Cleared so that the bind screen must find the box itself.
		H3Config.H3_BASE_URL = "";
		H3Config.H3_BOX_IP = "";
		BoxTests.onLoopbackWifi();
		BindActivity bind = BoxTests.bindScreen();
		// Runs the service the bind screen started, as the system would, with flags 0 and start id
		// 1.
		Robolectric.buildService(UdpH3BroadcasterService.class, shadowOf(bind).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(BoxTests.await(bind::isFinishing, 8000)); // bound to the H3 box
		// Discovery must leave the same values that found() sets for the other tests.
		assertEquals("http://" + KtvBox.HOST + ":8080/", H3Config.H3_BASE_URL);
		assertEquals(KtvBox.HOST, H3Config.H3_BOX_IP);
		ActivityController<H3MainActivity> screen = Robolectric.buildActivity(H3MainActivity.class).setup();
		H3MainActivity hub = screen.get();
		assertTrue(rows(hub.findViewById(R.id.noSlist_h3_hitlist), 5));
		hub.findViewById(R.id.layout_fragment_remote_control).performClick();
		assertTrue(BoxTests.awaitToast(R.string.get_server_success)); // the remote reached the box
		hub.findViewById(R.id.imgbtn_volume_plus).performClick();
		hub.findViewById(R.id.layout_h3_control_mainpage).performClick();
		// Each key is expected as two commands, ending #0 and #1; containsAll does not check their
		// order.
		assertTrue(BoxTests.await(() -> box.commands().containsAll(Arrays.asList(
				"WS KEY_VOL_UP#0", "WS KEY_VOL_UP#1", "WS KEY_HOME#0", "WS KEY_HOME#1")), 5000));
		// Cleared so the wait below sees a toast from the new remote, not the one already shown.
		ShadowToast.reset();
		screen.recreate(); // turned: the new remote replaces the old one's connection
		assertTrue(BoxTests.awaitToast(R.string.get_server_success));
		// After the recreate the box holds a single remote connection.
		assertTrue(BoxTests.await(() -> box.remotes() == 1, 5000));
	}

	@Test
	public void orderBySearchSingerCategoryAndLanguage() throws Exception {
		H3MusicAndSingerSearchActivity search = open(H3MusicAndSingerSearchActivity.class, null);
		((TextView) search.findViewById(R.id.et_h3_search_keyword)).setText("HK");
		search.findViewById(R.id.tv_h3_search_go).performClick();
		ListView found = search.findViewById(R.id.lv_h3_search_music);
		assertTrue(rows(found, 1));
		int before = box.orderedIds().size();
		press(found, 0, R.id.layout_song_top_left_button);
		// The ordered song is appended, so it sits at the old size's index: with 4 songs already
		// there, at index 4.
		assertTrue(BoxTests.await(() -> box.orderedIds().size() == before + 1 && box.orderedIds().get(before).equals("300004"), 5000));

		H3SingerActivity singers = open(H3SingerActivity.class, null);
		ListView singerList = singers.findViewById(R.id.lv_h3_list_music);
		assertTrue(rows(singerList, 3));
		singerList.performItemClick(null, 0, 0);
		// Tapping the first singer starts the singer page; its intent is used to open that page
		// here.
		Intent home = shadowOf(singers).getNextStartedActivity();
		H3SingerHomePageActivity page = open(H3SingerHomePageActivity.class, home);
		assertEquals("邓丽君", ((TextView) page.findViewById(R.id.tv_h3_singer_home_name)).getText().toString());
		ListView songs = page.findViewById(R.id.lv_h3_singer_home_music);
		assertTrue(rows(songs, 2));
		// The right button on the second song moves it to the front of the box's list.
		press(songs, 1, R.id.layout_song_top_right_button);
		assertTrue(BoxTests.await(() -> box.orderedIds().indexOf("300002") == 0, 5000));

		H3MusicClassActivity classes = open(H3MusicClassActivity.class, null);
		AdapterView<?> grid = classes.findViewById(R.id.grid_h3_list_type);
		assertTrue(BoxTests.await(() -> grid.getAdapter().getCount() == 2, 5000));
		// Picks the second category; its songs then fill the list below.
		grid.performItemClick(null, 1, 1);
		assertTrue(rows(classes.findViewById(R.id.lv_h3_list_music), 2));

		H3MusicLanguageActivity languages = open(H3MusicLanguageActivity.class, null);
		AdapterView<?> langs = languages.findViewById(R.id.grid_h3_list_type);
		assertTrue(BoxTests.await(() -> langs.getAdapter().getCount() == 2, 5000));
		langs.performItemClick(null, 1, 1);
		ListView cantonese = languages.findViewById(R.id.lv_h3_list_music);
		assertTrue(rows(cantonese, 2));
		// Picking the second language shows its songs, the first titled as asserted.
		assertEquals("海阔天空", ((TextView) cantonese.getAdapter().getView(0, null, cantonese).findViewById(R.id.tv_top_music_name)).getText());
	}

	@Test
	public void orderedListMovesAndDeletes() throws Exception {
		H3MainActivity hub = open(H3MainActivity.class, null);
		ListView hot = hub.findViewById(R.id.noSlist_h3_hitlist);
		assertTrue(rows(hot, 5));
		int before = box.orderedIds().size();
		for (int i = 0; i < 3; i++) {
			press(hot, i, R.id.layout_song_top_left_button);
			// n is a fresh local each pass so the lambda can capture it; each order is awaited
			// before the next press.
			int n = before + i + 1;
			assertTrue(BoxTests.await(() -> box.orderedIds().size() == n, 5000));
		}
		H3YidianActivity yidian = open(H3YidianActivity.class, null);
		ListView list = yidian.findViewById(R.id.lv_h3_yidian);
		// The ordered list shows every song on the box, including orders left by earlier tests.
		int all = before + 3;
		assertTrue(rows(list, all));
		// The last row is the newest order, 300003, and its right button must bring it to the
		// front.
		press(list, all - 1, R.id.layout_song_top_right_button);
		assertTrue(BoxTests.await(() -> box.orderedIds().indexOf("300003") == 0, 5000));
		// The screen must show the same new order, not just the box.
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() > 0
				&& "300003".equals(((com.drametro.android.kone.model.Song.SongEntity) list.getAdapter().getItem(0)).getSong_id()), 5000));
		// Taken before the delete so the check below names the song that was removed.
		String second = box.orderedIds().get(1);
		press(list, 1, R.id.layout_yidian_delete);
		assertTrue(BoxTests.await(() -> !box.orderedIds().contains(second), 5000));
		assertTrue(rows(list, all - 1));
	}
}
