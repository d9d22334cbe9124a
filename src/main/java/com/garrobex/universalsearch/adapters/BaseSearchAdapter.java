/*
 * Runs a keyword search through one SearchQueryBuilder created from the given SearchItem and
 * reused by every call. Each query sets the limit and term on that builder, builds a universal
 * query, and passes its URI, projection, selection, arguments and sort order to the content
 * resolver. Exceptions thrown by the resolver are logged and yield a null cursor.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.query.SearchQuery;
import com.garrobex.universalsearch.query.SearchQueryBuilder;
import com.garrobex.universalsearch.results.SearchItem;

public class BaseSearchAdapter extends CursorSearchAdapter{

    private static final String TAG = BaseSearchAdapter.class.getSimpleName();
    protected SearchQueryBuilder queryBuilder = null;

    public BaseSearchAdapter(SearchItem item){
        queryBuilder = new SearchQueryBuilder(item);
    }

    @Override
    public Cursor query(Context context, String query, String requestedLimit, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;

        // A null or empty limit becomes -1; otherwise the string is parsed as an int, so "20"
        // gives 20.
        int limit = (requestedLimit == null || requestedLimit.isEmpty())? -1 : Integer.parseInt(requestedLimit);
        SearchQuery searchQuery = queryBuilder
                .setLimit(limit)
                .setSearchTerm(query)
                .setExtra(null)
                .buildUniversalQuery();

        try
        {
            cursor = context.getContentResolver().query(searchQuery.getUri(),searchQuery.getProjection(),searchQuery.getSelection(),searchQuery.getSelectionArgs(),searchQuery.getSortOrder(),cancellationSignal);
        }
        catch(OperationCanceledException e)
        {
            Logger.e(TAG, "OperationCanceledException! ", e);
        }
        catch(Exception e)
        {
            Logger.e(TAG , "Exception occured during keyword query ", e);
        }



        return cursor;
    }
}
