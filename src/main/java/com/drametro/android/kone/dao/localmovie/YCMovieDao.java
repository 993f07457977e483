/*
 * Persists YCMovie records in the ycMovie_db.db opened by YCBaseMovieDao. It offers single and
 * list saves, lookup by douBanId, a row count, and an insert that replaces on conflict.
 */
package com.drametro.android.kone.dao.localmovie;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.drametro.android.kone.model.viewing.YCMovie;

import java.util.ArrayList;
import java.util.List;

public class YCMovieDao extends YCBaseMovieDao {

	public YCMovieDao(Context contxt) {
		super(contxt);
	}

	/**
	 * 保存电影的影创数据
	 * 
	 * @param ycMovie
	 */
	public void AddSaveYCMovie(YCMovie ycMovie)
	{
		dataBase.save(ycMovie);
	}
	
	/**
	 * 根据doubanid获取该影创数据
	 * @param douBanId
	 * @return
	 */
	public YCMovie getYCMovieByBoubanID(String douBanId)
	{
		// douBanId is bound as an argument. A null dataBase or no match gives null; several
		// matches give the first.
		QueryBuilder qb = new QueryBuilder(YCMovie.class).where(
				"douBanId = ?", new String[] { douBanId });
		List<YCMovie> list = new ArrayList<YCMovie>();
		if (dataBase != null) {
			list = (List<YCMovie>) dataBase.query(qb);
		}
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * 保存电影的影创数据列表
	 * @param list
	 */
	public void SavaYcMovieList(List<YCMovie> list)
	{
		dataBase.save(list);
	}
	
	/**
	 * 获取影创数据的总数
	 * 
	 * @return
	 */
	public long getAllConut()
	{
		QueryBuilder qb = new QueryBuilder(YCMovie.class);
		return dataBase.queryCount(qb);
	}
	
	/**
	 * 插入数据，冲突时替换
	 * @param ycMovie
	 */
	public void insertOrReplace(YCMovie ycMovie) {
		// With ConflictAlgorithm.Replace, SQLite deletes any row that clashes on a unique or
		// primary key and then inserts this one, instead of failing.
		dataBase.insert(ycMovie, ConflictAlgorithm.Replace);
	}
}
