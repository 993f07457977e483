// Stands in for the litesuits ORM (not served): Transaction, runs a worker in one transaction,
// committed when it returns and rolled back when it throws (the exception reaches the caller).
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;

public class Transaction {

    public interface Worker<T> {
        T doTransaction(SQLiteDatabase db) throws Exception;
    }

    public static <T> T execute(SQLiteDatabase db, Worker<T> worker) throws Exception {
        db.beginTransaction();
        try {
            T result = worker.doTransaction(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
