/*
 * Base search adapter that times each search from onSearchStart to postProcess and turns a search
 * flagged by onSearchEnd into a timeout. onSearchStart must run first to set the start time and
 * clear the flag. Once onSearchEnd has set the flag, postProcess closes an open cursor and throws
 * SearchTimeoutException. Otherwise it logs elapsed time, row count and a sanitized term and
 * returns the cursor unchanged.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.task.SearchTimeoutException;

/**
 * Common SearchAdapter which handles caching the timing start and checking a cursor is not null.
 */
public abstract class CursorSearchAdapter implements SearchAdapter {

    private static final String TAG = CursorSearchAdapter.class.getSimpleName();

    protected boolean timedOut;
    protected long mStartTime;
    protected int resultCount = 0;

    /**
     * Marks the current search as timed out.
     */
    @Override
    public void onSearchEnd() {
        timedOut = true;
    }

    /**
     * Records the start time and clears the timed-out flag.
     */
    @Override
    public void onSearchStart() {
        mStartTime = System.currentTimeMillis();
        timedOut = false;
    }

    @Override
    public Cursor postProcess(String mimeType, String term, Cursor cursor, CancellationSignal cancellationSignal) {
        // When timed out, a null or already closed cursor is returned as is without throwing.
        if (timedOut) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                throw new SearchTimeoutException("Search has timed out for mimetype: "
                        + mimeType + ", actual time: "
                        + (System.currentTimeMillis() - mStartTime));
            }
        } else {
            final long time = System.currentTimeMillis() - mStartTime;
            final int count = (cursor == null ? 0 : cursor.getCount());

            Logger.debug(TAG,
                    "Perf:"
                            + " Category: " + mimeType
                            + " Time: " + time
                            + " Count: " + count
                            + " Term: " + Logger.sanitize("universalsearch", term)
            );
        }

        return cursor;
    }

    @Override
    public int getPriority() {
        // Returns resultCount, which stays 0 unless a subclass assigns it.
        return resultCount;
    }

    @Override
    public abstract Cursor query(Context context, String term, String limit, String offset, CancellationSignal cancellationSignal);

}
