// Stands in for the litesuits ORM (not served): SQLBuilder, makes the INSERT, UPDATE and DELETE
// statements of an entity object, its values as bound arguments.
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.impl.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SQLBuilder {

    public static SQLStatement buildInsertSql(Object entity, ConflictAlgorithm algorithm) {
        TableManager.Entity e = TableManager.Entity.of(entity.getClass());
        boolean skipKey = e.keyUnset(entity);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < e.fields.size(); i++) {
            Field f = e.fields.get(i);
            if (skipKey && f == e.key) {
                continue;
            }
            if (args.size() > 0) {
                cols.append(',');
                marks.append(',');
            }
            cols.append(e.columns.get(i));
            marks.append('?');
            args.add(e.value(f, entity));
        }
        String sql = "INSERT" + (algorithm != null ? algorithm.sql : " ") + "INTO " + e.table
                + " (" + cols + ") VALUES (" + marks + ")";
        return new SQLStatement(sql, args.toArray(), entity, algorithm);
    }

    /** a statement that inserts each object of a collection of the entity's class */
    public static SQLStatement buildInsertAllSql(Object entity, ConflictAlgorithm algorithm) {
        // Unlike the litesuits library, which builds the INSERT text from the given object here
        // and binds each object's values to it when run, this stub's statement has no SQL and no
        // arguments; only SQLStatement.execInsertCollection can use it, and that method builds a
        // fresh INSERT for each object, so compiling it in any other way fails.
        return new SQLStatement(null, null, entity, algorithm);
    }

    public static SQLStatement buildUpdateSql(Object entity) {
        TableManager.Entity e = keyed(entity.getClass());
        StringBuilder sb = new StringBuilder("UPDATE ").append(e.table).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < e.fields.size(); i++) {
            Field f = e.fields.get(i);
            if (f == e.key) {
                continue;
            }
            sb.append(args.isEmpty() ? "" : ",").append(e.columns.get(i)).append("=?");
            args.add(e.value(f, entity));
        }
        sb.append(" WHERE ").append(e.keyColumn).append("=?");
        args.add(e.keyValue(entity));
        return new SQLStatement(sb.toString(), args.toArray(), entity, null);
    }

    public static SQLStatement buildDeleteSql(Object entity) {
        TableManager.Entity e = keyed(entity.getClass());
        return new SQLStatement("DELETE FROM " + e.table + " WHERE " + e.keyColumn + "=?",
                new Object[] { e.keyValue(entity) }, entity, null);
    }

    public static SQLStatement buildDeleteAllSql(Class<?> claxx) {
        return new SQLStatement("DELETE FROM " + TableManager.Entity.of(claxx).table, new Object[0], null, null);
    }

    private static TableManager.Entity keyed(Class<?> claxx) {
        TableManager.Entity e = TableManager.Entity.of(claxx);
        if (e.key == null) {
            throw new IllegalArgumentException(claxx.getName() + " has no primary key");
        }
        return e;
    }
}
