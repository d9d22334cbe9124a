/*
 * Wraps the Cursor returned for one search source, together with the term, the source's MIME type,
 * a caller-supplied query time, a timed-out flag and this object's own creation time. close
 * releases the cursor if there is one, and setCursor swaps it. getID derives the source id from
 * the MIME type the same way SearchItem.computeId does.
 */
package com.garrobex.universalsearch.results;

import android.database.Cursor;

/**
 * Container for results of search.
 */
public class SearchResults {
    private String searchTerm;
    private long mStartTime;
    private long queryTime;
    private Cursor mCursor;
    private String mimeType;
    private boolean timedOut;

    public SearchResults(final Cursor cursor, final String searchTerm, final String mimeType, final long queryTime, final boolean timedOut) {
        this.mCursor = cursor;
        this.searchTerm = searchTerm;
        this.mimeType = mimeType;
        // Taken at construction and kept apart from queryTime, which the caller supplies.
        this.mStartTime = System.currentTimeMillis();
        this.queryTime = queryTime;
        this.timedOut = timedOut;
    }

    public void close() {
        if (mCursor != null) {
            // The field is left set, so getCursor still returns the closed cursor afterwards.
            mCursor.close();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void setCursor(Cursor cursor) {
        // The previous cursor is not closed here; call close first when replacing one.
        this.mCursor = cursor;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public int getID() {
        return mimeType.hashCode();
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getTime() {
        return mStartTime;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
