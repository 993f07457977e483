/*
 * Stores backup copies of LocalMovieEntity rows in their own database file, apart from the
 * konebox_db.db that LocalMovieDao reads. Rows can be wiped or saved as a list, and the file name
 * is handed to DaoFactory.Close when done.
 */
package com.drametro.android.kone.dao.localmovie;

import android.content.Context;

import com.litesuits.orm.db.DataBase;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.util.List;

public class BackupMovieDao {
	
	public DataBase dataBase = null;
	public  Context mContext;

	public final String dbName = "kone_movie_new.db";
	public final int dbVersion = 1;

	
	public BackupMovieDao(Context context){
		mContext = context;
		// Opens version 1 with a null update listener, so no upgrade hook is supplied for this
		// file.
		dataBase = DaoFactory.createDatabase(mContext, dbName,dbVersion, null);
	}

	/**
	 * 删除所有的备份数据
	 */
	public void deletleAllBackupLocalMovie() {
		dataBase.deleteAll(LocalMovieEntity.class);
	}


	/**
	 * 保存备份电影列表信息
	 * 
	 * @param list
	 */
	public long saveLocalBackupMovieFormList(List<LocalMovieEntity> list) {
		return dataBase.save(list);
	}
	
	/**
	 * 关闭备份电影数据接口
	 */
	public void closeBackupDB() {
		DaoFactory.Close(dbName);
	}
}
