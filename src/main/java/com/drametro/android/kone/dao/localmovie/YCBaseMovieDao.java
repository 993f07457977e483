/*
 * Opens ycMovie_db.db at version 1 for YCMovieDao, a file separate from the konebox databases, and
 * hands its name to DaoFactory.Close on close.
 */
package com.drametro.android.kone.dao.localmovie;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.drametro.android.kone.dao.DaoFactory;

public class YCBaseMovieDao {

	public final String dbName = "ycMovie_db.db";
	public Context context;
	public DataBase dataBase;
	public final int dbVersion = 1;

	public YCBaseMovieDao(Context context) {
		dataBase = DaoFactory.createDatabase(context, dbName,dbVersion, new SQLiteHelper.OnUpdateListener() {
			// No-op upgrade hook: nothing migrates here when the version number rises.
			@Override
			public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
			});
		this.context = context;
	}


	public void close() {
		DaoFactory.Close(dbName);
	}
}
