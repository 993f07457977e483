/*
 * Walks the song-finding screens against the catalogue that MusicTests.catalogue sets up before
 * each test. Screens open through MusicTests.start, and next reads the intent each action started.
 * shown turns a list into the strings it displays, song ids or names, so each assert fixes both
 * which entries appear and their order. Only the playlist and ranking test needs the web: it goes
 * through the hub and runs UpdateService by hand so the cached topics exist first.
 */
package com.drametro.android.kone.activity.music;

import static com.drametro.android.kone.activity.music.MusicTests.next;
import static com.drametro.android.kone.activity.music.MusicTests.shown;
import static com.drametro.android.kone.activity.music.MusicTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.activity.main.StartTests;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SongClassEntity;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.stub.web.WebStub;
import com.google.gson.Gson;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding songs: categories and languages, K-songs, singers, search (typed and spoken), topics and rankings. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest {

	@Before
	public void firstLaunch() throws Exception {
		MusicTests.catalogue();
	}

	private static AdapterView<?> list(android.app.Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/**
	 * Position of the class with classId; the grid must hold song classes or language classes,
	 * since any other item throws ClassCastException. Returns -1 when no class matches.
	 */
	private static int position(AdapterView<?> grid, long classId) {
		for (int i = 0; i < grid.getCount(); i++) {
			Object c = grid.getItemAtPosition(i);
			if ((c instanceof SongClassEntity ? ((SongClassEntity) c).getId() : ((LanguageClassEntity) c).getId()) == classId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void songsOfACategoryAndOfALanguage() throws Exception {
		ClassifyMusicActivity home = start(ClassifyMusicActivity.class, null);
		AdapterView<?> classes = list(home, R.id.classify_imageshow_gv);
		// Eleven classes read from the library's class table.
		assertEquals(11, classes.getCount());
		// Classes are found by id rather than position, so the grid's order cannot break the test.
		int folk = position(classes, 19);
		classes.performItemClick(null, folk, folk);
		ClassifyMusicListActivity songs = start(ClassifyMusicListActivity.class, next(home));
		assertEquals(Arrays.asList("10003", "10017", "10026"), shown(list(songs, R.id.classify_musiclist_data_lv)));
		AdapterView<?> languages = list(home, R.id.language_imageshow_gv);
		int cantonese = position(languages, 2);
		languages.performItemClick(null, cantonese, cantonese);
		songs = start(ClassifyMusicListActivity.class, next(home));
		assertEquals(Arrays.asList("10006", "10021", "10024", "10007"), shown(list(songs, R.id.classify_musiclist_data_lv)));
	}

	@Test
	public void emptyClassTableGivesTheBuiltInCategories() throws Exception {
		// With the class table empty, the screen falls back to the SongClass string array, which
		// gives 12 entries.
		new SingerMusicDao(RuntimeEnvironment.getApplication()).dataBase.getWritableDatabase().execSQL("DELETE FROM song_class");
		ClassifyMusicActivity home = start(ClassifyMusicActivity.class, null);
		AdapterView<?> classes = list(home, R.id.classify_imageshow_gv);
		String[] builtIn = home.getResources().getStringArray(R.array.SongClass);
		assertEquals(12, classes.getCount());
		// Clicking id 100 expands the grid to the whole SongAllClass array, and the built-in names
		// keep their order.
		int all = position(classes, 100);
		classes.performItemClick(null, all, all);
		assertEquals(home.getResources().getStringArray(R.array.SongAllClass).length, classes.getAdapter().getCount());
		assertEquals(builtIn[0], ((SongClassEntity) classes.getItemAtPosition(0)).getName());
	}

	@Test
	public void kSongsListedAndSearched() throws Exception {
		KMusicListActivity ks = start(KMusicListActivity.class, null);
		List<String> all = shown(list(ks, R.id.classify_musiclist_data_lv));
		// All 15 K-songs, with the first three in this order.
		assertEquals(15, all.size());
		assertEquals(Arrays.asList("10006", "10022", "10001"), all.subList(0, 3));
		KMusicSearchActivity search = start(KMusicSearchActivity.class, null);
		((EditText) search.findViewById(R.id.search_input_content_et)).setText("春");
		// The search runs as the text changes, so its result is awaited.
		assertTrue(BoxTests.await(() -> shown(list(search, R.id.search_lv)).equals(Arrays.asList("10002")), 3000));
	}

	@Test
	public void singersByCategoryAndOneSingersSongs() throws Exception {
		SingerActivity singers = start(SingerActivity.class, null);
		assertEquals("周明", shown(list(singers, R.id.gv_singer_imageshow)).get(0));
		list(singers, R.id.singer_imageshow_gv).performItemClick(null, 2, 2); // 华语女星
		AreaTopSingerActivity area = start(AreaTopSingerActivity.class, next(singers));
		AdapterView<?> names = list(area, R.id.singer_area_content_lv);
		assertEquals(Arrays.asList("陈雨", "王佳怡"), shown(names));
		names.performItemClick(null, 0, 0);
		SingerPersonalActivity one = start(SingerPersonalActivity.class, next(area));
		// also the songs sung together ('@', '/')
		assertTrue(BoxTests.await(() -> shown(list(one, R.id.singer_persional_data_lv))
				.equals(Arrays.asList("10002", "10005", "10009", "DHD0001", "10018")), 3000));
		// The singer_key_word extra holds letters that the more-results screen matches against
		// singer names.
		MoreSearchSingerActivity more = start(MoreSearchSingerActivity.class, new Intent().putExtra("singer_key_word", "LX"));
		assertEquals(Arrays.asList("林晓峰"), shown(list(more, R.id.lv_more_search_singer)));
	}

	@Test
	public void searchByNameFirstLettersAndVoice() throws Exception {
		Intent intent = new Intent().putExtra("search_type", 3);
		SearchSingerSongactivity search = start(SearchSingerSongactivity.class, intent);
		EditText text = (EditText) search.findViewById(R.id.search_input_content_et);
		AdapterView<?> songs = list(search, R.id.search_lv);
		text.setText("YZM");
		// Letters match songs by the initials of their names.
		assertEquals(Arrays.asList("10021"), shown(songs));
		text.setText("");
		// Clearing the box empties the list instead of listing every song.
		assertEquals(0, shown(songs).size());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		RecognizerDialog.setHeardPhrase("海边的风");
		// The spoken phrase goes through the same search; it is reset afterwards because
		// RecognizerDialog holds it statically.
		search.findViewById(R.id.search_voice_search_iv).performClick();
		assertTrue(BoxTests.await(() -> shown(songs).equals(Arrays.asList("10006")), 3000));
		RecognizerDialog.setHeardPhrase(null);
	}

	@Test
	public void playlistsAndRankingsFromTheHubWithTheirSongs() throws Exception {
		WebStub.start();
		android.app.Activity hub = StartTests.hub();
		// The hub starts UpdateService; running it by hand fills the cached topics that the
		// playlist screen reads.
		Robolectric.buildService(UpdateService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(BoxTests.await(() -> hub.getSharedPreferences("kone_config", 0).contains("pre_main_topic_key"), 10000));
		hub.findViewById(R.id.layout_into_gedan).performClick();
		TopicActivity topics = start(TopicActivity.class, next(hub));
		assertEquals(Arrays.asList("经典老歌", "粤语精选"), shown(list(topics, R.id.topic_content_list_lv)));
		list(topics, R.id.topic_content_list_lv).performItemClick(null, 0, 0);
		TopicDetailsActivity topic = start(TopicDetailsActivity.class, next(topics));
		assertTrue(BoxTests.await(() -> shown(list(topic, R.id.rank_details_data_lv)).equals(Arrays.asList("10026", "10001", "10003")), 3000));

		hub.findViewById(R.id.layout_into_rank).performClick();
		RankPageActivity ranks = start(RankPageActivity.class, next(hub));
		AdapterView<?> tops = list(ranks, R.id.gv_music_gridview);
		// The ranking grid fills from the web: four rankings, two of them with negative ids.
		assertTrue(BoxTests.await(() -> tops.getCount() == 4, 5000));
		assertEquals(Arrays.asList("-1", "-2", "51", "52"), shown(tops));
		// Item 2 is ranking 51, whose three songs load asynchronously.
		tops.performItemClick(null, 2, 2);
		RankDetailsActivity ranking = start(RankDetailsActivity.class, next(ranks));
		assertTrue(BoxTests.await(() -> shown(list(ranking, R.id.top_details_data_lv)).equals(Arrays.asList("10022", "10002", "10005")), 3000));
		// Item 1, ranking -2, lists 27 songs.
		tops.performItemClick(null, 1, 1);
		RankDetailsActivity hot = start(RankDetailsActivity.class, next(ranks));
		assertTrue(BoxTests.await(() -> shown(list(hot, R.id.top_details_data_lv)).size() == 27, 3000));
		assertEquals(Arrays.asList("10006", "10022", "10001"), shown(list(hot, R.id.top_details_data_lv)).subList(0, 3));
		tops.performItemClick(null, 3, 3); // a ranking whose ids do not end in "<br />" keeps its last song
		// The started intent gets a ranking 52 whose content has no trailing separator, so parsing
		// must still keep the last id.
		Intent english = next(ranks).putExtra("key_Intent_rank_entity",
				new Gson().fromJson("{\"id\":\"52\",\"title\":\"英文热歌榜\",\"content\":\"10011<br />10013\"}", TopEntity.class));
		RankDetailsActivity unended = start(RankDetailsActivity.class, english);
		assertTrue(BoxTests.await(() -> shown(list(unended, R.id.top_details_data_lv)).equals(Arrays.asList("10011", "10013")), 3000));
	}
}
