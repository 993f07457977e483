/*
 * Turns tab-separated library files from the box into song, singer and film entities. readRecords
 * reads the file, drops blank lines and lines with the wrong field count, and trims every field.
 * Each analyses method then maps field positions to entity fields, fills an empty FIRSTCHAR from
 * the name through Pinyin4jUtil, and drops lines whose numeric fields fail to parse.
 */
package com.drametro.android.kone.util;

import android.text.TextUtils;

import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析从盒子下载的歌曲库文本（GB18030编码，每行一条记录，字段以制表符分隔）。
 * <p>
 * song.dat / song.cluster：首字段为记录类型，其后字段顺序与点歌、点播电影指令相同
 * <pre>
 * song  SONGID DVD_VCD SONG VOL LANGUAGE SONGSORT SONGSIZE SINGER FIRSTCHAR CLICKNUM SONGTYPE
 * film  FILMID DVD_VCD FILM VOL FILMTYPE FILMSORT AVERAGE DBID FIRSTCHAR CLICKNUM DURATION
 * </pre>
 * singer.dat：SINGERID SINGER FIRSTCHAR HIT REGION SEX
 * <p>
 * 空行和字段数或数字不对的行跳过。FIRSTCHAR（搜索按它匹配拼音首字母）为空时由名称的拼音首字母补上。
 */
public class KoneUtil {

	private static final String TAG = "KoneUtil";
	private static final String CHARSET = "gb18030";

	/**
	 * @param fillFirstChar FIRSTCHAR为空时是否用歌名的拼音首字母补上
	 */
	public static List<SongEntity> analysesTextForSongData(String path, boolean fillFirstChar) throws Exception {
		List<SongEntity> list = new ArrayList<SongEntity>();
		// Song and film lines both have 12 fields, so one file can hold both. Only lines whose
		// first field is "song" are kept here.
		for (String[] f : readRecords(path, 12)) {
			if (!"song".equals(f[0])) {
				continue;
			}
			try {
				String firstChar = f[9];
				if (fillFirstChar && TextUtils.isEmpty(firstChar)) {
					// The fill is optional here, unlike for singers and films, which always fill
					// an empty FIRSTCHAR.
					firstChar = Pinyin4jUtil.converterToFirstSpell(f[3]);
				}
				// Any one unparsable number throws before list.add, so the whole line is dropped
				// and logged.
				list.add(new SongEntity(f[1], Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4]),
						Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8],
						firstChar, Integer.parseInt(f[10]), Integer.parseInt(f[11])));
			} catch (NumberFormatException e) {
				Logger.e(TAG, "bad song line: " + f[1]);
			}
		}
		return list;
	}

	public static List<SingerEntity> analysesTextForSingerData(String path) throws Exception {
		List<SingerEntity> list = new ArrayList<SingerEntity>();
		// Singer lines have no record-type field, so f[0] is already the singer id.
		for (String[] f : readRecords(path, 6)) {
			try {
				SingerEntity singer = new SingerEntity();
				singer.setSINGERID(f[0]);
				singer.setSINGER(f[1]);
				// FIRSTCHAR is always filled from the singer name when empty.
				singer.setFIRSTCHAR(TextUtils.isEmpty(f[2]) ? Pinyin4jUtil.converterToFirstSpell(f[1]) : f[2]);
				singer.setHIT(Integer.parseInt(f[3]));
				singer.setREGION(f[4]);
				singer.setSEX(f[5]);
				list.add(singer);
			} catch (NumberFormatException e) {
				Logger.e(TAG, "bad singer line: " + f[0]);
			}
		}
		return list;
	}

	public static List<LocalMovieEntity> analysesTextForMovieData(String path) throws Exception {
		List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();
		for (String[] f : readRecords(path, 12)) {
			if (!"film".equals(f[0])) {
				continue;
			}
			try {
				LocalMovieEntity movie = new LocalMovieEntity();
				movie.setFILMID(f[1]);
				movie.setDVD_VCD(f[2]);
				movie.setFILM(f[3]);
				movie.setVOL(f[4]);
				movie.setFILMTYPE(f[5]);
				movie.setFILMSORT(f[6]);
				movie.setAVERAGE(f[7]);
				movie.setDBID(f[8]);
				movie.setFIRSTCHAR(TextUtils.isEmpty(f[9]) ? Pinyin4jUtil.converterToFirstSpell(f[3]) : f[9]);
				// CLICKNUM is the only numeric field parsed for films, so it is the only one that
				// can reject a film line.
				movie.setCLICKNUM(Integer.parseInt(f[10]));
				movie.setDURATION(f[11]);
				list.add(movie);
			} catch (NumberFormatException e) {
				Logger.e(TAG, "bad film line: " + f[1]);
			}
		}
		return list;
	}

	/** 读出所有字段数为 fieldCount 的行 */
	private static List<String[]> readRecords(String path, int fieldCount) throws Exception {
		List<String[]> records = new ArrayList<String[]>();
		// Opens the file with the gb18030 charset. Reading it as UTF-8 would garble the Chinese
		// names.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), CHARSET));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (TextUtils.isEmpty(line.trim())) {
					continue;
				}
				// The limit -1 keeps trailing empty fields. For example, "a\tb\t" gives 3 fields
				// instead of 2, so a line with an empty last column still has the right count.
				String[] fields = line.split("\t", -1);
				if (fields.length != fieldCount) {
					Logger.e(TAG, "skip line with " + fields.length + " fields in " + path);
					continue;
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				records.add(fields);
			}
		} finally {
			// The reader is closed even when a read throws. The exception then reaches the caller.
			in.close();
		}
		return records;
	}
}
