/*
 * Searches tasks by appending the URL-encoded keyword as a path segment to the task filter URI,
 * moved to the unified task provider's authority, so filtering happens in that provider. Results
 * use the projection given at construction and are sorted by due date.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.TaskListItemContract;
import com.garrobex.contract.TaskUris;

/**
 * Adapter for handling search query from Task Provider.
 */
public class TaskSearchAdapter extends CursorSearchAdapter {

    private static final String TAG = TaskSearchAdapter.class.getSimpleName();

    private String[] mProjection = null;


    /**
     * Stored as given and sent with each query.
     */
    public TaskSearchAdapter(String[] projectionAllColumns) {
        mProjection = projectionAllColumns;
    }


    @Override
    public Cursor query(Context context, String keyword, String limit, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;
        Uri uri = Uri.withAppendedPath(TaskUris.withAuthority(TaskListItemContract.FILTER_URI, "com.garrobex.unified.task.provider"), Uri.encode(keyword));

        try {
            cursor = context.getContentResolver().query(uri, mProjection, null, null, "due_date", cancellationSignal);
        } catch (OperationCanceledException oce) {
            // Cancellation and illegal-argument failures are logged and give a null cursor; other
            // exceptions reach the caller.
            Logger.e(TAG, "OperationCanceledException! ", oce);
        } catch (IllegalArgumentException iae) {
            Logger.e(TAG, "Illegal argument to query for task adapter.", iae);
        }
        return cursor;
    }

}
