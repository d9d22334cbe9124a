/*
 * Queries a content provider for a search term and returns rows only when there are any, wrapped
 * so that getLong on the timestamp column is multiplied by 1000. Subclasses supply the base search
 * URI and the provider authority. The search text, and the limit when it parses as an integer, are
 * appended as query parameters. The result is passed with getProvider() to
 * UriAuthorities.withAuthority before querying.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.CancellationSignal;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;

/**
 * Used to query BBM providers to retrieve search results.
 */
abstract class UriSearchSource extends CursorSearchAdapter {

    private static final String TAG = CursorSearchAdapter.class.getSimpleName();

    protected static final String CONTENT_SCHEME_PREFIX = "content://";

    private static final String TIMESTAMP_COLUMN = "timestamp";

    @Override
    public Cursor query(Context context, String query, String limit, String offset, CancellationSignal cancellationSignal) {
        Cursor cursor = null;
        TimestampScalingCursor timestampScalingCursor = null;

        ContentResolver cr = context.getContentResolver();
        Uri uri = UriAuthorities.withAuthority(buildSearchUriWithLimit(query, limit), getProvider());

        // Any exception from the resolver is logged and handled like a null cursor, so the method
        // returns null.
        try {
            cursor = cr.query(uri, null, null, null, null, cancellationSignal);
        } catch (Exception e) {
            Logger.error(TAG, e, "Exception occured during keyword query");
        }

        if (cursor != null) {
            final int count = cursor.getCount();
            // An empty cursor is closed here and null is returned, so callers get null both for no
            // rows and for a failed query; only non-empty cursors are wrapped.
            if (count > 0) {
                timestampScalingCursor = new TimestampScalingCursor(cursor);
            } else {
                cursor.close();
            }
        }

        return timestampScalingCursor;
    }

    private Uri buildSearchUriWithLimit(String query, String limit) {
        try {
            // The parse only validates: a limit of "5" adds suggestedMaxResults=5, while "all" or
            // null fails and the URI carries only searchText.
            Integer.parseInt(limit);
        } catch (NumberFormatException nfe) {
            return buildSearchUri(query);
        }
        Uri.Builder uri = getSearchUri().buildUpon();
        uri.appendQueryParameter("searchText", query);
        uri.appendQueryParameter("suggestedMaxResults", limit);
        return uri.build();
    }

    private Uri buildSearchUri(String query) {
        Uri.Builder uri = getSearchUri().buildUpon();
        uri.appendQueryParameter("searchText", query);
        return uri.build();
    }

    /**
     * @return The authority for the the provider being queried.
     */
    abstract String getProvider();

    /**
     * @return The base for the search URI, without any parameters.
     */
    abstract Uri getSearchUri();

    /**
     * Cursor that multiplies the values of the timestamp column by 1000.
     */
    private class TimestampScalingCursor extends CursorWrapper {

        TimestampScalingCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public long getLong(int columnIndex) {
            // The column index is looked up on every call; a stored 1700 comes back as 1700000,
            // while other columns and other getters pass through unchanged.
            if (columnIndex == getColumnIndex(TIMESTAMP_COLUMN)) {
                return super.getLong(columnIndex) * 1000;
            }
            return super.getLong(columnIndex);
        }
    }
}
