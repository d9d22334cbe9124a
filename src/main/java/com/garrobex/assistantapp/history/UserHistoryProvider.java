/*
 * Serves the user history table to other components through a content provider registered under
 * the contract's authority. A URI matcher routes each call to list or single-entry handling. Reads
 * build queries with SQLiteQueryBuilder and a projection map; inserts, updates and deletes write
 * through a database handle opened once in onCreate from the shared helper. Inserting first scans
 * the stored rows, and if one matches the incoming values it only refreshes that row's opened
 * timestamp instead of adding a duplicate. Every write method then calls notifyChange.
 */
package com.garrobex.assistantapp.history;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;

import java.util.HashMap;

/**
 * Content Provider for User History knowledge provider
 */
public class UserHistoryProvider extends ContentProvider {

    private static final String TAG = UserHistoryProvider.class.getSimpleName();
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Also built into the helper's trigger SQL, which trims the table to this many rows after each
     * insert. A new value reaches an existing database only when the helper runs createTables
     * again.
     */
    public static final int HISTORY_LIMIT = 20;

    private static final String BASE_PATH = "/vnd.blackberry.universalsearch.userhistory";
    public static final String DATABASE_NAME = "userhistory";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir" + BASE_PATH;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + BASE_PATH;
    /**
     * Passed as insert's nullColumnHack, which the framework consults only when values is empty.
     */
    private static final String NULL_COLUMN_HACK = "";

    /**
     * Set in onCreate; queries use its readable database, while writes go through the database
     * field below.
     */
    private UserHistoryDbHelper dbHelper = null;
    private SQLiteDatabase database = null;

    /**
     * Codes returned by the matcher, which getType and every query and write method switch on. An
     * unmatched URI yields NO_MATCH, which falls to each default branch and throws.
     */
    private static final int MATCH_LIST = 0;
    private static final int MATCH_LIST_ID = 1;
    private static final int MATCH_SEARCH_QUERY = 2;
    private static final int MATCH_SEARCH_SHORTCUT = 3;

    /**
     * Create and initialize URI matcher.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = UserHistoryContract.AUTHORITY;
        // "list" is the path of CONTENT_URI, and "list/#" matches only numeric ids, so the id
        // segment read later holds digits.
        matcher.addURI(authority, "list", MATCH_LIST);
        matcher.addURI(authority, "list/#", MATCH_LIST_ID);
        // Suggestion paths are registered with and without a trailing segment. getType answers
        // them, query rejects them, and insert, update and delete treat them as unsupported.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, MATCH_SEARCH_QUERY);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", MATCH_SEARCH_QUERY);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, MATCH_SEARCH_SHORTCUT);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
                MATCH_SEARCH_SHORTCUT);
        return matcher;
    }

    /**
     * Maps each projection column to itself, aliased without its table prefix.
     */
    private static HashMap<String, String> buildProjectionMap(String[] projection) {
        // Seeds _id as rowid. A projection that contains _id overwrites this entry, so the
        // contract's COLUMNS ends up mapping _id to "_id AS _id".
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        for (String column : projection) {
            // Strips everything up to the first dot: "UserHistory.uri" becomes "UserHistory.uri AS
            // uri". For plain "uri", indexOf gives -1, so the substring starts at 0 and yields
            // "uri AS uri".
            String columnName =
                    column + " AS " + column.substring(column.indexOf(".") + 1, column.length());
            map.put(column, columnName);
        }
        return map;
    }

