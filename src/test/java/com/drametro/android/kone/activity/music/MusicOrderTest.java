/*
 * Checks that taps on the music screens turn into commands the KtvBox acts on: ordering and
 * ordering first from a singer's songs, refusals when unbound or when the queue is full, moving,
 * deleting and shuffling the ordered list, ordering again from the sung list, and favourites,
 * often-sung songs and sharing. Each test starts from the imported catalogue, a bound room and an
 * empty ordered list, and empties that list again afterwards because the box serves every test of
 * the run. MusicTests opens screens, reads a list as song ids and taps a view inside a row. Most
 * checks go through BoxTests.await with a time limit, because commands and list refreshes arrive
 * asynchronously.
 */
package com.drametro.android.kone.activity.music;

import static com.drametro.android.kone.activity.music.MusicTests.boxOrders;
import static com.drametro.android.kone.activity.music.MusicTests.shown;
import static com.drametro.android.kone.activity.music.MusicTests.start;
import static com.drametro.android.kone.activity.music.MusicTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.activity.user.OftenSungActivity;
import com.drametro.android.kone.activity.user.UserTests;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering from the song lists, the ordered and sung lists on the box, sharing a song. */
@RunWith(RobolectricTestRunner.class)
public class MusicOrderTest {
	/**
	 * The KtvBox from catalogueAndBoundRoom; tests read its orderedIds, sungIds and commands to
	 * see what the app's taps produced.
	 */
	private KtvBox box;

	/**
	 * catalogueAndBoundRoom sets AppConfig.IS_BIND back to true. Without it, a test that unbinds
	 * would leave later tests unbound, and every later order would end in the bind dialog.
	 */
	@Before
	public void boundRoomWithAnEmptyQueue() throws Exception {
		box = MusicTests.catalogueAndBoundRoom();
		MusicTests.clearQueue(box);
	}

	/**
	 * The queue is emptied here as well as before each test, so the next test in the run starts
	 * with an empty ordered list. WebStub.stop runs after every test, including tests that never
	 * started it.
	 */
	@After
	public void emptyQueue() throws Exception {
		MusicTests.clearQueue(box);
		WebStub.stop();
	}

	/**
	 * Finds the singer with the DAO's keyword lookup and takes the first match, so a catalogue
	 * without that singer fails at get(0) before any screen opens. The find-singer flag is false.
	 * The screen must show exactly five rows within 3 s; the rows load asynchronously, so reading
	 * the list at once could see it empty.
	 */
	private AdapterView<?> songsOfChenYu() throws Exception {
		Intent intent = new Intent().putExtra("key_Intent_is_find_singer", false)
				.putExtra("dataEntity", new SingerMusicDao(RuntimeEnvironment.getApplication()).getSingerByLikeKeyWord("陈雨", 0, 1).get(0));
		AdapterView<?> list = (AdapterView<?>) start(SingerPersonalActivity.class, intent).findViewById(R.id.singer_persional_data_lv);
		assertTrue(BoxTests.await(() -> shown(list).size() == 5, 3000));
		return list;
	}

	/**
	 * Row 0 holds 10002 and row 1 holds 10005. Ordering 10002 gives [10002]; ordering 10005 first
	 * puts it at the head, giving [10005, 10002].
	 */
	@Test
	public void orderAndOrderFirstReachTheBox() throws Exception {
		AdapterView<?> songs = songsOfChenYu();
		tapRow(songs, 0, R.id.singer_persional_listitem_left_rl);
		// Waiting for the success toast before the second tap means the first order is handled
		// before the second one arrives.
		assertTrue(BoxTests.awaitToast(R.string.control_order_song_success));
		tapRow(songs, 1, R.id.singer_persional_listitem_prior_ll);
		assertTrue(BoxTests.awaitToast(R.string.control_priority_song_success));
		assertEquals(Arrays.asList("10005", "10002"), box.orderedIds());
	}

	/**
	 * IS_BIND is cleared only after the list has loaded, so the screen opens bound and only the
	 * tap sees the unbound state. The command count is taken just before the tap. The 500 ms pause
	 * gives any late command time to reach the box before the count is compared again.
	 */
	@Test
	public void unboundOrderAsksToBindAndSendsNothing() throws Exception {
		AdapterView<?> songs = songsOfChenYu();
		AppConfig.IS_BIND = false;
		int sent = box.commands().size();
		tapRow(songs, 0, R.id.singer_persional_listitem_left_rl);
		assertNotNull(ShadowDialog.getLatestDialog());
		BoxTests.await(() -> false, 500);
		assertEquals(sent, box.commands().size());
	}

