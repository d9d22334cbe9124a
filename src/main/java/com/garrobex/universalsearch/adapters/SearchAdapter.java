package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

/**
 * Search adapter interface.
 */
public interface SearchAdapter {

    /**
     * Performs a query based on the search keyword.
     *
     * @param context The context to use.
     * @param keyword The keyword to query.
     * @param limit Maximum number of rows to be queried.
     * @param offset Offset for the query result.
     * @param cancellationSignal For canceling the query.
     * @return The cursor.
     */
    Cursor query(Context context, String keyword, String limit, String offset, CancellationSignal cancellationSignal);

    /**
     * Post process the cursor resulting from the query.
     *
     * @param searchMimeType The mimetype of the call.
     * @param keyword The keyword supplied in the query.
     * @param cursor The cursor to process.
     * @param cancellationSignal For canceling the query.
     * @return The processed cursor.
     */
    Cursor postProcess(String searchMimeType, String keyword, Cursor cursor, CancellationSignal cancellationSignal);

    /**
     * Callback when a search begins.
     */
    void onSearchStart();

    /**
     * Callback when a search ends.
     */
    void onSearchEnd();

    /**
     * Priority of the adapter.
     *
     * @return priority of the adapter
     */
    int getPriority();
}
