/*
 * Stores per-user favorites in kone_cloud.db, keyed by song number plus user id, with an sid
 * attached. Existence checks, inserts, upserts and deletes all filter on that pair, while the
 * listing methods filter by user alone. getSongListByWhere turns a user's favorite numbers into an
 * IN query on SongMusicDao and loads the matching songs ordered by SONGID. Error paths print the
 * exception and return sentinel codes rather than throwing.
 */
package com.drametro.android.kone.dao.kfriend;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.model.kfriend.FavoriteEntity;
import com.drametro.android.kone.model.music.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMusicDao  extends BaseCloudDao
{
    /**
     * Used only by getSongListByWhere, to turn favorite numbers into song rows.
     */
    private SongMusicDao mSongMusicDao;
    public FavoriteMusicDao(Context context)
    {
        super(context);
        mSongMusicDao = new SongMusicDao(context);
    }


	/**
	 * 判断号码和id是否存在
	 * @param number 编号
	 * @param user_id 用户id
	 * @return 是否存在
	 * @throws Exception
	 */
	private boolean Exist(String number,String user_id) throws Exception{
		QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
				FavoriteEntity.class).where("number = ? AND userId = ?",//
				new String[] { number,user_id });
		List<FavoriteEntity>  list = dataBase.query(qb);
		// Returns true when at least one row matches, so duplicate rows also count as existing.
		if (list != null && list.size() > 0)
			return true;
		else
			return false;

	}

	/**
	 * 插入一首歌
	 * @param id 编号
	 * @param sid 号码
	 * @return
	 */
	public long insertFavoriteSong(String id,String user_id,String sid){
		// The result stays -99 both when the pair already exists and when an exception occurs, so
		// callers cannot tell these cases apart. A result of 1 means a new row was saved.
		long length = -99;
		try {
			if(!Exist(id,user_id)){
				FavoriteEntity mFavoriteEntity = new FavoriteEntity();
				mFavoriteEntity.setNumber(id);
				mFavoriteEntity.setUserId(user_id);
				mFavoriteEntity.setSid(sid);
				dataBase.save(mFavoriteEntity);
				length = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * 获取所有的喜爱
	 * @return
	 */
	public List<FavoriteEntity> getAllFavorite(String user_id) {
		return getAllFavoriteId(user_id);
	}

	/**
	 * Returns the first row that matches number and user, or null when none matches.
	 */
	public FavoriteEntity getsIdByNumber(String id,String user_id){
		List<FavoriteEntity> list = new ArrayList<FavoriteEntity>();
		QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
				FavoriteEntity.class).where("number = ? AND userId = ?",//
				new String[] { id,user_id });
		 list = dataBase.query(qb);
		if(list.size()>0){
			return list.get(0);
		}else{
			return null;
		}

	}

	/**
	 * 已经存在的就更新数据
	 * @param number 号码
	 * @param user_id 用户id
	 * @param sid 编号
	 * @return 是否插入
	 */
	public long syncFavoriteSong(String number,String user_id,String sid){
		// Result codes: 0 when an existing row had its sid updated, 1 when a new row was saved,
		// and -99 on any exception.
		long length = 1;
		try {
			if(Exist(number,user_id)){
				QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
						FavoriteEntity.class).where("number = ? AND userId = ?",//
						new String[] { number,user_id });
				List<FavoriteEntity> list = dataBase.query(qb);
				// If several rows share this pair, only the first one returned is updated.
				FavoriteEntity msetsid = list.get(0);
				msetsid.setSid(sid);
				dataBase.update(msetsid);
				length = 0;
			}else{
				FavoriteEntity mFavoriteEntity = new FavoriteEntity();
				mFavoriteEntity.setNumber(number);
				mFavoriteEntity.setUserId(user_id);
				mFavoriteEntity.setSid(sid);
				dataBase.save(mFavoriteEntity);
				length = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			length = -99;
		}
		return length;
	}

	/**
	 * 根据查询条件查询某一页的所有他编号
	 * @param page
	 * @param pageSize
	 * @return
	 */
	private List<FavoriteEntity> getFavoriteIdOfPage(int page, int pageSize,String user_id) {
		// Pages start at 1. Page 3 with pageSize 20 gives "40,20", which skips 40 rows and takes
		// 20, in ascending id order.
		String length = String.valueOf((page - 1) * pageSize) + ","
				+ String.valueOf(pageSize);
		QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
				FavoriteEntity.class).where("userId = ?",//
				new String[] { user_id }).appendOrderAscBy("id").limit(length);
		List<FavoriteEntity> list = new ArrayList<FavoriteEntity>();
		list.addAll(dataBase.query(qb));
		return list;

	}
	/**
	 * 根据用户id查询为我收藏
	 */
	private List<FavoriteEntity> getFavoriteIdByUserId(String user_id){
		List<FavoriteEntity> list = new ArrayList<FavoriteEntity>();
		// Ordered by id, unlike getAllFavoriteId, which applies no ordering.
		QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
				FavoriteEntity.class).where("userId = ?",//
				new String[] { user_id }).appendOrderAscBy("id");
		list.addAll(dataBase.query(qb));
		return list;
	}

	/**
	 * 查询某用户的所有收藏
	 * @return
	 */
	private List<FavoriteEntity> getAllFavoriteId(String user_id) {
		// No ordering is applied here, and getAllFavorite returns this list unchanged.
		List<FavoriteEntity> list = new ArrayList<FavoriteEntity>();
		QueryBuilder<FavoriteEntity> qb = new QueryBuilder<FavoriteEntity>(
				FavoriteEntity.class).where("userId = ?",//
				new String[] { user_id });
		list.addAll(dataBase.query(qb));
		return list;

	}


	/**
	 * 获取数据库中收藏表中的所有数据
	 * @param user_id
	 * @return
	 */
	public List<SongEntity> getSongListByWhere(String user_id) {
		// Stays null if building or running the query throws, so callers get null rather than an
		// empty list on failure.
		List<SongEntity> list = null;
		try {
			List<FavoriteEntity> mList = getFavoriteIdByUserId(user_id);
			// 拼出带占位符的 in 条件，参数放入数组
			StringBuilder sb = new StringBuilder();
			// Adds one placeholder per favorite. Two favorites give "SONGID in ( ? , ? )", with
			// their numbers as the arguments in list order.
			String[] where_id = new String[mList.size()];

			sb.append("SONGID in (");
			for (int i = 0; i < mList.size(); i++) {
				if (i != 0)
					sb.append(",");
				sb.append(" ? ");
				where_id[i] = mList.get(i).getNumber();

			}
			sb.append(")");
			// The favorite numbers are bound as SONGID arguments, and the results are ordered by
			// SONGID, with true passed as the final flag.
			list = mSongMusicDao.getSongListByWhereAndOrder(sb.toString(),
					where_id, "SONGID", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}


	/**
	 * 根据id删除Favorite
	 *
	 * @param id
	 * @return long
	 */
	public long deleteFavorite(String id,String user_id) {
		// Returns 1 whether or not any row matched; only an exception changes it to 0.
		long length = 1;
		try {
			dataBase.getWritableDatabase().execSQL(
					"DELETE FROM favorite WHERE number = ? AND userId = ?", new Object[] { id, user_id });

		} catch (Exception e) {
			e.printStackTrace();
			length = 0;
		}

		return length;
	}

	/**
	 * 批量插入收藏
	 * @param users
	 */
	public int insertFavoriteFromCollection(List<FavoriteEntity> users){
		// Builds one insert statement with REPLACE conflict handling and runs it for every entity
		// in the collection. The return value is whatever execInsertCollection reports.
		return SQLBuilder.buildInsertAllSql(new FavoriteEntity(), ConflictAlgorithm.Replace)//
				.execInsertCollection(dataBase.getWritableDatabase(), users, dataBase.getTableManager());
	}
}
