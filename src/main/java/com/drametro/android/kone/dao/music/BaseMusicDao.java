/*
 * Opens konebox_db.db at version 2 for music DAOs, the same file and version as BaseMovieDao, and
 * logs the old and new versions when the upgrade listener fires.
 */
package com.drametro.android.kone.dao.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.log.Logger;

public class BaseMusicDao {

	public final String dbName = "konebox_db.db";
	public Context context;
	public DataBase dataBase;
	public final int dbVersion = 2;

	public BaseMusicDao(Context context) {
		// onUpdateListener is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		dataBase = DaoFactory.createDatabase(context, dbName,dbVersion, onUpdateListener);
		this.context = context;
	}
	
	private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener() {
		
		@Override
		public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.d("onUpgrade oldVersion,newVersion=" + oldVersion + "," + newVersion);
		}
	};

	public void close() {
		DaoFactory.Close(dbName);
	}

}
