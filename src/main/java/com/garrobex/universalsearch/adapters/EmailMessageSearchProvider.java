/*
 * Searches messages as an AccountBasedAdapter for accounts of the unified email type.
 * loadAccountIds reads the account table, collects every account id, and sets resultCount to the
 * number of accounts passing a capability and status check. customizeQuery reads the inherited
 * accountIds list, excludes folder and conversation rows, and passes the ids as a comma-separated
 * query parameter. doQuery runs queryMessages and turns a cancellation into a null result.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.content.query.criteria.ComparisonCriterion;
import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.EntityLinkContract;

import java.util.ArrayList;
import java.util.List;

public class EmailMessageSearchProvider extends AccountBasedAdapter  {

    protected static String TAG = EmailMessageSearchProvider.class.getSimpleName();

    /**
     * The extra columns follow ID_TYPE_PROJECTION, so their indexes start at its length; if it has
     * two columns, capabilities is at 2 and status at 3.
     */
    public static final int CAPABILITIES_INDEX = ID_TYPE_PROJECTION.length;
    public static final int STATUS_INDEX = ID_TYPE_PROJECTION.length + 1;
    /**
     * The order here must match CAPABILITIES_INDEX and STATUS_INDEX.
     */
    private static final String[] EXTRA_PROJECTION = { "capabilities", "status" };


    @Override
    protected Cursor doQuery(Context context, String query, String requestedLimit, String offset, CancellationSignal cancellationSignal) {
        Cursor c = null;

        try
        {
          // On cancellation c stays null, so the caller gets null after the log entry.
          c = queryMessages(context, query, requestedLimit, offset, cancellationSignal);
        }
        catch(OperationCanceledException e)
        {
            Logger.d(TAG, "OperationCanceledException for keyword:  " + Logger.sanitize("universalsearch", query) + ", " +
                    "mimetype: " + "universalsearch/vnd.bb.message");
            e.printStackTrace();
        }
        return c;
    }

    @Override
    protected void customizeQuery(ContentQueryBuilder queryBuilder) {
        queryBuilder.addCondition(Criterion.notEqualTo("mime_type", "vnd.android.cursor.item/vnd.bb.email-folder"));
        queryBuilder.addCondition(Criterion.notEqualTo("mime_type", "vnd.android.cursor.item/vnd.bb.email-conversation"));
        queryBuilder.addCondition(Criterion.notEqualTo("mime_type", "vnd.android.cursor.item/vnd.bb.mms-folder"));
        // This also drops any mime type containing "folder", beyond the two folder types listed
        // above.
        queryBuilder.addCondition(new ComparisonCriterion("mime_type", "NOT LIKE", "%" + "folder" + "%"));
        // The parameter is added only when accounts were found; an empty list adds nothing.
        if (accountIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Joins the ids with commas and no trailing comma, so [3, 7, 12] gives "3,7,12".
            for (int i=0; i<accountIds.size(); i++) {
                builder = builder.append(accountIds.get(i).toString());
                if (i < accountIds.size()-1) {
                    builder = builder.append(',');
                }
            }
            queryBuilder.addQueryParameter("remote_search_account_ids", builder.toString());
        }

    }

    @Override
    protected List<Long> loadAccountIds(ContentResolver cr, CancellationSignal cancellationSignal) {
        List<Long> accountIds = new ArrayList<Long>();
        int count = 0;

        ContentQueryBuilder statusQueryBuilder = new ContentQueryBuilder();

        // The projection is ID_TYPE_PROJECTION followed by capabilities and status, the same
        // layout getQueryColumns builds.
        int j = ID_TYPE_PROJECTION.length;
        String[] logProjection = new String[j + EXTRA_PROJECTION.length];
        System.arraycopy(ID_TYPE_PROJECTION, 0, logProjection, 0, j);
        System.arraycopy(EXTRA_PROJECTION, 0, logProjection, j, EXTRA_PROJECTION.length);
        statusQueryBuilder.select(logProjection).from(EntityLinkContract.AccountTable.CONTENT_URI);
        statusQueryBuilder.addCondition(Criterion.equalTo("type", "com.garrobex.email.unified"));

        ContentQuery statusQuery = statusQueryBuilder.build();
        Cursor statusCursor;
        try
        {
            statusCursor = cr.query(statusQuery.getUri(), statusQuery.getProjection(), statusQuery.getSelection(), statusQuery.getSelectionArgs(), null, cancellationSignal);
        }
        catch (OperationCanceledException e)
        {
            // Rethrown with a message that names this adapter's mime type, so cancellation still
            // reaches the caller.
            throw new OperationCanceledException("OperationCanceledException with mimetype: " + "universalsearch/vnd.bb.message");
        }

        if (statusCursor != null) {
            if (statusCursor.moveToFirst()) {
                do {
                    // Every account id is collected, whatever its capabilities; only the count
                    // below is filtered.
                    long id = statusCursor.getLong(statusCursor.getColumnIndex("_id"));
                    accountIds.add(id);
                    int capabilities = statusCursor.getInt(CAPABILITIES_INDEX);
                    int status = statusCursor.getInt(STATUS_INDEX);
                    // count accounts with capability bit 0x8000 whose status has neither bit 0x1 nor 0x8 set
                    if ((capabilities & 0x8000L) != 0L && (status & 9) == 0) {
                        count++;
                    }
                } while (statusCursor.moveToNext());
            }
            statusCursor.close();
        }
        // resultCount becomes the qualifying count, not accountIds.size(), and is 0 when the
        // cursor was null.
        resultCount = count;
        return accountIds;
    }


    private static String[] getQueryColumns() {
        int length = ID_TYPE_PROJECTION.length + EXTRA_PROJECTION.length;
        String[] columns = new String[length];
        System.arraycopy(ID_TYPE_PROJECTION, 0, columns, 0, ID_TYPE_PROJECTION.length);
        System.arraycopy(EXTRA_PROJECTION, 0, columns, ID_TYPE_PROJECTION.length, EXTRA_PROJECTION.length);
        return columns;
    }


}
