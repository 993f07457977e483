// Stands in for the litesuits ORM (not served): DataBase, the operations on one database file.
package com.litesuits.orm.db;

import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.Collection;

public interface DataBase {

    SQLiteDatabase getWritableDatabase();

    TableManager getTableManager();

    /** inserts or replaces the object; returns its row id */
    long save(Object entity);

    /** inserts or replaces each object in one transaction; returns how many were saved */
    <T> int save(Collection<T> collection);

    long insert(Object entity, ConflictAlgorithm conflictAlgorithm);

    /** updates the row with the object's key; returns the rows changed */
    int update(Object entity);

    /** deletes the row with the object's key; returns the rows deleted */
    int delete(Object entity);

    /** deletes every row of the class's table */
    int delete(Class<?> claxx);

    int deleteAll(Class<?> claxx);

    <T> ArrayList<T> query(Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> qb);

    long queryCount(Class<?> claxx);

    long queryCount(QueryBuilder<?> qb);

    void close();
}
