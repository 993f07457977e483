/*
 * Caches one LiteOrm DataBase per database name in a static map. Every DAO that asks for the same
 * name shares one instance until Close removes it.
 */
package com.drametro.android.kone.dao;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.impl.SQLiteHelper;

import java.util.HashMap;

/**
 * 创建数据库的工厂
 * 
 */

public class DaoFactory {

	private static HashMap<String, DataBase> daoMap = new HashMap<String, DataBase>();

	/**
	 * 按数据库名称获取已缓存的数据库，没有则创建
	 */
	public static DataBase createDatabase(Context context, String dbName,
			int dbVersion, SQLiteHelper.OnUpdateListener onUpdateListener) {
		DataBase dataBase = daoMap.get(dbName);
		// On a cache hit the version and listener arguments are ignored, so only the config of the
		// first caller takes effect.
		if (dataBase == null) {
			DataBaseConfig config = new DataBaseConfig(context, dbName,
					dbVersion, onUpdateListener);
			dataBase = LiteOrm.newSingleInstance(config);
			daoMap.put(dbName, dataBase);
		}
		return dataBase;
	}

	/**
	 * 关闭数据库
	 * dbName数据库名称
	 */
	public static void Close(String dbName) {
		DataBase dataBase = daoMap.get(dbName);

		if (dataBase != null) {
			dataBase.close();
			// Removing the entry makes the next createDatabase call build a fresh instance.
			daoMap.remove(dbName);

		}
	}

}
