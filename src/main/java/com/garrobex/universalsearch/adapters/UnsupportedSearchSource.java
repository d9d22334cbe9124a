/*
 * Search adapter that takes source arguments without using them and answers every query with null
 * after logging an error, which CursorSearchAdapter.postProcess counts as zero rows.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.garrobex.common.util.Logger;

public class UnsupportedSearchSource extends CursorSearchAdapter {
    private static final String TAG = UnsupportedSearchSource.class.getSimpleName();

    public UnsupportedSearchSource(String[] sourceArgs) {
    }

    @Override
    public Cursor query(Context context, String term, String limit, String offset, CancellationSignal cancellationSignal) {
        Logger.error(TAG, "Not supported in API 23.");
        return null;
    }
}