	/**
	 * Fills the box with 100 songs, F0 to F99, using the same tab-separated ADD layout that
	 * boxOrders sends, and waits up to 10 s until all 100 are listed. One more order from the
	 * phone then shows the order_over_100 toast, and the box still holds 100 songs.
	 */
	@Test
	public void fullQueueIsReported() throws Exception {
		for (int i = 0; i < 100; i++) {
			MusicTests.boxGets("ADD==>F" + i + "\t1\tsong\t60\t1\t1\t2\tsinger\tS\t1\t1\n");
		}
		assertTrue(BoxTests.await(() -> box.orderedIds().size() == 100, 10000));
		tapRow(songsOfChenYu(), 0, R.id.singer_persional_listitem_left_rl);
		assertTrue(BoxTests.awaitToast(R.string.order_over_100));
		assertEquals(100, box.orderedIds().size());
	}

	/**
	 * Five songs are queued in order. After the two NEXT commands, 10018 heads the sung list and
	 * 10010 has left the ordered list, so the screen should show [10002, 10005, 10009]. The page
	 * extra 2 opens the screen whose first fragment is the ordered list.
	 */
	@Test
	public void orderedListMovedDeletedShuffledAndSungSongOrderedAgain() throws Exception {
		boxOrders(box, "10018", "10010", "10002", "10005", "10009");
		MusicTests.boxGets("NEXT==>"); // the box plays 10018, then 10010: 10018 is sung
		assertTrue(BoxTests.await(() -> box.orderedIds().indexOf("10010") == 0, 5000));
		MusicTests.boxGets("NEXT==>");
		assertTrue(BoxTests.await(() -> box.sungIds().indexOf("10018") == 0, 5000));
		YidianMusicActivity yidian = start(YidianMusicActivity.class, new Intent().putExtra("to_yidian_page", 2));
		AdapterView<?> ordered = (AdapterView<?>) yidian.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.lv_yidian_yichang_list);
		assertTrue(BoxTests.await(() -> shown(ordered).equals(Arrays.asList("10002", "10005", "10009")), 5000));
		// The list wraps its adapter for headers and footers, so rows are read from the wrapped
		// adapter. The name is changed on the entity itself, and getView with no recycled view
		// builds a fresh row from it.
		ListAdapter rows = ((HeaderViewListAdapter) ordered.getAdapter()).getWrappedAdapter();
		((SongEntity) rows.getItem(0)).setSONG("月光()"); // empty brackets: the name, and no tag
		assertEquals("月光", ((TextView) rows.getView(0, null, ordered).findViewById(R.id.already_music_name_tv)).getText().toString());
		// Row 2 of [10002, 10005, 10009] is 10009; ordering it first must move it to index 0 on
		// the box.
		tapRow(ordered, 2, R.id.already_listitem_prior_ll);
		assertTrue(BoxTests.await(() -> box.orderedIds().indexOf("10009") == 0, 5000));
		// Only the count is checked, three down to two, so the test does not depend on which song
		// row 0 holds after the move.
		tapRow(ordered, 0, R.id.already_listitem_delete_ll);
		assertTrue(BoxTests.await(() -> box.orderedIds().size() == 2, 5000));
		// The phone sends its commands with a prefix, so the shuffle command is matched by its
		// ending.
		yidian.findViewById(R.id.tv_already_upset).performClick();
		assertTrue(BoxTests.await(() -> box.commands().stream().anyMatch(c -> c.endsWith("V5_YD_LIST_DL")), 5000));

