/*
 * Writes GB18030 tab-separated files into a temporary folder and passes their paths to KoneUtil's
 * parsers. It then checks each field of the entities that come back, and that rows which don't fit
 * are left out.
 */
package com.drametro.android.kone.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Parsing of the box's song and singer files (song.dat / song.cluster, singer.dat). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KoneUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		// The Chinese names only come back intact if the parser decodes the file with this same
		// charset.
		Files.write(f.toPath(), text.getBytes("GB18030"));
		return f.getPath();
	}

	@Test
	public void songFileGivesSongsAndFilms() throws Exception {
		// The rows are two good songs, a film, a song with "x" in the numeric DVD_VCD column, a
		// blank line, and a song of only three fields. Only the two good songs are expected out of
		// them.
		String path = write("song.dat",
				"song\t10001\t1\t朋友\t80\t1\t2\t2\t周华健\tPY\t500\t1\n"
				+ "song\t10002\t0\t一千年以后\t70\t1\t3\t5\t林俊杰\t\t300\t0\n"
				+ "film\t90001\t1\t大话西游\t75\t喜剧\t2\t8.5\t1300000\tDHXY\t42\t5400\n"
				+ "song\t10003\tx\t坏行\t1\t1\t1\t1\tA\tB\t1\t1\n"
				+ "\n"
				+ "song\t10004\t短行\n");
		// The second argument asks for empty FIRSTCHAR fields to be filled; row two leaves that
		// field empty.
		List<SongEntity> songs = KoneUtil.analysesTextForSongData(path, true);
		assertEquals(2, songs.size());
		SongEntity s = songs.get(0);
		assertEquals("10001", s.getSONGID());
		assertEquals(1, s.getDVD_VCD());
		assertEquals("朋友", s.getSONG());
		assertEquals(80, s.getVOL());
		assertEquals(1, s.getLANGUAGE());
		assertEquals(2, s.getSONGSORT());
		assertEquals(2, s.getSONGSIZE());
		assertEquals("周华健", s.getSINGER());
		assertEquals("PY", s.getFIRSTCHAR());
		assertEquals(500, s.getCLICKNUM());
		assertEquals(1, s.getSONGTYPE());
		// empty FIRSTCHAR is filled with the pinyin first letters that search matches
		assertEquals("YQNYH", songs.get(1).getFIRSTCHAR());
		// Parsing again with false keeps the empty FIRSTCHAR as it is.
		assertEquals("", KoneUtil.analysesTextForSongData(path, false).get(1).getFIRSTCHAR());

		// The same file read for films yields only the film row, so one file can feed both the
		// song list and the film list.
		List<LocalMovieEntity> films = KoneUtil.analysesTextForMovieData(path);
		assertEquals(1, films.size());
		LocalMovieEntity m = films.get(0);
		assertEquals("90001", m.getFILMID());
		assertEquals("大话西游", m.getFILM());
		assertEquals("喜剧", m.getFILMTYPE());
		// AVERAGE, DBID and DURATION stay strings, while CLICKNUM is read as an int.
		assertEquals("8.5", m.getAVERAGE());
		assertEquals("1300000", m.getDBID());
		assertEquals("DHXY", m.getFIRSTCHAR());
		assertEquals(42, m.getCLICKNUM());
		assertEquals("5400", m.getDURATION());
	}

	@Test
	public void singerFileGivesSingers() throws Exception {
		// Row two has an empty FIRSTCHAR, which is filled here without any flag (LJJ). Row three
		// has "x" in the numeric HIT column and is dropped.
		String path = write("singer.dat", "2001\t周华健\tZHJ\t88\t1\t1\n2002\t林俊杰\t\t60\t3\t1\n2003\tbad\tB\tx\t1\t1\n");
		List<SingerEntity> singers = KoneUtil.analysesTextForSingerData(path);
		assertEquals(2, singers.size());
		SingerEntity s = singers.get(0);
		assertEquals("2001", s.getSINGERID());
		assertEquals("周华健", s.getSINGER());
		assertEquals("ZHJ", s.getFIRSTCHAR());
		assertEquals(88, s.getHIT());
		// REGION and SEX are kept as strings, not numbers.
		assertEquals("1", s.getREGION());
		assertEquals("1", s.getSEX());
		assertEquals("LJJ", singers.get(1).getFIRSTCHAR());
	}
}
