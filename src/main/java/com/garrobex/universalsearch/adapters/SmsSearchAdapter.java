/*
 * Searches SMS and MMS conversation messages through the base class's shared message search. The
 * account list comes from the entity-link account table, filtered to the SMS conversation type,
 * and doQuery runs the message query while remembering the context. postProcess then rejects
 * timed-out searches, drops cancelled ones, wraps surviving cursors so phone numbers show as
 * contact names, and logs the elapsed time and row count. doQuery must run before postProcess on
 * the same instance, because the wrapper uses the context it stored.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.EntityLinkContract;
import com.garrobex.universalsearch.task.SearchTimeoutException;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for handling search query from SMS provider.
 */
public class SmsSearchAdapter extends AccountBasedAdapter {

    private static final String TAG = SmsSearchAdapter.class.getSimpleName();

    /**
     * Set by doQuery and read by postProcess for the phone-name wrapper.
     */
    private Context mContext;

    @Override
    protected List<Long> loadAccountIds(ContentResolver contentResolver, CancellationSignal cancellationSignal) {

        List<Long> accountIds = new ArrayList<Long>();

        ContentQueryBuilder queryBuilder;
        queryBuilder = new ContentQueryBuilder();
        queryBuilder.select(ID_TYPE_PROJECTION).from(EntityLinkContract.AccountTable.CONTENT_URI);
        queryBuilder.addCondition(Criterion.equalTo("type", "vnd.android-dir/mms-sms-conversation"));

        ContentQuery query = queryBuilder.build();
        Cursor cursor;

        try {
            cursor = contentResolver.query(query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(), null, cancellationSignal);
        } catch (OperationCanceledException e) {
            // The rethrown cancellation passes through queryMessages, whose catch covers only the
            // message query, and is caught in doQuery.
            throw new OperationCanceledException("OperationCanceledException with " +
                    "mimetype: " + "universalsearch/vnd.bb.message");
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    accountIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }

            // The cursor is closed whether or not it had rows; a null cursor gives an empty list,
            // which makes queryMessages skip the search.
            cursor.close();
        }

        return accountIds;
    }

    @Override
    protected Cursor doQuery(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        mContext = context;
        Cursor cursor = null;

        try {
            cursor = queryMessages(mContext, keyword, limitStr, offset, cancellationSignal);
        } catch (OperationCanceledException oce) {
            // A cancelled search is logged here and returns a null cursor instead of propagating.
            Logger.d(TAG, "OperationCanceledException for keyword:  " + Logger.sanitize("universalsearch", keyword) + ", mimetype: " + "universalsearch/vnd.bb.sms");
            oce.printStackTrace();
        }

        return cursor;
    }

    @Override
    public Cursor postProcess(String searchMimeType, String keyword, Cursor cursor, CancellationSignal cancellationSignal) {

        // If search has already timed out, return
        if (timedOut) {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The inherited timedOut flag is checked first, so a late result is closed before the
            // timeout exception reaches the caller.
            throw new SearchTimeoutException("Search has timed out for mimetype: " + searchMimeType);
        }

        // If the search has been cancelled, close the cursor.
        if ((cancellationSignal != null) && (cancellationSignal.isCanceled())) {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;

        } else {

            int count = 0;
            if (cursor == null) {
                count = 0;
            } else {
                // The row count is read from the unwrapped cursor for the performance log.
                count = cursor.getCount();
            }

            if (null != cursor) {

                // Resolve contact names for phone numbers in the primary text.
                cursor = new PhoneNameCursor(cursor, mContext);

                // Check if the search has timed out
                if (timedOut || ((cancellationSignal != null) && (cancellationSignal.isCanceled()))) {

                    // Reached when a timeout or cancellation is seen after the earlier checks;
                    // closing the wrapper also closes the cursor it wraps.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }

                    // Only a timeout throws; a cancellation at this point does not.
                    if (timedOut) {
                        throw new SearchTimeoutException("Search has timed out for mimetype: " + searchMimeType);
                    }
                } else {

                    long endTime = System.currentTimeMillis();

                    // mStartTime is inherited, and the duration is wall-clock milliseconds; for
                    // example, a start of 1000 and an end of 1250 give 250.
                    long duration = endTime - mStartTime ;

                    Logger.info(TAG, "Perf: Category: universalsearch/vnd.bb.sms Time: " +
                            duration + " Count: " + count + " Term: " + Logger.sanitize("universalsearch", keyword));
                }

            } else {
                long endTime = System.currentTimeMillis();

                // Log even if the adapter returned a null cursor.

                long duration = endTime - mStartTime;
                Logger.info(TAG, "Perf: Category: universalsearch/vnd.bb.sms Time: " +
                        duration + " Count: " + count + " Term: " + Logger.sanitize("universalsearch", keyword));
            }

        }

        return cursor;
    }
}