		// Switching tabs shows the second fragment, which holds the sung list in a view with the
		// same id.
		yidian.findViewById(R.id.tv_switch_yichang).performClick();
		AdapterView<?> sung = (AdapterView<?>) yidian.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.lv_yidian_yichang_list);
		assertTrue(BoxTests.await(() -> shown(sung).contains("10018"), 5000));
		// The row is found through shown(sung) instead of a fixed index, because the test does not
		// fix where 10018 sits in the sung list.
		tapRow(sung, shown(sung).indexOf("10018"), R.id.already_left_rl);
		assertTrue(BoxTests.await(() -> box.orderedIds().contains("10018"), 5000));
		// Two identical pushes still leave exactly [10002, 10005] on screen. A list that appended
		// each push would hold four entries.
		for (int i = 0; i < 2; i++) { // a sung list pushed in 4G mode replaces the one shown
			yidian.sendBroadcast(new Intent("broadcast.getui_yc_song_list").putExtra("broadcast_yc_song_list_value", "{\"info\":\"10002,10005\"}"));
		}
		assertTrue(BoxTests.await(() -> shown(sung).equals(Arrays.asList("10002", "10005")), 5000));
	}

	/**
	 * Two favourites are created at the server before MyLoveActivity opens, so the screen must
	 * load them from there. The test then syncs them to the room, deletes one, orders the other
	 * and checks the often-sung screen. Last it unbinds and checks that ordering from favourites
	 * sends nothing.
	 */
	@Test
	public void favouritesListedDeletedAndOrderedToTheRoomAndSongsSungOften() throws Exception {
		WebStub.start();
		String me = UserTests.loggedIn();
		for (String id : new String[] {"10002", "10005"}) {
			UserTests.post("http://media-server.example/web.php?r=expand/collect_create", "member_id=" + me + "&song_id=" + id);
		}
		MyLoveActivity love = start(MyLoveActivity.class, null);
		AdapterView<?> list = (AdapterView<?>) love.findViewById(R.id.recordlist_lv);
		assertTrue(BoxTests.await(() -> shown(list).equals(Arrays.asList("10002", "10005")), 5000));
		// The sync view is clicked directly rather than through tapRow, so it needs its own 850 ms
		// pause to get past the double-click guard.
		Thread.sleep(850);
		love.findViewById(R.id.mylove_synchor_tv).performClick();
		assertTrue(BoxTests.awaitToast(R.string.control_sync_ordered_success));
		// Compared as sets: the sync must put each listed favourite on the box, but the order it
		// arrives in is not checked.
		assertTrue(BoxTests.await(() -> new HashSet<>(box.orderedIds()).equals(new HashSet<>(shown(list))), 5000));

		tapRow(list, 0, R.id.singer_persional_listitem_delete_ll);
		assertTrue(BoxTests.await(() -> shown(list).equals(Arrays.asList("10005")), 5000));
		// Asking the server's favourites list with the stored token shows that the delete reached
		// the server, not just the screen: one entry is left.
		assertEquals(1, UserTests.post("http://media-server.example/web.php?r=expand/collect",
				"token=" + AboutPreferences.getPreference("user_access_token")).getJSONObject("data").getJSONArray("data").length());

		tapRow(list, 0, R.id.singer_persional_listitem_left_rl); // an ordered song counts as sung often
		assertTrue(BoxTests.awaitToast(R.string.control_order_song_success));
		// Only 10005, the single song ordered here, must be listed as sung often. 10002 went to
		// the box only through the favourites sync and is not counted.
		BoxTests.await(() -> false, 1000);
		AdapterView<?> often = (AdapterView<?>) start(OftenSungActivity.class, null).findViewById(R.id.lst_often_sung);
		assertTrue(BoxTests.await(() -> shown(often).equals(Arrays.asList("10005")), 5000));
		tapRow(often, 0, R.id.singer_persional_listitem_delete_ll);
		assertTrue(BoxTests.await(() -> shown(often).isEmpty(), 5000));

		AppConfig.IS_BIND = false; // unbound: the address still names the box, yet an order from favourites asks to bind and sends nothing
		int sent = box.commands().size();
		// The two taps try ordering and ordering first. The latest alert must carry the bind
		// reminder, and after the 500 ms pause the box's command count must not have grown.
		tapRow(list, 0, R.id.singer_persional_listitem_left_rl);
		tapRow(list, 0, R.id.singer_persional_listitem_prior_ll);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bind_room_content_remind), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		BoxTests.await(() -> false, 500);
		assertEquals(sent, box.commands().size());
	}

	@Test
	public void sharingTwoSongsNamesEachAndEndsQuietly() throws Exception {
		// Clears toasts left over from earlier in the run, which would otherwise fail the final
		// assertNull.
		ShadowToast.reset();
		AdapterView<?> songs = songsOfChenYu();
		for (int i = 0; i < 2; i++) {
			tapRow(songs, i, R.id.singer_persional_listitem_share_ll);
			// The share text is read after each tap, so each share must quote its own row's song
			// name in curly quotes, not only the last one.
			assertTrue(OnekeyShare.latestShown().contains("“" + ((SongEntity) songs.getAdapter().getItem(i)).getSONG() + "”"));
		}
		BoxTests.await(() -> false, 300);
		// no sharing service here, and the song share has no listener: nothing is shown or sent
		assertNull(ShadowToast.getLatestToast());
	}
}