    @Override
    public String getType(Uri uri) {
        Logger.debug(TAG, "getType()  - uri: " + uri + " sURIMatcher.match(uri): " +
                URI_MATCHER.match(uri));
        Logger.debug(TAG, URI_MATCHER.toString());

        final String type;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MATCH_LIST:
                type = CONTENT_TYPE_DIR;
                break;
            case MATCH_LIST_ID:
                type = CONTENT_TYPE_ITEM;
                break;
            case MATCH_SEARCH_QUERY:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case MATCH_SEARCH_SHORTCUT:
                type = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException(TAG + ": getType() - unknown URL " + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // initialize the database helper
        dbHelper = UserHistoryDbHelper.getInstance(getContext(), DATABASE_NAME);
        // Reuses the helper's connection; returning false when it is null reports to the framework
        // that the provider did not start.
        database = dbHelper.getWritableDatabase();
        Logger.debug(TAG, "onCreate() - open database: " + ((database != null) ? "ok" : "failed"));
        return database != null;
    }

    @Override
    public void shutdown() {
        // Closes the handle and clears the field, while the helper instance itself stays cached.
        if (database != null) {
            database.close();
        }
        database = null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Logger.debug(TAG, "query() - User history provider");
        Cursor resultCursor = null;

        final int match = URI_MATCHER.match(uri);
        // Only list and single-entry URIs produce a cursor. Each cursor registers the requested
        // URI for change notification, so the notifyChange calls in the write methods can prompt a
        // requery.
        switch (match) {
            case MATCH_LIST:
                //assign the result of historylist
                resultCursor = queryList(uri, projection, selection, selectionArgs, sortOrder);
                //register to watch a content URI for changes
                if (resultCursor != null) {
                    resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case MATCH_LIST_ID:
                resultCursor = queryEntry(uri, projection, selection, selectionArgs, sortOrder);
                if (resultCursor != null) {
                    resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case MATCH_SEARCH_QUERY:
                // query for the `SearchManager`
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            TAG + ": selectionArgs must be provided for the Uri: " + uri);
                }
                // suggestion queries are not served: falls through to the unknown URL error
            default:
                throw new IllegalArgumentException(TAG + ": query() - unknown URL " + uri);
        }
        return resultCursor;
    }

    private Cursor queryList(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        Logger.info(TAG, "queryHistoryList() is called with uri: " + uri);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(UserHistoryContract.Columns.TABLE_NAME);
        // With a null projection no map is set, and the builder selects every column unchanged.
        if (projection != null) {
            queryBuilder.setProjectionMap(buildProjectionMap(projection));
        }

        // The caller's selection, arguments and sort order pass straight through; no grouping or
        // having clause is applied.
        Cursor resultCursor = queryBuilder
                .query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null,
                        null, sortOrder);

        Logger.info(TAG, "queryHistoryList() - resultCursor count: " +
                ((resultCursor != null) ? resultCursor.getCount() : "null"));

        return resultCursor;
    }

    private Cursor queryEntry(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        Logger.info(TAG, "queryHistoryEntry() is called with uri: " + uri);

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(UserHistoryContract.Columns.TABLE_NAME);
        if (projection != null) {
            queryBuilder.setProjectionMap(buildProjectionMap(projection));
        }
        // The last path segment is the numeric id from "list/#", bound as the only argument. The
        // caller's selection and selectionArgs are ignored for this URI.
        String[] entryArguments = new String[]{uri.getLastPathSegment()};
        Cursor resultCursor = queryBuilder
                .query(dbHelper.getReadableDatabase(), projection,
                        UserHistoryContract.Columns.TABLE_NAME + "." + BaseColumns._ID + " = ?",
                        entryArguments, null, null, sortOrder);
        Logger.info(TAG, "queryHistoryEntry() - resultCursor count: " +
                ((resultCursor != null) ? resultCursor.getCount() : "null"));

        return resultCursor;
    }

