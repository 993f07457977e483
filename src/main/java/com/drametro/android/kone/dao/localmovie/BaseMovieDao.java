/*
 * Opens konebox_db.db at version 2 as the shared base for movie DAOs such as LocalMovieDao;
 * BaseMusicDao and AddKoneDBDao name the same file and version.
 */
package com.drametro.android.kone.dao.localmovie;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.drametro.android.kone.dao.DaoFactory;

public class BaseMovieDao {

	public final String dbName = "konebox_db.db";
	public Context context;
	public DataBase dataBase;
	public final int dbVersion = 2;

	public BaseMovieDao(Context context) {
		dataBase = DaoFactory.createDatabase(context, dbName,dbVersion, new SQLiteHelper.OnUpdateListener() {
			// Empty upgrade hook: nothing is done here when the stored version differs from
			// dbVersion.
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
