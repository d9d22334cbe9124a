/*
 * Names the search provider and notifier authorities, the remote search URI and intent extra keys,
 * and rewrites URIs onto the search authority.
 */
package com.garrobex.contract;

import android.net.Uri;

/**
 * The contract for executing remote searches in the Hub.
 */
public final class RemoteSearchContract extends UriAuthorities {

    public static final String AUTHORITY = "com.garrobex.unified.search.provider";
    /**
     * Lives under a different authority than AUTHORITY, so passing it to withAuthority would point
     * it at the search provider instead.
     */
    public static final Uri REMOTE_SEARCH_URI = Uri.parse("content://com.garrobex.hub/remotesearch/");
    public static final String NOTIFIER_AUTHORITY = "com.garrobex.unified.search.notifier";

    public static final String EXTRA_REMOTE_SEARCH_FOLDER_ID = "remote_search_folder_id";
    public static final String EXTRA_REMOTE_SEARCH_ACCOUNT_IDS = "remote_search_account_ids";
    public static final String EXTRA_SOURCE_FOLDER_ID = "source_folder_id";
    public static final String EXTRA_FILTER_PRIORITY_ONLY = "filter_priority_only";

    public static Uri withAuthority(final Uri uri) {
        return uri.buildUpon().authority(AUTHORITY).build();
    }
}