    private static boolean isHelpOrExtendedCategory(String categoryId) {
        // Compares case-insensitively against two fixed category ids; a null category returns
        // false.
        return "universalsearch/vnd.bb.help".equalsIgnoreCase(categoryId) ||
                "universalsearch/vnd.bb.extended".equalsIgnoreCase(categoryId);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MATCH_LIST:
            case MATCH_LIST_ID:
                // Look for an existing entry matching the given values; if one is found,
                // only its opened timestamp is refreshed instead of inserting a new row.
                Cursor initCursor = query(UserHistoryContract.CONTENT_URI,
                        UserHistoryContract.Columns.COLUMNS, null, null, null);
                if (initCursor != null) {
                    if (!initCursor.isClosed()) {
                        int count = initCursor.getCount();
                        if (count > 0 && initCursor.moveToFirst()) {
                            // Walks the rows of the whole table and tests each one against values
                            // in turn, returning at the first row that matches.
                            for (int row = 0; row < count; row++) {
                                int columnCount = initCursor.getColumnNames().length;
                                // Starts at 1 to skip _id, the first entry of COLUMNS. The loop
                                // ends with column equal to columnCount only when no compared
                                // column differed.
                                int column = 1;
                                for (column = 1; column < columnCount; column++) {
                                    boolean canSearch = true;
                                    // The two blob columns and the opened timestamp never take
                                    // part in matching.
                                    if (!initCursor.getColumnName(column).equals("imagedata") &&
                                            !initCursor.getColumnName(column).equals("data") &&
                                            !initCursor.getColumnName(column).equals(
                                                    UserHistoryContract.Columns
                                                            .RESULT_OPENED_TIMESTAMP_COLUMN)
                                            ) {
                                        // For the browser category, duid and timestamp are
                                        // ignored, so a result that comes back with a new duid or
                                        // timestamp still counts as the existing entry.
                                        if ("universalsearch/vnd.bb.browser".equalsIgnoreCase(
                                                values.getAsString("category_id")) &&
                                                (initCursor.getColumnName(column).equals("duid") ||
                                                initCursor.getColumnName(column).equals(
                                                        "timestamp"))) {
                                            canSearch = false;
                                        }
                                        // The search term counts only for the help and extended
                                        // categories. For any other category, entries with
                                        // different search terms can still match.
                                        if (initCursor.getColumnName(column).equals(
                                                UserHistoryContract
                                                        .Columns.SEARCH_TERM_COLUMN)) {
                                            final String categoryId = values.getAsString(
                                                    "category_id");
                                            canSearch = isHelpOrExtendedCategory(categoryId);
                                        }
                                    } else {
                                        canSearch = false;
                                    }
                                    if (canSearch) {
                                        String columnValue = values
                                                .getAsString(initCursor.getColumnName(column));
                                        // A column that is absent from values, or null there, is
                                        // treated as equal, while a stored null never equals a
                                        // supplied value. Example: values {uri: "A", category_id:
                                        // "universalsearch/vnd.bb.browser", duid: 9} match a
                                        // stored browser row with uri "a" and duid 4, whatever its
                                        // other columns hold.
                                        if (columnValue != null && !columnValue
                                                .equalsIgnoreCase(
                                                        initCursor.getString(column))) {
                                            break;
                                        }
                                    }
                                }
                                // Reaching columnCount means no break happened for this row, so it
                                // is treated as a duplicate.
                                if (column == columnCount) {
                                    int index = initCursor.getInt(
                                            initCursor.getColumnIndex(BaseColumns._ID)
                                    );
                                    // Update timestamp and exit
                                    ContentValues contentValues =
                                            new ContentValues();
                                    // Only the opened timestamp changes, which puts the row at the
                                    // front of the trigger's keep order. The returned URI carries
                                    // the existing row's id.
                                    contentValues.put(UserHistoryContract.Columns
                                                .RESULT_OPENED_TIMESTAMP_COLUMN,
                                            System.currentTimeMillis());
                                    // Writes through the cached writable database; observers are
                                    // notified after this refresh.
                                    database.update(
                                            UserHistoryContract.Columns.TABLE_NAME,
                                            contentValues,
                                            BaseColumns._ID + "=" + String.valueOf(index),
                                            null);
                                    getContext().getContentResolver().notifyChange(
                                            UserHistoryContract.CONTENT_URI, null);
                                    // Closed here because this return skips the close further
                                    // down.
                                    initCursor.close();
                                    return ContentUris.withAppendedId(
                                            UserHistoryContract.CONTENT_URI, index
                                    );
                                }
                                // Moves in step with the row counter, since both start at the
                                // first row after moveToFirst.
                                initCursor.moveToNext();
                            }
                        }
                    }
                    initCursor.close();
                }
                // No row matched, so the values are stored as given; this path does not set the
                // opened timestamp itself. The trigger may then delete the oldest-opened rows
                // beyond the limit.
                final long rowId = database
                        .insert(UserHistoryContract.Columns.TABLE_NAME, NULL_COLUMN_HACK, values);
                getContext().getContentResolver().notifyChange(
                        UserHistoryContract.CONTENT_URI, null);
                return ContentUris.withAppendedId(UserHistoryContract.CONTENT_URI, rowId);
            default:
                throw new IllegalArgumentException(TAG + ": insert() - unsupported uri: " + uri);
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.info(TAG, "delete() is called with uri: " + uri);

        final int count;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MATCH_LIST:
                // The caller's selection is used as given; a null selection deletes every row and
                // returns how many were removed.
                count = database
                        .delete(UserHistoryContract.Columns.TABLE_NAME, selection, selectionArgs);
                break;

            case MATCH_LIST_ID:
                // Segment 1 is the numeric id after "list". It is joined into the where clause,
                // and any caller selection is ANDed in parentheses: list/7 with "state=1" gives
                // "_id = 7 AND (state=1)".
                String entryId = uri.getPathSegments().get(1);
                count = database.delete(UserHistoryContract.Columns.TABLE_NAME,
                        "_id" + " = " + entryId + (!TextUtils.isEmpty(selection) ?
                                " AND (" + selection + ')' : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException(TAG + ": delete() - unsupported uri: " + uri);
        }

        Logger.info(TAG, "delete() - count: " + count);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.info(TAG, "update() is called with uri: " + uri);

        final int count;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MATCH_LIST:
                // A null selection on the list URI updates every row; the single-entry branch
                // combines the id and selection the same way delete does.
                count = database.update(UserHistoryContract.Columns.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case MATCH_LIST_ID:
                String entryId = uri.getPathSegments().get(1);
                count = database.update(UserHistoryContract.Columns.TABLE_NAME, values,
                        BaseColumns._ID + " = " + entryId + (!TextUtils.isEmpty(selection) ?
                                " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(TAG + ": update() - unsupported uri: " + uri);
        }
        Logger.info(TAG, "update() - count: " + count);
        // Insert always notifies CONTENT_URI, while delete and update notify the URI they were
        // called with.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


}
