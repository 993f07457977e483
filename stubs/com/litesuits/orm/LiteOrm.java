// Stands in for the litesuits ORM (not served): LiteOrm, a DataBase over one SQLite file opened
// through SQLiteHelper. Writes make the entity's table when it is missing; reads and deletes on a
// missing table find nothing.
package com.litesuits.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.log.OrmLog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unlike the library's LiteOrm, which is an abstract class whose newSingleInstance returns a
 * separate single-table implementation (with newCascadeInstance for the cascade one), this stub is
 * itself the concrete class, has no cascade variant, and newSingleInstance simply constructs it.
 */
public class LiteOrm implements DataBase {
    private static final String TAG = "LiteOrm";

    private final SQLiteHelper helper;
    private final TableManager tableManager = new TableManager();

    private LiteOrm(DataBaseConfig config) {
        helper = new SQLiteHelper(config.context, config.dbName, config.dbVersion, config.onUpdateListener);
        OrmLog.i(TAG, "open " + config.dbName + " version " + config.dbVersion);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    @Override
    public TableManager getTableManager() {
        return tableManager;
    }

    @Override
    public long save(Object entity) {
        return insert(entity, ConflictAlgorithm.Replace);
    }

    @Override
    public <T> int save(Collection<T> collection) {
        return SQLBuilder.buildInsertAllSql(null, ConflictAlgorithm.Replace)
                .execInsertCollection(getWritableDatabase(), collection, tableManager);
    }

    @Override
    public long insert(Object entity, ConflictAlgorithm conflictAlgorithm) {
        SQLiteDatabase db = getWritableDatabase();
        tableManager.checkOrCreateTable(db, entity.getClass());
        return SQLBuilder.buildInsertSql(entity, conflictAlgorithm).execInsert(db);
    }

    @Override
    public int update(Object entity) {
        SQLiteDatabase db = getWritableDatabase();
        tableManager.checkOrCreateTable(db, entity.getClass());
        return SQLBuilder.buildUpdateSql(entity).execUpdateDelete(db);
    }

    @Override
    public int delete(Object entity) {
        SQLiteDatabase db = getWritableDatabase();
        if (!tableManager.isSQLTableCreated(db, entity.getClass())) {
            return 0;
        }
        return SQLBuilder.buildDeleteSql(entity).execUpdateDelete(db);
    }

    @Override
    public int delete(Class<?> claxx) {
        return deleteAll(claxx);
    }

    @Override
    public int deleteAll(Class<?> claxx) {
        SQLiteDatabase db = getWritableDatabase();
        if (!tableManager.isSQLTableCreated(db, claxx)) {
            return 0;
        }
        return SQLBuilder.buildDeleteAllSql(claxx).execUpdateDelete(db);
    }

    @Override
    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    @Override
    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        ArrayList<T> list = new ArrayList<T>();
        SQLiteDatabase db = getWritableDatabase();
        if (!tableManager.isSQLTableCreated(db, qb.getQueryClass())) {
            return list;
        }
        TableManager.Entity e = TableManager.Entity.of(qb.getQueryClass());
        Cursor c = db.rawQuery(qb.createSql(false), qb.getArgs());
        try {
            while (c.moveToNext()) {
                list.add(e.<T>fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public long queryCount(Class<?> claxx) {
        return queryCount(new QueryBuilder<>(claxx));
    }

    @Override
    public long queryCount(QueryBuilder<?> qb) {
        SQLiteDatabase db = getWritableDatabase();
        if (!tableManager.isSQLTableCreated(db, qb.getQueryClass())) {
            return 0;
        }
        Cursor c = db.rawQuery(qb.createSql(true), qb.getArgs());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public void close() {
        helper.close();
        tableManager.clear();
    }
}
