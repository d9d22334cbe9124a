/*
 * Searches notes by appending the URL-encoded keyword as a path segment to the notes content URI,
 * moved to the unified note provider's authority. Matching is left to that provider rather than to
 * a selection clause. Rows come back in the projection given at construction, sorted by primary
 * text with localized collation.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.util.Logger;
import com.garrobex.note.provider.NoteContract;
import com.garrobex.contract.NoteUris;

/**
 * Adapter for handling search query from Notes Provider.
 */
public class NoteSearchAdapter extends CursorSearchAdapter{

    private static final String TAG = NoteSearchAdapter.class.getSimpleName();

    private String[] mProjection = null;


    public NoteSearchAdapter(String[] projectionAllColumns) {
        mProjection = projectionAllColumns;
    }


    @Override
    public Cursor query(Context context, String keyword, String limit, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;
        Uri uri = Uri.withAppendedPath(NoteUris.withAuthority(NoteContract.CONTENT_URI, "com.garrobex.unified.note.provider"), Uri.encode(keyword));

        try {
            cursor = context.getContentResolver().query(uri, mProjection, null, null, "primary_text COLLATE LOCALIZED ASC", cancellationSignal);
        } catch (OperationCanceledException oce) {
            // Cancellation and illegal-argument failures are logged and give a null cursor; other
            // exceptions propagate to the caller.
            Logger.e(TAG, "OperationCanceledException! ", oce);
        } catch (IllegalArgumentException iae) {
            Logger.e(TAG, "Illegal argument to query for note adapter.", iae);
        }
        return cursor;
    }

}
