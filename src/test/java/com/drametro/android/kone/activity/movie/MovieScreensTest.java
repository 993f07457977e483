/*
 * Exercises the movie screens against the bundled library database, which setUp copies into place,
 * and against the web served by WebStub. Screens are built directly with Robolectric rather than
 * through the launcher. next reads the intent an action started and checks its target before the
 * test opens it. Films are compared by name in adapter order, so the asserts also fix the order
 * each list uses. tearDown resets the static state the tests change: the bind flag, the heard
 * phrase, the open library database and both servers.
 */
package com.drametro.android.kone.activity.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.DBCopy;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.fragment.BackHandledFragment;
import com.drametro.android.kone.fragment.BackHandledInterface;
import com.drametro.android.kone.fragment.movie.ViewingYearsFragment;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.web.WebStub;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.viewing.MyAutoCompleteTextView;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Movies: browsing, search by text and voice, details from the cloud copy or the movie data service, ordering to the box. */
@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
	private Application app;

	/** Hosts the year list as a fragment page would. */
	public static class YearsHost extends FragmentActivity implements BackHandledInterface {
		/**
		 * The fragment reports itself through this callback; the host has no back handling, so the
		 * body is empty.
		 */
		@Override
		public void setSelectedFragment(BackHandledFragment selectedFragment) {
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Copies the bundled library database into place so the DAOs below find the films.
		new DBCopy(app).createDefaultDataBase();
		// Hot topics and movie details load from the web, so it has to be up before any screen
		// opens.
		WebStub.start();
	}

	@After
	public void tearDown() {
		WebStub.stop();
		KtvBox.stop();
		AppConfig.IS_BIND = false;
		RecognizerDialog.setHeardPhrase(null);
		// Closes the library database by its file name.
		DaoFactory.Close("konebox_db.db");
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Takes the next activity started from a and checks that it targets want; if nothing started,
	 * i is null and the call throws NullPointerException.
	 */
	private Intent next(Activity a, Class<?> want) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(want.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Film names in adapter order, joined by commas; items that are not LocalMovieEntity are
	 * skipped, so a grid that mixes in other rows still compares by its films alone.
	 */
	private static String films(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object o = grid.getAdapter().getItem(i);
			if (o instanceof LocalMovieEntity) {
				names.add(((LocalMovieEntity) o).getFILM());
			}
		}
		return String.join(",", names);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * An intent to c that carries the DAO's result for filmId under the moviedetail extra.
	 */
	private static Intent detail(Class<?> c, String filmId) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("moviedetail",
				new LocalMovieDao(RuntimeEnvironment.getApplication()).getLocalMovieListByMovieID(filmId));
	}

	@Test
	public void browseHotTopicsNewReleasesListsAndYears() throws Exception {
		ViewingActivity v = open(ViewingActivity.class, new Intent(app, ViewingActivity.class));
		GridView hot = (GridView) v.findViewById(R.id.gv_viewing_gridview);
		// The hot grid fills from the web, so its two topics are awaited.
		assertTrue(BoxTests.await(() -> hot.getAdapter().getCount() == 2, 10000));
		// New releases come from the local library and appear in this order before any update.
		assertEquals("Star Road,夏日之城,海港风云,樱花车站,北方来信,沙漠之舟",
				films((GridView) v.findViewById(R.id.gv_xinpian_viewing_gridview)));

		LocalMovieEntity added = new LocalMovieEntity(); // a song library update brings a new film
		added.setFILMID("F0007");
		added.setFILM("新片");
		added.setDBID("");
		added.setCLICKNUM(999);
		new LocalMovieDao(app).saveLocalMovieFormList(Arrays.asList(added));
		// The broadcast tells the open screen that the library changed; idling the looper lets it
		// reload before the check, and the saved film then heads the new releases.
		app.sendBroadcast(new Intent("com.drametro.kone.update_music_db_success_date"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(films((GridView) v.findViewById(R.id.gv_xinpian_viewing_gridview)).startsWith("新片,Star Road"));

		// Item 0 of the hot grid opens its topic, whose films load from the web and are therefore
		// awaited.
		hot.performItemClick(null, 0, 0);
		HotMovieListActivity topic = open(HotMovieListActivity.class, next(v, HotMovieListActivity.class));
		assertEquals("夏日片单", text(topic, R.id.tv_viewing_title));
		GridView topicFilms = (GridView) topic.findViewById(R.id.gv_viewing_gridview);
		assertTrue(BoxTests.await(() -> films(topicFilms).equals("Star Road,夏日之城,樱花车站"), 5000));

		v.findViewById(R.id.layout_douban_top).performClick();
		ViewingListActivity top = open(ViewingListActivity.class, next(v, ViewingListActivity.class));
		assertEquals(app.getString(R.string.viewing_tv_douban_top), text(top, R.id.tv_viewing_title));
		// The top list is read from the library without waiting, and the added film comes last.
		assertEquals("Star Road,夏日之城,樱花车站,海港风云,沙漠之舟,北方来信,新片",
				films((GridView) top.findViewById(R.id.gv_viewing_gridview)));

		// The year fragment needs a host that implements BackHandledInterface; commitNow attaches
		// the fragment before the click.
		YearsHost host = Robolectric.buildActivity(YearsHost.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ViewingYearsFragment()).commitNow();
		host.findViewById(R.id.layout_years_2014).performClick();
		ViewingListActivity year = open(ViewingListActivity.class, next(host, ViewingListActivity.class));
		assertEquals("2014", text(year, R.id.tv_viewing_title));
		// Only one film in the library has the year 2014.
		assertEquals("夏日之城", films((GridView) year.findViewById(R.id.gv_viewing_gridview)));
	}

	@Test
	public void searchByTextOpensTheSuggestionAndAnUnknownNameSuggestsNothing() {
		SearchMovieActivity s = open(SearchMovieActivity.class, new Intent(app, SearchMovieActivity.class));
		MyAutoCompleteTextView input = (MyAutoCompleteTextView) s.findViewById(R.id.mysearch_input_content_et);
		// Each change of text refilters the suggestions; two films match.
		input.setText("之");
		assertEquals(2, input.getAdapter().getCount());
		// The listener is called directly with position 1, as a tap on the second suggestion would
		// call it.
		input.getOnItemClickListener().onItemClick(null, null, 1, 1);
		SearchMovieDetailActivity d = open(SearchMovieDetailActivity.class, next(s, SearchMovieDetailActivity.class));
		assertEquals("沙漠之舟", text(d, R.id.tv_moviedetail_pianming));

		// A name that matches no film leaves the suggestions empty.
		input.setText("没有这部片");
		assertEquals(0, input.getAdapter().getCount());
	}

	@Test
	public void searchByVoiceFillsTheBoxWithTheHeardPhrase() {
		// setHeardPhrase fixes what the recognizer dialog returns.
		RecognizerDialog.setHeardPhrase("樱花");
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		SearchMovieActivity s = open(SearchMovieActivity.class, new Intent(app, SearchMovieActivity.class));
		// With the audio permission granted, the voice icon opens the dialog, and idling delivers
		// the phrase into the search box, which then filters as typed text does.
		s.findViewById(R.id.search_voice_search_iv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyAutoCompleteTextView input = (MyAutoCompleteTextView) s.findViewById(R.id.mysearch_input_content_et);
		assertEquals("樱花", input.getText().toString());
		assertEquals("樱花车站", ((LocalMovieEntity) input.getAdapter().getItem(0)).getFILM());
	}

	@Test
	public void detailsComeFromTheCloudCopyOrElseTheMovieDataService() throws Exception {
		MovieDetailActivity a = open(MovieDetailActivity.class, detail(MovieDetailActivity.class, "F0001"));
		// F0001 has a cloud copy of its details; the plot arrives over the network and is awaited,
		// and each genre or person in the lists is followed by a space.
		assertTrue(BoxTests.await(() -> text(a, R.id.tv_moviedetail_tv_yingpian_jianjie).contains("海边小城"), 10000));
		assertEquals("夏日之城", text(a, R.id.tv_moviedetail_pianming));
		assertEquals("剧情 爱情 ", text(a, R.id.tv_moviedetail_leixing));
		assertEquals("林海 ", text(a, R.id.tv_moviedetail_daoyan));
		assertEquals("周岚 ", text(a, R.id.tv_moviedetail_tv_zhuyan));

		MovieDetailActivity b = open(MovieDetailActivity.class, detail(MovieDetailActivity.class, "F0004")); // no cloud copy
		// F0004's plot and cast then come from the movie data service, in the same format with a
		// space after each entry.
		assertTrue(BoxTests.await(() -> text(b, R.id.tv_moviedetail_tv_yingpian_jianjie).contains("小站的站长"), 10000));
		assertEquals("佐藤遥 ", text(b, R.id.tv_moviedetail_tv_zhuyan));
	}

	@Test
	public void aMovieWithNoDetailsShowsOnlyItsName() throws Exception {
		SearchMovieDetailActivity a = open(SearchMovieDetailActivity.class, detail(SearchMovieDetailActivity.class, "F0006"));
		// A 1.5 s pause for any lookup to finish; after it the name still shows from the library
		// entry while plot and genre stay empty.
		BoxTests.await(() -> false, 1500);
		assertEquals("沙漠之舟", text(a, R.id.tv_moviedetail_pianming));
		assertEquals("", text(a, R.id.tv_moviedetail_tv_yingpian_jianjie));
		assertEquals("", text(a, R.id.tv_moviedetail_leixing));
	}

	@Test
	public void orderAMovieThenHaveAnotherPlayNext() throws Exception {
		KtvBox box = KtvBox.start();
		BoxTests.onLoopbackWifi();
		UDPClient.ADDRESS = KtvBox.HOST; // what binding by the room code leaves behind
		// The room key is the first 8 characters of an MD5 over the room code and a fixed suffix,
		// followed by '#'.
		AppConfig.MD5 = ToolUtil.MD5(KtvBox.DEFAULT_ROOM_CODE + "xgsnetwork-2012").trim().substring(0, 8) + "#";
		AppConfig.IS_BIND = true;
		MovieDetailActivity a = open(MovieDetailActivity.class, detail(MovieDetailActivity.class, "F0001"));
		// Play orders the film; the box keeps ordered ids in queue order.
		a.findViewById(R.id.tv_to_play).performClick();
		assertTrue(BoxTests.await(() -> box.orderedIds().equals(Arrays.asList("F0001")), 10000));
		assertTrue(BoxTests.await(() -> app.getString(R.string.control_order_song_success)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));

		Thread.sleep(900); // past the double-tap guard
		MovieDetailActivity b = open(MovieDetailActivity.class, detail(MovieDetailActivity.class, "F0002"));
		// This button puts F0002 ahead of F0001 in the box's queue.
		b.findViewById(R.id.tv_to_first).performClick();
		assertTrue(BoxTests.await(() -> app.getString(R.string.control_priority_song_success)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A short pause so the order reaches the box before its queue is read.
		BoxTests.await(() -> false, 500);
		assertEquals(Arrays.asList("F0002", "F0001"), box.orderedIds());
	}
}
