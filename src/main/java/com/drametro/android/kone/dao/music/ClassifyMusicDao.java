/*
 * Reads and replaces the three category tables (song classes, languages, singer classes) and
 * queries songs inside one song category or one language, all through the ORM handle dataBase
 * inherited from BaseMusicDao. Each category table has a query of every row, a delete of every row
 * and a batch save, so refreshing a table means deleting it and then saving the new list. Song
 * queries are either paged by a zero-based page index and page size, or keyword searches that
 * return every match ordered by popularity.
 */
package com.drametro.android.kone.dao.music;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SongClassEntity;
import com.drametro.android.kone.model.music.SongEntity;

import java.util.List;

public class ClassifyMusicDao extends BaseMusicDao {

	public ClassifyMusicDao(Context context) {
		super(context);
	}

	public List<SongClassEntity> getAllClass() {
		return dataBase.query(SongClassEntity.class);
	}

	public void deletleAllSongClass() {
		dataBase.delete(SongClassEntity.class);
	}

	/**
	 * Batch-saves the list through the ORM and returns the ORM's result; call deletleAllSongClass
	 * first when the list should become the whole table.
	 */
	public long saveSongClassFormList(List<SongClassEntity> classList) {
		return dataBase.save(classList);
	}

	public List<LanguageClassEntity> getAllLanguageClass() {
		return dataBase.query(LanguageClassEntity.class);
	}

	public void deletleAllLanguageClass() {
		dataBase.delete(LanguageClassEntity.class);
	}

	public long saveLanguageClassFormList(
			List<LanguageClassEntity> languageClass_list) {
		return dataBase.save(languageClass_list);
	}

	public List<SingerClassEntity> getAllSingerClass() {
		return dataBase.query(SingerClassEntity.class);
	}

	public void deletleSingerClass() {
		dataBase.delete(SingerClassEntity.class);
	}

	public long saveSingerClassFormList(List<SingerClassEntity> singerClassList) {
		return dataBase.save(singerClassList);
	}



	/**
	 * 按类型分页查询歌曲
	 * 
	 * @param songsort
	 * @param isByClicknumAsc : 是否根据点击次数排序
	 * @param page
	 * @param pageSize
	 */
	public List<SongEntity> getSongsByClass(int songsort, boolean isByClicknumAsc, int page, int pageSize) {
		List<SongEntity> list = null;
		// Pages are zero-based and the text is SQLite's LIMIT offset,count form: page 2 with
		// pageSize 20 gives " 40,20", which skips 40 rows and returns the next 20.
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		// When true, rows are ordered by CLICKNUM descending, most-clicked first; otherwise no
		// ORDER BY is set and rows come in whatever order the database returns.
		if (isByClicknumAsc){
			QueryBuilder query = new QueryBuilder(SongEntity.class)
					.where("SONGSORT = ?", new String[]{String.valueOf(songsort)})
					.orderBy("CLICKNUM DESC")
					.limit(limitString);
			list = dataBase.query(query);
		}else{
			QueryBuilder query = new QueryBuilder(SongEntity.class)
					.where("SONGSORT = ?", new String[]{String.valueOf(songsort)})
					.limit(limitString);
			list = dataBase.query(query);
		}
		return list;
	}
	/**
	 * 按语言分页查询歌曲
	 * 
	 * @param language
	 * @param isByClicknumAsc : 是否根据点击次数排序
	 * @param page
	 * @param pageSize
	 */
	public List<SongEntity> getSongsByLanguage(int language, boolean isByClicknumAsc, int page, int pageSize) {
		List<SongEntity> list = null;
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize);
		
		if (isByClicknumAsc){
			QueryBuilder query = new QueryBuilder(SongEntity.class)
				.where("LANGUAGE = ?", new String[]{String.valueOf(language)})
				.orderBy("CLICKNUM DESC")
				.limit(limitString);
			list = dataBase.query(query);
		}else{
			QueryBuilder query = new QueryBuilder(SongEntity.class)
					.where("LANGUAGE = ?", new String[]{String.valueOf(language)})
					.limit(limitString);
			list = dataBase.query(query);
		}
		
		return list;
	}
	/**
	 * 按关键字搜索分类歌曲，包括歌手和歌曲名称
	 * @param keywords
	 */
	public List<SongEntity> getClassifySongsByKeyword(String keywords, int classify) {
		Logger.d("getClassifySongsByKeyword keywords="+keywords);
		// The parentheses keep the SONGSORT filter on all three LIKE tests; without them AND binds
		// tighter than OR, and only SONG matches would be limited to the category.
		String firstWhereArgs = "(SINGER LIKE ? OR FIRSTCHAR LIKE ? OR SONG LIKE ?) AND SONGSORT = ? ";
		String secondWhereArgs = "CLICKNUM DESC, FIRSTCHAR ASC ";
		// Each keyword copy is wrapped in % so it matches anywhere in its column, and the category
		// number is bound as text to the fourth placeholder. No limit is set, so every match is
		// returned.
		String[] queryarr =new String[]{"%"+keywords+"%","%"+keywords+"%", "%"+keywords+"%",String.valueOf(classify)};
		
		
		QueryBuilder query = new QueryBuilder(SongEntity.class)
				.where(firstWhereArgs, queryarr)
				.orderBy(secondWhereArgs);
		return dataBase.query(query);
	}
	/**
	 * 按关键字搜索某语言的歌曲，包括歌手和歌曲名称
	 * @param keywords
	 */
	public List<SongEntity> getLanguageSongsByKeyword(String keywords, int language) {

		// Same grouping as getClassifySongsByKeyword, with LANGUAGE in place of SONGSORT, and
		// likewise unpaged.
		String firstWhereArgs ="(SINGER LIKE ? OR FIRSTCHAR LIKE ? OR SONG LIKE ?) AND LANGUAGE = ? ";
		String secondWhereArgs = "CLICKNUM DESC, FIRSTCHAR ASC ";
		String[] queryarr =new String[]{"%"+keywords+"%","%"+keywords+"%", "%"+keywords+"%",String.valueOf(language)};
		
		
		QueryBuilder query = new QueryBuilder(SongEntity.class)
				.where(firstWhereArgs, queryarr)
				.orderBy(secondWhereArgs);
		return dataBase.query(query);
	}
	
	/**
	 * 根据sql获取歌曲数目
	 * @param tableName 
	 * @param where
	 */
	public int getCountFromTableAndWhere(Class<?> tableName, String where){
		// The where text is used as raw SQL with no bound arguments, so it must hold its own
		// literal values and no ? placeholders; the long count is narrowed to int.
		QueryBuilder query = new QueryBuilder(tableName).where(where  , null);
		return (int)dataBase.queryCount(query);
	}
}
