/*
 * Wraps the begin and end of an SQLite transaction with debug log lines. beginTransaction returns
 * a millisecond timestamp, which the caller passes back to endTransaction so both log lines carry
 * the same label.
 */
package com.garrobex.attachment;

import android.database.sqlite.SQLiteDatabase;

import com.garrobex.common.util.Logger;

/**
 * Wrapper around SQLite transactions that logs their begin and end.
 */

public class TransactionHelper {
    private String mTag;

    public TransactionHelper(final String tag) {
        mTag = tag;

    }

    public long beginTransaction(final SQLiteDatabase db, final boolean exclusive) {
        long tid = System.currentTimeMillis();

        String methodName;
        try {
            // Takes the method name from three frames up the stack for the log line. If the stack
            // is too shallow, it falls back to "(unknown)".
            methodName = Thread. currentThread().getStackTrace()[3].getMethodName();
        }
        catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            methodName = "(unknown)" ;
        }

        Logger.debug(mTag, "%s: before begin transaction %s", methodName, tid);
        db.beginTransactionNonExclusive();
        Logger.debug(mTag, "after begin transaction " + tid);
        return tid;
    }

    public void endTransaction(final SQLiteDatabase db, final long tid) {
        // SQLiteDatabase commits here only if setTransactionSuccessful was called after the begin;
        // otherwise the transaction is rolled back.
        db.endTransaction();
        Logger.debug(mTag, "end transaction " + tid);
    }

}
