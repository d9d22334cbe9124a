/*
 * Search source whose query URI is the content scheme plus BbmContract.ENTERPRISE_AUTHORITY and
 * the search-conversations path, while getProvider supplies its own AUTHORITY to UriSearchSource.
 */
package com.garrobex.universalsearch.adapters;

import android.net.Uri;

/**
 * A search source which interfaces with the BBME provider.
 */
public class BbmeSearchSource extends UriSearchSource {

    public static final String AUTHORITY = "com.garrobex.unified.bbme.provider";

    @Override
    String getProvider() {
        return AUTHORITY;
    }

    @Override
    Uri getSearchUri() {
        return Uri.parse(CONTENT_SCHEME_PREFIX + BbmContract.ENTERPRISE_AUTHORITY
                + BbmContract.SEARCH_CONVERSATIONS_PATH);
    }
}
