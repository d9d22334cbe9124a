package com.garrobex.message.utils;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Builds URIs carrying the "caller_is_syncadapter" query parameter.
 */
public final class SyncUris {

    /**
     * Unused by the shown code; kept as a public constant.
     */
    public static final int FLAGS_NONE = 0;

    /**
     * Projection of the row identifier column.
     */
    public static final String[] ID_PROJECTION = {
            "_id"
    };

    private SyncUris() {
        // private constructor to prevent instantiation
    }

    /**
     * Appends the "caller_is_syncadapter" query parameter to the requested URI.
     *
     * @param uri the source URI.
     * @param flag Set value for the flag.
     * @return Uri the modified URI
     */
    public static Uri appendSyncAdapterFlag(final Uri uri, final boolean flag) {
        // The parameter is always appended, as "true" or "false", never omitted.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter",
                flag ? "true" : "false")
                .build();
    }

    /**
     * Appends the requested id and the "caller_is_syncadapter" query parameter to the
     * requested URI.
     *
     * @param uri the source URI.
     * @param id the identifier to append in the URI
     * @param flag Set value for the "caller is sync adapter" flag.
     * @return Uri the modified URI
     */
    public static Uri appendIdAsSyncAdapter(final Uri uri, final long id, final boolean flag) {
        // The id becomes the last path segment before the query parameter; for example id 7 gives
        // ".../7?caller_is_syncadapter=true".
        return ContentUris.appendId(uri.buildUpon(), id)
                .appendQueryParameter("caller_is_syncadapter",
                        flag ? "true"
                                : "false")
                .build();
    }
}
