/*
 * Verifies the catalogue database that DBCopy.createDefaultDataBase installs before each test, and
 * the DAO queries the screens run on it. These cover songs by hotness, singer, class, language,
 * keyword and first letters; films by clicks, year and country; per-user favourites and recordings
 * saved and removed; and cities with their provinces. Every DAO is built from the Robolectric
 * application context. The three databases opened by name are closed after each test. All expected
 * counts and id orders are fixed by the bundled rows.
 */
package com.drametro.android.kone.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drametro.android.kone.dao.kfriend.FavoriteMusicDao;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.dao.kspace.BaseCityDao;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.kspace.CityEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The bundled catalogue (src/main/catalogue) as the first launch imports it, and the queries on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SongDatabaseTest {
	private Context context;

	@Before
	public void importCatalogue() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// This runs before every test, so each test starts from the catalogue as a first launch
		// imports it.
		new DBCopy(context).createDefaultDataBase();
	}

	@After
	public void close() {
		// Each database is closed by its file name, one call per database the DAOs here open.
		DaoFactory.Close("konebox_db.db");
		DaoFactory.Close("kone_cloud.db");
		DaoFactory.Close("kone_city.db");
	}

	/**
	 * Joins the ids of a result list in list order, so the assertions check ordering as well as
	 * membership. Any element that is not a SongEntity is cast to LocalMovieEntity, so only lists
	 * of those two kinds may be passed.
	 */
	private static String ids(List<?> list) {
		List<String> ids = new ArrayList<String>();
		for (Object o : list) {
			ids.add(o instanceof SongEntity ? ((SongEntity) o).getSONGID() : ((LocalMovieEntity) o).getFILMID());
		}
		return String.join(",", ids);
	}

	@Test
	public void firstLaunchGivesTheCatalogue() {
		SingerMusicDao singers = new SingerMusicDao(context);
		ClassifyMusicDao classes = new ClassifyMusicDao(context);
		// The imported database must open at version 2.
		assertEquals(2, singers.dataBase.getWritableDatabase().getVersion());
		// Counts taken straight from the bundled rows: 27 songs, 12 singers, 11 classes, 8
		// language and 8 singer classes, and 6 films.
		assertEquals(27, singers.getCountFromTable(SongEntity.class));
		assertEquals(12, singers.GetAllSingerList().size());
		assertEquals(11, classes.getAllClass().size());
		assertEquals(8, classes.getAllLanguageClass().size());
		assertEquals(8, classes.getAllSingerClass().size());
		assertEquals(6, new LocalMovieDao(context).GetAllLocalMovieList().size());
	}

	@Test
	public void songQueriesOfTheScreens() {
		SongMusicDao songs = new SongMusicDao(context);
		ClassifyMusicDao classes = new ClassifyMusicDao(context);
		// These are the three hottest songs, and their order is asserted, not just the set.
		assertEquals("10006,10022,10001", ids(songs.getKTVHotTopSong(3)));
		// by singer, also inside names joined by '@' and '/'
		assertEquals("10002,10005,10009,DHD0001,10018", ids(songs.getSongBySingerName("陈雨", 0, 50)));
		assertEquals("10008,10020,10021", ids(songs.getSongBySingerName("王佳怡", 0, 50)));
		// Each class and language is picked by its numeric id, here 19 and 2, and paged from
		// offset 0 with at most 50 rows.
		assertEquals("10003,10017,10026", ids(classes.getSongsByClass(19, true, 0, 50)));
		assertEquals("10006,10021,10024,10007", ids(classes.getSongsByLanguage(2, true, 0, 50)));
		// K-songs (SONGTYPE ending in 1), as KMusicListActivity asks for them
		List<SongEntity> k = songs.getSongOnPinfenOnSql("select songs.SONGID, songs.DVD_VCD, songs.SONG, songs.VOL, "
				+ "songs.LANGUAGE, songs.SONGSORT, songs.SONGSIZE, songs.SINGER, songs.FIRSTCHAR, songs.CLICKNUM, "
				+ "songs.SONGTYPE, songs.LOCALPATH from songs where songs.SONGTYPE like '%1' order by songs.CLICKNUM desc limit ", 0, 50);
		// Of the 27 songs, 15 have a SONGTYPE ending in 1. Sorted by CLICKNUM, their first three
		// equal the hot top list above, so all three hottest songs are K-songs.
		assertEquals(15, k.size());
		assertEquals("10006,10022,10001", ids(k.subList(0, 3)));
		// search by name and by first letters
		assertEquals("[10002, 10006, DHD0001]", new TreeSet<String>(List.of(ids(songs.getSongsByKeyword("风", 0, 50)).split(","))).toString());
		// An upper-case keyword matches on first letters, and YZM yields exactly one song.
		assertEquals("10021", ids(songs.getSongsByKeyword("YZM", 0, 50)));
		// The order matters: 10026 comes before 10025.
		assertEquals("10026,10025", ids(songs.getNewSongSudi(2)));
		assertEquals("周明", new SingerMusicDao(context).GetHitSingerList().get(0).getSINGER());
		assertEquals("林晓峰", new SingerMusicDao(context).getSingerByLikeKeyWord("LX", 0, 10).get(0).getSINGER());
	}

	@Test
	public void filmsByYearAndCountry() {
		LocalMovieDao films = new LocalMovieDao(context);
		// With a limit of 3, only the three most clicked films come back, in descending CLICKNUM
		// order.
		assertEquals("F0003,F0001,F0002", ids(films.getMovie("CLICKNUM desc", 0, 3)));
		assertEquals("F0001", ids(films.getMovieByKeyWord("CLICKNUM desc", "year", "2014", 0, 12)));
		assertEquals("F0005", ids(films.getMovieByOtherYear("CLICKNUM desc", 0, 12)));
		assertEquals("F0002", ids(films.getMovieByLikeKeyWord("CLICKNUM desc", "country", "香港", 0, 12)));
		assertEquals("F0006", ids(films.getOtherMovieByLikeKeyWord("CLICKNUM desc", 0, 12)));
	}

	@Test
	public void favouritesAndRecordingsAreSavedListedAndDeleted() {
		FavoriteMusicDao favourites = new FavoriteMusicDao(context);
		// A first save returns 1. The same song for the same user returns -99, and the listing
		// below shows 10006 only once.
		assertEquals(1, favourites.insertFavoriteSong("10006", "u1", "s1"));
		assertEquals(-99, favourites.insertFavoriteSong("10006", "u1", "s1"));
		assertEquals(1, favourites.insertFavoriteSong("10001", "u1", "s2"));
		// 10001 is listed before 10006 although it was saved later, so the listing does not follow
		// insertion order.
		assertEquals("10001,10006", ids(favourites.getSongListByWhere("u1")));
		favourites.deleteFavorite("10006", "u1");
		assertEquals("10001", ids(favourites.getSongListByWhere("u1")));

		RecordMusicDao records = new RecordMusicDao(context);
		// Gson fills the entity from its serialized field names id, user_id and title.
		RecordEntity record = new Gson().fromJson("{\"id\":\"101\",\"user_id\":\"u1\",\"title\":\"海边的风\"}", RecordEntity.class);
		assertTrue(records.insertOneRecordMusic(record) > 0);
		assertTrue(records.isExist(record));
		List<RecordEntity> mine = records.getRecordFromWhereNew("u1");
		assertEquals("101", mine.get(0).getId());
		// deleteOneRecordMusic returns the number of rows removed, and the user_id where-query
		// then finds none left.
		assertEquals(1, records.deleteOneRecordMusic(mine.get(0)));
		assertEquals(0, records.getRecordFromWhere("user_id =?", new String[] { "u1" }).size());
	}

	@Test
	public void citiesWithTheirProvinces() {
		BaseCityDao cities = new BaseCityDao(context);
		List<CityEntity> all = cities.getAllCity();
		assertEquals(16, all.size());
		// The sixth city's proId resolves through getProvinceByCityProID to its province name.
		assertEquals("广东省", cities.getProvinceByCityProID(all.get(5).getProId()));
	}
}
