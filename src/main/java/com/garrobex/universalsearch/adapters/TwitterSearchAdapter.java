/*
 * Searches Twitter messages through the base class's shared message search. The account list holds
 * the _id of each entity-link account row whose type is the Twitter login type. doQuery hands the
 * keyword, limit and offset to queryMessages, so only messages from those accounts are returned.
 * An empty account list means no message query runs and the result is null.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for handling search query from Twitter provider.
 */
public class TwitterSearchAdapter extends AccountBasedAdapter {

    private static final String TAG = TwitterSearchAdapter.class.getSimpleName();

    private Context mContext;

    @Override
    protected List<Long> loadAccountIds(ContentResolver contentResolver, CancellationSignal cancellationSignal) {

        List<Long> accountIds = new ArrayList<Long>();

        ContentQueryBuilder queryBuilder;
        queryBuilder = new ContentQueryBuilder();
        queryBuilder.select(ID_TYPE_PROJECTION).from(EntityLinkContract.AccountTable.CONTENT_URI);
        queryBuilder.addCondition(Criterion.equalTo("type", "com.twitter.android.auth.login"));

        ContentQuery query = queryBuilder.build();
        Cursor cursor;

        try {
            cursor = contentResolver.query(query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(), null, cancellationSignal);
        } catch (OperationCanceledException e) {
            // The cancellation is rethrown with this adapter's message; it passes through
            // queryMessages, whose catch covers only the message query, and is logged in doQuery.
            throw new OperationCanceledException("OperationCanceledException with " +
                    "mimetype: " + "universalsearch/vnd.bb.twitter");
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    accountIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }

            // Closed even when empty; a null cursor leaves the list empty.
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
            // A cancellation from either the account lookup or the message query ends here and
            // yields a null cursor.
            Logger.d(TAG, "OperationCanceledException for keyword:  " + Logger.sanitize("universalsearch", keyword) +
                    ", mimetype: " + "universalsearch/vnd.bb.sms");
            oce.printStackTrace();
        }
        return cursor;
    }

}
