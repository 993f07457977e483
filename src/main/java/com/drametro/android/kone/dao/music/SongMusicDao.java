/*
 * Reads, searches, replaces and batch-saves rows of the song table through the ORM handle dataBase
 * inherited from BaseMusicDao. Lookups by id and by id list build raw WHERE text and go through
 * GetSongListByWhere. Paged and keyword queries build QueryBuilder instances directly, with a
 * zero-based page turned into SQLite LIMIT offset,count text. getSongOnPinfenOnSql is the one path
 * that runs caller SQL on the underlying SQLiteDatabase and maps cursor columns to SongEntity by
 * hand.
 */
package com.drametro.android.kone.dao.music;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.drametro.android.kone.model.music.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class SongMusicDao extends BaseMusicDao {

	public SongMusicDao(Context context) {
		super(context);
	}

	public static final String TAG = "SongDal";
	public static final byte[] DATA_LOCK = new byte[0];

	public SongEntity getSongEntityById(String number) {
		// Unlike getSongById, a miss returns this empty SongEntity rather than null.
		SongEntity song = new SongEntity();
		// Single quotes are doubled to escape them inside the SQL string literal, so the id O'K
		// becomes 'O''K'; a null id turns into the text "null" through String.valueOf.
		List<SongEntity> songList = GetSongListByWhere("SONGID = '"
				+ String.valueOf(number).replace("'", "''") + "'", null, true);
		if (songList != null && songList.size() > 0) {
			song = songList.get(0);
		}
		return song;
	}

	public SongEntity getSongById(String songidstr) {

		String where = "SONGID = '" + String.valueOf(songidstr).replace("'", "''") + "'";
		// The order text also carries " limit 1", which lands after ORDER BY, so at most one row
		// is read: the one with the smallest FIRSTCHAR.
		String order = " FIRSTCHAR ASC " + " limit 1";
		List<SongEntity> Array_list = GetSongListByWhere(where, order, true);

		if (Array_list != null && Array_list.size() > 0) {
			return Array_list.get(0);
		}

		return null;
	}

	/**
	 * 根据songid id获取歌曲,不排序
	 * 
	 * @param ids
	 */
	public List<SongEntity> getSongByIdsNoOrder(String ids) {
		// ids is placed verbatim inside IN (...), so it must already be a comma-separated list of
		// SQL literals, such as '101','102'.
		return GetSongListByWhere("SONGID IN (" + ids + ")", null,
				true);
	}

	/**
	 * 根据songid id获取歌曲，按字母排序
	 * 
	 * @param idsString
	 */
	public List<SongEntity> getSongByIds(String idsString) {

		String where = "SONGID in (" + idsString + ")";
		List<SongEntity> mSongEntity_list = new ArrayList<SongEntity>();
		// Because an order is given, a query failure is logged inside GetSongListByWhere and this
		// method returns null instead of throwing.
		mSongEntity_list = GetSongListByWhere(where, "FIRSTCHAR ASC", true);
		return mSongEntity_list;
	}

	/**
	 * 分页取出某个歌手的所有歌曲，
	 * 
	 * @param singer
	 * @param page
	 * @param pageSize
	 */
	public List<SongEntity> getSongBySingerName(String singer, int page,
			int pageSize) {
		String singerText = String.valueOf(singer);
		// The five tests cover a field holding one singer or several joined by @ or /. For singer
		// B, "B" matches exactly, "A@B" and "A/B" match the leading-separator patterns, and "B@C"
		// and "B/C" match the trailing ones.
		String where = "SINGER = ?"
				+ " OR SINGER LIKE ?"
				+ " OR SINGER LIKE ?"
				+ " OR SINGER LIKE ?"
				+ " OR SINGER LIKE ?";
		String[] whereArgs = new String[] { singerText,
				"%" + singerText + "@%", "%@" + singerText + "%",
				"%/" + singerText + "%", "%" + singerText + "/%" };
		
		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数

		List<SongEntity> mSongEntity_list = new ArrayList<SongEntity>();
		
		QueryBuilder query = new QueryBuilder(SongEntity.class);
		query.where(where, whereArgs).orderBy("CLICKNUM DESC ").limit(limitString);
		mSongEntity_list = dataBase.query(query);
		return mSongEntity_list;
	}

	public List<SongEntity> getKTVHotTopSong(int start) {

		// This always reads the first page, and start is the row count: start 10 returns the ten
		// most-clicked songs.
		String limitString = " 0," + start; // 读取的条数
		QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy(
				"CLICKNUM DESC").limit(limitString);

		return dataBase.query(query);
	}

	public List<SongEntity> getHotTopListSong(int page, int pageSize) {

		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数
		QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy(
				"CLICKNUM DESC").limit(limitString);

		return dataBase.query(query);
	}

	public List<SongEntity> getSongOnPinfenOnSql(String sql, int index,
			int pageCount) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<SongEntity> songList = new ArrayList<SongEntity>();
		try {
			db = dataBase.getWritableDatabase();

			// The paging numbers are appended straight after sql, so sql must end ready for them:
			// "... LIMIT " with index 40 and pageCount 20 reads "... LIMIT 40,20". index is a row
			// offset, not a page number, and the query must return every column read below.
			cursor = db.rawQuery(sql + index + "," + pageCount, null);
			while (cursor.moveToNext()) {
				SongEntity song = new SongEntity();
				song.setSONGID(cursor.getString(cursor.getColumnIndex("SONGID")));
				song.setDVD_VCD(cursor.getInt(cursor.getColumnIndex("DVD_VCD")));
				song.setSONG(cursor.getString(cursor.getColumnIndex("SONG")));
				song.setVOL(cursor.getInt(cursor.getColumnIndex("VOL")));
				song.setLANGUAGE(cursor.getInt(cursor.getColumnIndex("LANGUAGE")));
				song.setSONGSORT(cursor.getInt(cursor.getColumnIndex("SONGSORT")));
				song.setSONGSIZE(cursor.getInt(cursor.getColumnIndex("SONGSIZE")));
				song.setSINGER(cursor.getString(cursor.getColumnIndex("SINGER")));
				song.setFIRSTCHAR(cursor.getString(cursor.getColumnIndex("FIRSTCHAR")));
				song.setCLICKNUM(cursor.getInt(cursor.getColumnIndex("CLICKNUM")));
				song.setSONGTYPE(cursor.getInt(cursor.getColumnIndex("SONGTYPE")));
				song.setLOCALPATH(cursor.getString(cursor.getColumnIndex("LOCALPATH")));
				songList.add(song);
			}
			return songList;
		} catch (Exception e) {
		} finally {
			try {
				// Only the cursor is closed: the database is the ORM's shared handle.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		// Reached only after an exception was swallowed above, so null means the query or a column
		// read failed, while an empty list means no rows matched.
		return null;

	}

	public List<SongEntity> getKTVNewTopSong(int num) {

		String limitString = " 0," + num; // 读取的条数
		QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy(
				"SONGID DESC").limit(limitString);

		return dataBase.query(query);
	}

	/**
	 * 根据自定义查询条件，查询所有歌曲，所有歌曲仅限应用层调用
	 * 
	 * @param where
	 */
	public List<SongEntity> getSongListByWhereAndOrder(String where,
			String[] whereArgs, String orderBy, boolean asc) {
		QueryBuilder query = new QueryBuilder(SongEntity.class).where(where,
				whereArgs);

		if (asc) {
			// The direction is attached to the single orderBy value, so orderBy should be a bare
			// column name such as CLICKNUM.
			query.appendOrderAscBy(orderBy);
		} else {
			query.appendOrderDescBy(orderBy);
		}

		return dataBase.query(query);
	}

	/**
	 * 根据自定义查询条件，查询所有歌曲，所有歌曲仅限应用层调用
	 * 
	 * @param where
	 * @param order 排序条件，为null时不排序
	 * @param clicknum
	 */
	public List<SongEntity> GetSongListByWhere(String where, String order,
			boolean clicknum) {

		QueryBuilder query = new QueryBuilder(SongEntity.class);
		List<SongEntity> mSongEntity_list = null;
		// Without an order, query errors propagate to the caller; with one, they are caught and
		// logged, and the method returns null.
		if (order == null) {
			query.where(where, null);

			mSongEntity_list = dataBase.query(query);

		} else {
			// order is passed whole as the ORDER BY text, so it may carry a trailing limit clause,
			// as getSongById does.
			query.where(where, null).orderBy(order);
			try {
				mSongEntity_list = dataBase.query(query);
			} catch (Exception e) {
				Log.e("-----------------------", e.toString());
			}
		}

		return mSongEntity_list;
	}

	/**
	 * 获取首页热门推荐歌曲
	 * 
	 * @param count
	 */
	public List<SongEntity> getHotSongs(int count) {
		QueryBuilder query = new QueryBuilder(SongEntity.class);
		String limitString = " 0 ," + String.valueOf(count); // 读取的条数

		return (List<SongEntity>) dataBase.query(query
				.orderBy("CLICKNUM DESC, FIRSTCHAR ASC ").limit(
						limitString));
	}

	/**
	 * 查询新歌，排除编号含DHD的歌曲，自定义数量
	 * 
	 * @param count
	 */
	public List<SongEntity> getNewSongSudi(int count) {
		String likeString = "%" + "DHD" + "%";
		QueryBuilder query = new QueryBuilder(SongEntity.class);
		String limitString = " 0 ," + String.valueOf(count); // 读取的条数

		// Rows whose SONGID contains DHD anywhere are excluded; the rest come in SONGID descending
		// order, up to count rows.
		return (List<SongEntity>) dataBase.query(query.where("SONGID"
				+ " NOT LIKE ?", new String[] { likeString }).orderBy(
				"SONGID DESC ").limit(limitString));
	}

	/**
	 * 按关键字搜索歌曲，包括歌手，按点唱热门排序，返回歌曲列表和总数
	 * 
	 * @param keywords
	 */
	public Object[] getGlobalSearchSongsByKeyword(String keywords, int page,
			int pageSize) {
		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数

		String[] queryarr = new String[] { "%" + keywords + "%",
				"%" + keywords + "%", "%" + keywords + "%" };

		String statString = "SINGER LIKE ? OR FIRSTCHAR LIKE ? OR SONG LIKE ?";
		QueryBuilder query = new QueryBuilder(SongEntity.class);
		query.where(statString, queryarr);
		// The count is taken before ORDER BY and LIMIT are set on the same builder, so total
		// reflects the WHERE clause alone. The result is {List<SongEntity>, Integer total}.
		int total = (int) dataBase.queryCount(query);
		query.orderBy("CLICKNUM DESC, FIRSTCHAR ASC ").limit(limitString);

		return new Object[] { dataBase.query(query), total };
	}

	/**
	 * 按歌手或歌曲名，查询歌曲，包括库里所有歌曲，仅用于歌手详情搜索
	 * 
	 * @param singerName
	 * @param songName
	 * @param page
	 * @param pageSize
	 */
	public List<SongEntity> getSingerSongsByKeyword(String singerName,
			String songName, int page, int pageSize) {
		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数

		// Both conditions must hold. An empty songName becomes "%%", which matches any non-null
		// SONG, so the call then lists all of a singer's songs.
		String firstWhereArgs = "SINGER LIKE ? AND SONG LIKE ?";
		String[] queryarr = new String[] { "%" + singerName + "%",
				"%" + songName + "%" };

		QueryBuilder query = new QueryBuilder(SongEntity.class);
		query.where(firstWhereArgs, queryarr);
		query.orderBy("CLICKNUM DESC, FIRSTCHAR ASC ").limit(limitString);

		return dataBase.query(query);
	}

	/**
	 * 按关键字搜索歌曲名称或首字母
	 * 
	 * @param keywords
	 */
	public List<SongEntity> getSongsByKeyword(String keywords, int page,
			int pageSize) {
		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数

		String firstWhereArgs = "SONG LIKE ?  OR FIRSTCHAR  LIKE ? ";
		String[] queryarr = new String[] { "%" + keywords + "%",
				"%" + keywords + "%" };

		QueryBuilder query = new QueryBuilder(SongEntity.class);
		query.where(firstWhereArgs, queryarr);
		// Unlike the other keyword searches, results are ordered by SONGSIZE ascending rather than
		// by popularity.
		query.orderBy("SONGSIZE ASC").limit(limitString);

		return (List<SongEntity>) dataBase.query(query);
	}

	/**
	 * 支持自定义排序，如评分、点击等，分页查询歌曲列表
	 * 
	 * @param where 排序条件
	 * @param page
	 * @param pageSize
	 */
	public List<SongEntity> getPingfenSongListBypage(String where, int page,
			int pageSize) {

		String limitString = " " + String.valueOf(page * pageSize) + ","
				+ String.valueOf(pageSize); // 读取的条数

		// where is used only as ORDER BY text, such as "CLICKNUM DESC"; no filter is applied, so
		// every song is paged.
		QueryBuilder query = new QueryBuilder(SongEntity.class).orderBy(where)
				.limit(limitString);
		return dataBase.query(query);
	}

	public void deleteAllSongs() {
		dataBase.deleteAll(SongEntity.class);
	}

	public long saveSongsFromList(List<SongEntity> songList) {
		return dataBase.save(songList);
	}

}
