/*
 * Searches music tracks in the media store through the unified media provider. Only rows flagged
 * as music are considered, and a row matches when its display name, title, artist or album starts
 * with the keyword or contains a word that starts with it. Results are ordered by title with
 * localized collation, and an optional numeric limit and offset are appended to the sort order.
 * The method returns the cursor, or null for an empty keyword or a failed query.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;

/**
 * Adapter for handling search query from music provider Media-Store.
 */
public class MusicSearchAdapter extends CursorSearchAdapter {

    private static final String WILDCARD = "%";

    private static final String TAG = MusicSearchAdapter.class.getSimpleName();

    private final String[] columns = new String[] {
            "_display_name", // Display name
            "title", // Title
            "artist", // Artist
            "album", // Album
            "album_id", // Album ID
            "duration", // duration
            "_data" // data
    };

    /**
     * The eight placeholders come in pairs per column, in the order display name, title, artist,
     * album, and line up with the eight selection arguments built in query. Keyword "love" yields
     * "love%", matching "Lovely Day", and "% love%", matching "Endless Love".
     */
    private final String musicSelection =
            "is_music = 1 AND (_display_name LIKE ? OR _display_name LIKE ? OR title LIKE ? OR title LIKE ? OR artist LIKE ?  OR artist LIKE ?  OR album LIKE ?  OR album LIKE ? )";


    @Override
    public Cursor query(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        if (keyword != null && !keyword.isEmpty()) {

            StringBuilder sortOrder = new StringBuilder();

            sortOrder.append("title COLLATE LOCALIZED ASC");
            // Only numeric limit and offset values are appended to the sort order.
            if (limitStr != null && !limitStr.isEmpty() && TextUtils.isDigitsOnly(limitStr)) {
                sortOrder.append(" LIMIT " + limitStr);
                // An offset is used only after a numeric limit; limit "10" with offset "abc"
                // yields "title COLLATE LOCALIZED ASC LIMIT 10".
                if (offset != null && !offset.isEmpty() && TextUtils.isDigitsOnly(offset)) {
                    sortOrder.append(" OFFSET " + offset);
                }
            }

            // Match values starting with the keyword or containing a word starting with it.
            String[] selectionArgs = new String[] {
                    keyword + "%",
                    WILDCARD + " " + keyword + "%",
                    keyword + "%",
                    WILDCARD + " " + keyword + "%",
                    keyword + "%",
                    WILDCARD + " " + keyword + "%",
                    keyword + "%",
                    WILDCARD + " " + keyword + "%"
            };

            // The standard external audio URI is rewritten to the unified media provider's
            // authority, so the query goes there instead of the platform media store.
            Uri uri = UriAuthorities.withAuthority(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");

            try {
                cursor = contentResolver.query(uri,
                        columns,
                        musicSelection,
                        selectionArgs,
                        sortOrder.toString(), cancellationSignal);

            } catch (OperationCanceledException oce) {
                Logger.e(TAG, "OperationCanceledException! ", oce);
            } catch (Exception e) {
                Logger.e(TAG, "Exception occured during keyword query ", e);
            }
        }

        return cursor;
    }

}
