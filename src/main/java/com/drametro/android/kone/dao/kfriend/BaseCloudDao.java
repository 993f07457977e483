/*
 * Base class for DAOs that work on kone_cloud.db. The constructor gets the shared instance from
 * DaoFactory at version 1, with an update listener that does nothing. It then checks that the
 * favorite and record tables exist. Subclasses query through the inherited dataBase field.
 */
package com.drametro.android.kone.dao.kfriend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.kfriend.FavoriteEntity;
import com.drametro.android.kone.model.kfriend.RecordEntity;

/**
 * 访问存放在云端或者本地的数据库
 */
public class BaseCloudDao
{

    public final String dbName = "kone_cloud.db";
    public  final int dbVersion  =1;
    public Context context;//上下文
    public DataBase dataBase;//数据库
    /**
     * The callback body is empty, so no migration runs when the version changes.
     */
    private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener()
    {
        @Override
        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    };

    public BaseCloudDao(Context context)
    {
        dataBase = DaoFactory.createDatabase(context,dbName, dbVersion,
                onUpdateListener);
        this.context = context;
        createTable();
    }


    /**
     * 手动去关闭数据库
     */
    public void close()
    {
        // DaoFactory shares one instance per name, so this closes it for every DAO on
        // kone_cloud.db. The dataBase fields of those DAOs still point at the closed instance.
        DaoFactory.Close(dbName);

    }

    /**
     * 创表
     */
    public void createTable()
    {

        TableManager tm = dataBase.getTableManager();
        SQLiteDatabase db = dataBase.getWritableDatabase();

        tm.checkOrCreateTable(db, FavoriteEntity.class);
        tm.checkOrCreateTable(db, RecordEntity.class);

    }
}
