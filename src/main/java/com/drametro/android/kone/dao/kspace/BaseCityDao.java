/*
 * Opens the city database and fills it on first use: one pass over the CSV writes the provinces
 * through raw SQL and the cities through the ORM. getAllCity reads every city, and
 * getProvinceByCityProID looks up one province name. The constructor does all table setup, so the
 * queries are usable once it returns.
 */
package com.drametro.android.kone.dao.kspace;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.kspace.CityEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库：表T_City（城市）和T_Province（省份），第一次使用时由assets中的city/T_City.csv
 * （CitySort,CityName,ProID,ProName）填入
 */
public class BaseCityDao {

	public final String dbName = "kone_city.db";
	public final int dbVersion = 1;
	public Context context;
	public DataBase dataBase;

	public BaseCityDao(Context context) {
		dataBase = DaoFactory.createDatabase(context, dbName, dbVersion, null);
		this.context = context;
		SQLiteDatabase db = dataBase.getWritableDatabase();
		// T_Province is not an ORM entity, so its table is made by hand before the import writes
		// to it.
		db.execSQL("CREATE TABLE IF NOT EXISTS T_Province (ProSort TEXT PRIMARY KEY, ProName TEXT)");
		// The import runs only while the city table is empty; if no city is saved, it runs again
		// the next time a dao is built.
		if (dataBase.queryCount(CityEntity.class) == 0) {
			importCity(db);
		}
	}

	private void importCity(SQLiteDatabase db) {
		List<CityEntity> cityList = new ArrayList<CityEntity>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("city/T_City.csv"), "UTF-8"));
			try {
				// The first line holds the column names and is skipped.
				String line = in.readLine(); // 表头
				while ((line = in.readLine()) != null) {
					// A plain comma split, so a field must not contain a comma; rows with fewer
					// than four fields are skipped.
					String[] f = line.split(",");
					if (f.length < 4) {
						continue;
					}
					CityEntity city = new CityEntity();
					city.setCitySortId(f[0]);
					city.setName(f[1]);
					city.setProId(f[2]);
					cityList.add(city);
					// Each city row repeats its province, and INSERT OR REPLACE keeps one row per
					// province id, where the last name read wins.
					db.execSQL("INSERT OR REPLACE INTO T_Province (ProSort, ProName) VALUES (?, ?)",
							new Object[] { f[2], f[3] });
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saved outside the try, so the cities read before a failure are still stored.
		dataBase.save(cityList);
	}

	/**
	 * 获取所有城市
	 */
	public List<CityEntity> getAllCity() {
		return dataBase.query(CityEntity.class);
	}

	/**
	 * 根据城市的省份Code获取省份名称，没有时返回null
	 */
	public String getProvinceByCityProID(String proId) {
		Cursor cursor = dataBase.getWritableDatabase().rawQuery(
				"SELECT ProName FROM T_Province WHERE ProSort = ?", new String[] { proId });
		try {
			// The first matching row's name, or null when the province id is unknown.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
