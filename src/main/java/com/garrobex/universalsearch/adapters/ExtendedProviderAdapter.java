/*
 * Runs a keyword search against the extended provider using the inherited query builder. The limit
 * string becomes an int, and the builder is given the limit and keyword and built into a query.
 * The query's URI is moved to the extended provider's authority before the content resolver is
 * called. Any exception from the content resolver is logged and yields a null cursor.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;
import com.garrobex.universalsearch.query.SearchQuery;
import com.garrobex.universalsearch.results.SearchItem;

/**
 * Adapter for handling search query from Extended Provider.
 */
public class ExtendedProviderAdapter extends BaseSearchAdapter {

    private static final String TAG = ExtendedProviderAdapter.class.getSimpleName();

    /**
     * Authority of the extended provider.
     */
    private static final String EXTENDED_PROVIDER_AUTHORITY = "com.garrobex.unified.extended.provider";

    public ExtendedProviderAdapter(SearchItem searchItem) {
        super(searchItem);
    }

    @Override
    public Cursor query(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;

        // Stays -1 when no limit string is given; a non-empty string must parse as an integer.
        int limit = -1;

        if (limitStr != null && !limitStr.isEmpty()) {
            limit = Integer.parseInt(limitStr);
        }

        // The builder is shared across calls, so limit, search term and extra are all set again
        // here before building.
        SearchQuery query = queryBuilder.setLimit(limit).setSearchTerm(keyword).setExtra(null).buildUniversalQuery();

        Uri uri = UriAuthorities.withAuthority(query.getUri(), EXTENDED_PROVIDER_AUTHORITY);

        try {
            cursor = context.getContentResolver().query(uri, query.getProjection(),
                    query.getSelection(), query.getSelectionArgs(),
                    query.getSortOrder(), cancellationSignal);
        } catch (OperationCanceledException oce) {
            Logger.e(TAG, "OperationCanceledException! ", oce);
        } catch (Exception e) {
            Logger.e(TAG, "Exception occured during keyword query ", e);
        }

        return cursor;
    }
}
