package com.garrobex.contract;

import android.net.Uri;

public final class DatagraphContract extends  UriAuthorities {

    /**
     * <p>
     * The authority associated with the datagraph provider.
     * </p>
     */
    public static final String AUTHORITY = "com.garrobex.unified.datagraph.provider";

    public static final String NOTIFIER_AUTHORITY = "com.garrobex.unified.datagraph.notifier";

    /**
     * <p>
     * Replaces the authority of the given Uri with the AUTHORITY defined by the DatagraphContract.
     * </p>
     */
    public static Uri withDatagraphAuthority(Uri contentUri) {
        // Same result as withAuthority(contentUri, AUTHORITY): path and query parameters are kept.
        return contentUri.buildUpon().authority(AUTHORITY).build();
    }

    /**
     * <p>
     * Build an {code @Uri} with the {code @queryMode} appended as a query parameter.
     * </p>
     *
     * @param contentUri the Uri to add the query mode to
     * @param queryMode that needs to be included in the query
     * @return modified content Uri with the provided query mode
     */
    public static Uri withQueryMode(Uri contentUri, int queryMode) {

        // Appends rather than replaces, so a uri that already has queryMode ends up with two. For
        // example, queryMode 3 adds ?queryMode=3.
        return contentUri.buildUpon().appendQueryParameter("queryMode", Integer.toString(queryMode)).build();
    }

}
