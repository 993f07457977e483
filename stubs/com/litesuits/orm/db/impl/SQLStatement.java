// Stands in for the litesuits ORM (not served): SQLStatement, a built statement with its bound
// arguments, run on a database.
package com.litesuits.orm.db.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.Collection;

public class SQLStatement {
    private final String sql;
    private final Object[] args;
    private final Object entity;
    private final ConflictAlgorithm algorithm;

    public SQLStatement(String sql, Object[] args, Object entity, ConflictAlgorithm algorithm) {
        this.sql = sql;
        this.args = args;
        this.entity = entity;
        this.algorithm = algorithm;
    }

    /** runs the INSERT; returns the row id, and sets it as the key of an object the database keyed */
    public long execInsert(SQLiteDatabase db) {
        SQLiteStatement st = compile(db);
        try {
            long rowId = st.executeInsert();
            TableManager.Entity e = TableManager.Entity.of(entity.getClass());
            if (rowId != -1 && e.keyUnset(entity)) {
                e.setKey(entity, rowId);
            }
            return rowId;
        } finally {
            st.close();
        }
    }

    /** inserts every object of the collection in one transaction; returns how many were inserted */
    public int execInsertCollection(SQLiteDatabase db, Collection<?> list, TableManager tableManager) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        tableManager.checkOrCreateTable(db, list.iterator().next().getClass());
        int count = 0;
        db.beginTransaction();
        try {
            for (Object o : list) {
                if (SQLBuilder.buildInsertSql(o, algorithm).execInsert(db) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** runs an UPDATE or DELETE; returns the number of rows changed */
    public int execUpdateDelete(SQLiteDatabase db) {
        SQLiteStatement st = compile(db);
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private SQLiteStatement compile(SQLiteDatabase db) {
        SQLiteStatement st = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            TableManager.bind(st, i + 1, args[i]);
        }
        return st;
    }
}
