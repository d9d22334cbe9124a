package com.garrobex.universalsearch.adapters;

import android.net.Uri;

/**
 * A search source which interfaces with the BBM provider.
 */
public class BbmSearchSource extends UriSearchSource {

    public static final String AUTHORITY = "com.garrobex.unified.bbm.provider";

    @Override
    String getProvider() {
        return AUTHORITY;
    }

    @Override
    Uri getSearchUri() {
        return Uri.parse(BbmContract.CONTENT_URI_BASE + BbmContract.SEARCH_CONVERSATIONS_PATH);
    }
}
