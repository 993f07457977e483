// Stands in for the litesuits ORM (not served): ConflictAlgorithm, what an insert does on a key
// clash.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    /** the stored row is replaced by the new one */
    Replace(" OR REPLACE ", SQLiteDatabase.CONFLICT_REPLACE);

    /** text put after INSERT */
    public final String sql;
    /** the matching SQLiteDatabase.CONFLICT_* value */
    public final int code;

    ConflictAlgorithm(String sql, int code) {
        this.sql = sql;
        this.code = code;
    }
}
