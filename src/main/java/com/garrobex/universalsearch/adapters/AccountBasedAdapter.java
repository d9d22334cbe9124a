package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.common.content.query.criteria.InCriterion;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.query.SearchQuery;
import com.garrobex.universalsearch.query.SearchQueryBuilder;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchableXmlLoader;

import java.util.Collections;
import java.util.List;

/**
 * This is the base class for all account based search adapters that limit the results to a specific list of accounts.
 */
public abstract class AccountBasedAdapter extends CursorSearchAdapter {
    /**
     * Projection for loading entity links.
     */
    protected static final String[] ID_TYPE_PROJECTION = new String[] {"_id", "type"};

    /**
     * List of account ids to limit search to.
     */
    protected List<Long> accountIds;

    /**
     * The searchable definition is cached in a static field, so every subclass shares one copy for
     * the life of the process.
     */
    private static final String SEARCHABLES_NAME = "message.searchables";

    private static SearchItem searchable;

    protected static String TAG = AccountBasedAdapter.class.getSimpleName();


    /**
     * This is only a pass-through, so each subclass decides in doQuery how cancellation and errors
     * reach the caller.
     */
    @Override
    public Cursor query(Context context, String keyword, String limit, String offset, CancellationSignal cancellationSignal) {
        return doQuery(context, keyword, limit, offset, cancellationSignal);
    }

    /**
     * This methods loads the account for the searches.  It must be implemented for each account type.
     * @param contentResolver The content resolver to query.
     * @param cancellationSignal The cancellation signal to use when querying.
     * @return List of account ids.
     */
    protected abstract List<Long> loadAccountIds(ContentResolver contentResolver, CancellationSignal cancellationSignal);

    /**
     * This is the interface for sub-class to implement which handles the query for each type call queryMessages() and customizeQuery() to
     * leverage on base class handling for the query.
     * @param context The context to use.
     * @param keyword The keyword to query.
     * @param limitStr Maximum number of rows to be queried.
     * @param offset Offset for the query result.
     * @param cancellationSignal For canceling the query.
     * @return The cursor.
     */
    protected abstract Cursor doQuery(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal);

    /**
     * This method queries messages by calling loadAccountIds() during query and each account based search implements this method.
     *
     * NOTE: The expected columns is this cursor are specified from message searchables.
     * @param context The context to use.
     * @param keyword The keyword to query.
     * @param limitStr Maximum number of rows to be queried.
     * @param offset Offset for the query result.
     * @param cancellationSignal For canceling the query.
     * @return The cursor.
     */
    protected final Cursor queryMessages(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        // Returns null when the searchable cannot be loaded, when there are no accounts, or when
        // the query arguments are rejected. A cancelled query is rethrown with the keyword
        // sanitized.
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        // Loading is retried on every call while it keeps failing, because a failed load leaves
        // the field null.
        if (searchable == null) {
            searchable = loadSearchable(context);
        }

        if (searchable == null) {
            Logger.e(TAG, "Invalid definition of mail searchable or could not find: " + SEARCHABLES_NAME);
        } else {
            SearchQueryBuilder searchQueryBuilder = new SearchQueryBuilder(searchable);
            accountIds = loadAccountIds(contentResolver, cancellationSignal);

            // Make sure there is at least one account to search on.
            if (accountIds.size() > 0) {
                searchQueryBuilder.addFilter("ALL_COLUMN", keyword);
                // Rows whose type is 22 are always left out of the results.
                searchQueryBuilder.addCondition(Criterion.notEqualTo("type", Integer.valueOf(22)));

                if (limitStr != null && !limitStr.isEmpty()) {
                    // A non-numeric limit throws NumberFormatException, and this call is outside
                    // the try block.
                    searchQueryBuilder.setLimit(Integer.parseInt(limitStr));
                }

                if (offset != null && !offset.isEmpty()) {
                    // The offset is never applied to this query. It is only logged.
                    Logger.d(TAG, "Offset parameter to MessageAdapterProvider will not be applied: " + offset);
                }

                // Restrict the results to the loaded account ids.
                searchQueryBuilder.addCondition(new InCriterion("account_id", " IN (", accountIds));
                searchQueryBuilder.orderBy("timestamp");
                // Subclass changes are applied last, so they see every criterion and the sort
                // order already set above.
                customizeQuery(searchQueryBuilder);

                try {
                    SearchQuery query = searchQueryBuilder.buildUniversalQuery();
                    cursor = contentResolver.query(query.getUri(), query.getProjection(), query.getSelection(),
                            query.getSelectionArgs(), query.getSortOrder(), cancellationSignal);
                } catch (IllegalArgumentException iae) {
                    Logger.e(TAG, "Illegal argument to keyword query ", iae);
                } catch (OperationCanceledException e) {
                    throw new OperationCanceledException("OperationCanceledException with " + " keyword: " +
                            Logger.sanitize("universalsearch", keyword) +
                            ", mimetype: " + "universalsearch/vnd.bb.message");
                }
            }
        }

        return cursor;
    }

    /**
     * Allow sub-classes to customise the search query.
     * @param queryBuilder The query builder.
     */
    protected void customizeQuery(ContentQueryBuilder queryBuilder) {}

    /**
     * Returns the first searchable registered for the message mime type, or null if none exists or
     * loading throws.
     */
    private static SearchItem loadSearchable(Context context) {

        SearchItem searchable = null;

        // Load searchable.xml
        try {
            SearchableXmlLoader loader = new SearchableXmlLoader(context);
            loader.addPackage("com.garrobex.infrastructure", SEARCHABLES_NAME);
            List<SearchItem> searchables = loader.findSearchables(Collections.singletonList("universalsearch/vnd.bb.message"));

            if (!searchables.isEmpty()) {
                searchable = searchables.get(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error loading the searchables from xml file.", e);
        }

        return searchable;
    }

}
