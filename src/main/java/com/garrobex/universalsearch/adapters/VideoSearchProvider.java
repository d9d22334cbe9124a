/*
 * Searches the media provider's video table for rows whose file path or title contains a keyword,
 * returning id, path, title, duration and MIME type sorted by title. Paging goes into the
 * sort-order string as LIMIT and OFFSET clauses, because this query overload takes no separate
 * paging argument. A null or empty keyword, or any failure during the query, yields a null cursor.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;

/**
 * CursorSearchAdapter to search for Video tiles. Searches Videos by path or title using query and paging parameters.
 */
public class VideoSearchProvider extends CursorSearchAdapter {

    private final static String TAG = VideoSearchProvider.class.getSimpleName ();

    private final String[] columns = {
            BaseColumns._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE
    };

    private final String selection;

    public VideoSearchProvider () {
        // The two placeholders are bound, in order, to the two identical patterns built in query,
        // so a row matches when either its path or its title matches.
        selection = "(" + MediaStore.Video.Media.DATA + " LIKE ?  OR " + MediaStore.Video.Media.TITLE + " LIKE ?)";
    }

    @Override
    public Cursor query ( Context context, String keyword, String limit, String offset, CancellationSignal token ) {

        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver ();

        if ( keyword != null && !keyword.isEmpty () ) {
            // Videos sort order and paging
            StringBuilder sortOrder = new StringBuilder ();
            sortOrder.append ( MediaStore.Video.Media.TITLE ).append ( " ASC" );
            if ( limit != null && !limit.isEmpty () ) {
                sortOrder.append ( " LIMIT " ).append ( limit );
                // OFFSET is only appended when a LIMIT is present, so an offset on its own is
                // ignored; limit "20" with offset "40" gives "title ASC LIMIT 20 OFFSET 40".
                if ( offset != null && !offset.isEmpty () ) {
                    sortOrder.append ( " OFFSET " ).append ( offset );
                }
            }

            // Wrapping the keyword in % matches it anywhere in the value, and any % or _ typed in
            // the keyword also acts as a LIKE wildcard.
            String args[] = {"%" + keyword + "%", "%" + keyword + "%"};

            Uri uri = UriAuthorities.withAuthority( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider" );

            // Query the Videos table in Media Provider
            try {
                // On cancellation or any other exception the error is logged and cursor stays
                // null; a returned cursor belongs to the caller, who must close it.
                cursor = cr.query ( uri, columns, selection, args, sortOrder.toString (), token );
            } catch ( OperationCanceledException e ) {
                Logger.error ( TAG, "OperationCanceledException! ", e );
            } catch ( Exception e ) {
                Logger.error ( TAG, "Exception occured during keyword query ", e );
            }
        }
        return cursor;
    }
}
