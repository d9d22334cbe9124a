package com.garrobex.attachment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.garrobex.common.cursor.CursorUtils;
import com.garrobex.common.cursor.compare.CursorComparator;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utilities to query, store and merge the section information of cursors.
 * It currently supports only one level worth of section names.
 */
public final class SectionUtilities {

    /** Log Tag */
    private static final String TAG = "SectionUtilities";

    /** Not found index */
    private static final int NO_INDEX = -1;

    /** Portion of the SQL statement specifying a grouping statement */
    private static final String GROUP_BY = "group by";
    /** Portion of the SQL statement specifying an order */
    private static final String ORDER_BY = "order by";

    /**
     * Extra field containing the section expression that will be placed in a result cursor.
     */
    @VisibleForTesting
    static final String SEP_TITLE_COLUMN = "_sep_title";
    /**
     * Extra field containing the number of items in a section position that will be placed in the
     * cursor.
     */
    @VisibleForTesting
    static final String SEP_COUNT_COLUMN = "_sep_count";

    /** Used as the Section title section title is empty */
    private static final String SPACE = " ";

    /** Transaction helper */
    private static TransactionHelper transactions = new TransactionHelper(TAG);


    /**
     * Perform the query and store the section information in the returned cursor bundle.
     *
     * @param db The database to query
     * @param sectionExp The section expression to apply to the order expression
     * @param table The table to query.
     * @param projection A list of which columns to return
     * @param selection A filter declaring which rows to return
     * @param selectionArgs You may include ?s in selection section, which will be replaced by the
     *            values from selectionArgs, in order that they appear in the selection. The values
     *            will be bound as Strings.
     * @param groupBy A filter declaring how to group rows
     * @param having A filter declare which row groups to include in the cursor
     * @param sortOrder How to order the rows
     * @param limit limit the number of rows returned
     * @return The newly allocated cursor object
     * @exception android.database.sqlite.SQLiteException if there is an error performing
     *            the SQL query.
     */
    public static Cursor querySections(SQLiteDatabase db, SectionExpression sectionExp,
            String table, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        // The same statement serves for the rows and for the section counts, so both cover exactly
        // the same rows.
        String statement = SQLiteQueryBuilder.buildQueryString(false, table, projection, selection,
                groupBy, having, sortOrder, limit);
        // sortOrder is passed on because sections can only be built from an order.
        return querySectionsRaw(db, sectionExp, statement, statement, selectionArgs, sortOrder);
    }

    /**
     * Perform the query and store the section information in the returned cursor bundle.
     *
     * @param db The database to query
     * @param sectionExp The section expression to apply to the order expression
     * @param sql The sql statement to execute.
     * @param selectionArgs You may include ?s in selection section, which will be replaced by the
     *            values from selectionArgs, in order that they appear in the selection. The values
     *            will be bound as Strings.
     * @param orderBy How to order the rows
     * @return The newly allocated cursor object
     * @exception android.database.sqlite.SQLiteException if there is an error performing
     *            the SQL query.
     */
    public static Cursor querySections(SQLiteDatabase db, SectionExpression sectionExp, String sql,
            String[] selectionArgs, String orderBy) {
        // The one statement is both the returned rows and the source the sections are counted
        // over.
        return querySectionsRaw(db, sectionExp, sql, sql, selectionArgs, orderBy);
    }

    /**
     * Perform the query and store the section information in the returned cursor bundle.
     *
     * @param db The database to query
     * @param sectionExp The section expression to apply to the order expression
     * @param rowStatement The sql statement whose rows are returned.
     * @param sectionStatement The sql statement the sections are counted over.
     * @param selectionArgs You may include ?s in selection section, which will be replaced by the
     *            values from selectionArgs, in order that they appear in the selection. The values
     *            will be bound as Strings.
     * @param orderBy How to order the rows
     * @return The newly allocated cursor object
     * @exception android.database.sqlite.SQLiteException if there is an error performing
     *            the SQL query
     */
    public static Cursor querySectionsRaw(SQLiteDatabase db, SectionExpression sectionExp,
            String rowStatement, String sectionStatement, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        if (db != null) {
            // The row query, the time zone lookup and the count query all run inside this one
            // transaction.
            long tid = transactions.beginTransaction(db, false);
            try {
                cursor = db.rawQuery(rowStatement, selectionArgs);
                // The offset must be refreshed before buildSectionSelect, because
                // getSectionExpression writes the cached offset into the SQL text. These are the
                // same steps as LocalDayExpression.refreshTimeZoneOffset.
                if (sectionExp instanceof LocalDayExpression) {
                    /* Check if section expression needs the timezone offset to be fetched */
                    final TimeZone tz = TimeZone.getDefault();
                    final Date date = new Date();
                    final String zoneId = tz.getID();
                    final boolean inDst = tz.inDaylightTime(date);
                    // The offset is refetched only when the zone or its daylight saving state
                    // changes. A null zoneId on first use forces the fetch.
                    if (LocalDayExpression.zoneId == null
                            || !LocalDayExpression.zoneId.equals(zoneId)
                            || LocalDayExpression.inDaylightTime != inDst) {
                        long epochSec = date.getTime() / 1000;
                        /* Get the timezone information from the DB */
                        final String tzQuery = "SELECT strftime('%s', " + epochSec
                            + ", 'unixepoch', 'localtime')";
                        // Worked example. SQLite's 'localtime' result read back with '%s' is
                        // epochSec plus SQLite's local offset. If Java reports +7200 and SQLite
                        // applies +3600, then gmtOffsDst is -3600 and offsetMinutes is (7200 -
                        // 3600) / 60 = 60. When both agree, the sum is 0.
                        try (Cursor tzCursor = db.rawQuery(tzQuery, null)) {
                            // With no row, the cache is left as it was, so the next call tries
                            // again.
                            if (tzCursor.moveToFirst()) {
                                /* Get GMT offset of current time zone */
                                final long gmtOffsLocal =
                                        tz.getOffset(epochSec * 1000L) / 1000L;
                                /* Get GMT offset for current time zone including daylight saving */
                                final long gmtOffsDst =
                                        epochSec - tzCursor.getLong(0);
                                /* If we are in daylight saving the epochs will be different */
                                LocalDayExpression.offsetMinutes =
                                        (int) ((gmtOffsLocal + gmtOffsDst) / 60);
                                // The zone and DST state are recorded only after a successful
                                // fetch.
                                LocalDayExpression.zoneId = zoneId;
                                LocalDayExpression.inDaylightTime = inDst;
                            }
                        }
                    }
                }
                String orderColumn;
                // This throws inside the try, so the transaction ends without being marked
                // successful.
                if (orderBy == null || orderBy.isEmpty()) {
                    throw new IllegalArgumentException("An order must be supplied to generate sections");
                }
                // The first space-separated token is taken as the order column, e.g. "date DESC"
                // gives "date".
                String[] orderTokens = orderBy.split(SPACE);
                // This is only empty when orderBy is made of spaces, since split drops trailing
                // empty strings.
                if (orderTokens.length == 0) {
                    throw new IllegalArgumentException("An order must be supplied to generate sections");
                }
                orderColumn = orderTokens[0];
                StringBuilder expressionBuilder = new StringBuilder();
                Preconditions.checkArgument(sectionExp != null);
                expressionBuilder.append(buildSectionSelect(sectionExp));
                // The section statement becomes a subquery, so it must select every column the
                // section expression refers to.
                expressionBuilder.append(" FROM (").append(sectionStatement).append(")");
                expressionBuilder.append(SPACE).append(GROUP_BY).append(SPACE).append(SEP_TITLE_COLUMN);
                // The replacement is textual, so every occurrence of the first token is replaced.
                // The sort direction stays, so sections come out in the same order as the rows.
                expressionBuilder.append(SPACE).append(ORDER_BY).append(SPACE).append(orderBy.replace(orderColumn, SEP_TITLE_COLUMN));
                final String countQuery = expressionBuilder.toString();
                // The same selectionArgs are bound here, so the section statement needs the same
                // placeholders as the count statement.
                Cursor countCursor = db.rawQuery(countQuery, selectionArgs);
                if (countCursor != null) {
                    ArrayList<String> titles = new ArrayList<>();
                    ArrayList<Integer> counts = new ArrayList<>();
                    readSections(titles, counts, countCursor);
                    countCursor.close();
                    Bundle extras = toBundle(titles, counts);
                    // The section bundle goes on the returned row cursor. If the count cursor is
                    // null, the rows are returned without sections.
                    SectionUtilities.putSections(cursor, extras);
                }
                // This is reached only after both queries succeed; any exception skips it.
                db.setTransactionSuccessful();
            } finally {
                // The transaction is ended even when a query or an argument check throws.
                transactions.endTransaction(db, tid);
            }
        }
        // This is null when db is null.
        return cursor;
    }

    /**
     * Build the query for the sectionExp string of a section expression
     *
     * @param statement A SQL statement that doesn't specify the section return fields.
     * @param order The SQL statement order statement
     * @param sectionExp The section expression to apply to the order expression
     * @return A Section table SQL statement
     */
    @VisibleForTesting
    static String buildSectionQuery(String statement, String order, SectionExpression sectionExp) {
        String orderColumn;
        if (order == null || order.isEmpty()) {
            throw new IllegalArgumentException("An order must be supplied to generate sections");
        }
        String[] orderTokens = order.split(SPACE);
        if (orderTokens.length == 0) {
            throw new IllegalArgumentException("An order must be supplied to generate sections");
        }
        orderColumn = orderTokens[0];
        // Example: statement "SELECT * FROM t", order "date DESC" and expression e give "SELECT e
        // as _sep_title, count(*) as _sep_count FROM (SELECT * FROM t) group by _sep_title order
        // by _sep_title DESC".
        StringBuilder expressionBuilder = new StringBuilder();
        Preconditions.checkArgument(sectionExp != null);
        expressionBuilder.append(buildSectionSelect(sectionExp));
        expressionBuilder.append(" FROM (").append(statement).append(")");
        expressionBuilder.append(SPACE).append(GROUP_BY).append(SPACE).append(SEP_TITLE_COLUMN);
        expressionBuilder.append(SPACE).append(ORDER_BY).append(SPACE).append(order.replace(orderColumn, SEP_TITLE_COLUMN));
        return expressionBuilder.toString();
    }

    /**
     * Builds the "select part" of the section query. Since a section is just a sectionExp of the
     * the order column we need to only add the sectionExp column to the joinStatement. Add an alias
     * to the sectionExp column to provide a consistent name for the sectionExp column in the result
     * cursor.
     *
     * @param sectionExp The section expression to apply to the order expression.
     * @return The select part of an section query.
     */
    @VisibleForTesting
    static String buildSectionSelect(SectionExpression sectionExp) {
        Preconditions.checkArgument(sectionExp != null);
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append("SELECT ");
        // The expression is inserted into the SQL verbatim.
        selectBuilder.append(sectionExp.getSectionExpression());
        // These aliases are the column names readSections looks up.
        selectBuilder.append(" as ").append(SEP_TITLE_COLUMN);
        selectBuilder.append(", count(*) as ").append(SEP_COUNT_COLUMN);
        return selectBuilder.toString();
    }

    /**
     * Places the section data in the bundle in the extras field of the cursor.
     *
     * @param cursor The cursor that the section information will be placed in.
     * @param bundle The BLOB of section information.
     */
    public static void putSections(Cursor cursor, Bundle bundle) {
        Preconditions.checkArgument(cursor != null);
        Preconditions.checkArgument(bundle != null);
        CursorUtils.setCursorExtras(cursor, bundle);
    }

    /**
     * Parse the _sep_title and _sep_count columns and add these to the array lists of titles and
     * counts
     *
     * @param titles The section sectionExp expression.
     * @param counts The number of rows in that section.
     * @param cursor A cursor representing a section count query.
     */
    @VisibleForTesting
    static void readSections(List<String> titles, List<Integer> counts, Cursor cursor) {
        // Reading starts from the cursor's current position, so a fresh cursor yields every
        // section.
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow(SEP_TITLE_COLUMN));
            // Empty titles are stored as a single space
            if (TextUtils.isEmpty(title)) {
                title = SPACE;
            }
            titles.add(title);
            // Titles and counts are appended together, so index i of each describes the same
            // section.
            counts.add(cursor.getInt(cursor.getColumnIndexOrThrow(SEP_COUNT_COLUMN)));
        }
    }

    /**
     * Merges the section information of the given cursors and places it in the merged cursor.
     *
     * @param merged The cursor that receives the merged section information.
     * @param cursors The cursors whose section information is merged.
     * @param comparator Orders the cursors by their current row.
     */
    public static void mergeSections(Cursor merged, Cursor[] cursors, CursorComparator comparator) {
        List<List<String>> titles = new ArrayList<>();
        List<List<Integer>> counts = new ArrayList<>();
        List<List<Integer>> offsets = new ArrayList<>();
        for (int i = 0; i < cursors.length; i++) {
            // These keys must match the ones toBundle writes.
            ArrayList<String> sectionTitles = cursors[i].getExtras().getStringArrayList("sect_titles");
            ArrayList<Integer> sectionCounts = cursors[i].getExtras().getIntegerArrayList("sect_counts");
            // The lists are indexed by cursor position, so every earlier cursor must also have
            // carried counts. Otherwise add(i, ...) throws IndexOutOfBoundsException.
            if (sectionCounts != null) {
                counts.add(i, sectionCounts);
                titles.add(i, sectionTitles);
                // The row at which each section starts, e.g. counts [3, 2, 4] give [0, 3, 5].
                offsets.add(i, prefixOffsets(sectionCounts));
            }
        }
        Bundle sections = buildMergedBundle(cursors, comparator, titles, counts, offsets);
        putSections(merged, sections);
    }

    private static Bundle buildMergedBundle(final Cursor[] cursors, final CursorComparator comparator,
            final List<List<String>> titles, final List<List<Integer>> counts,
            final List<List<Integer>> offsets){
        ArrayList<String> mergedTitles = new ArrayList<>();
        ArrayList<Integer> mergedCounts = new ArrayList<>();
        // Per cursor, the index of its next unread section. Each cursor is expected to start
        // before its first row, at offset 0.
        int[] bookmarks = new int[cursors.length];
        /* Build section info by iterating over all cursors and adding or incrementing section
         * counts. A sections counts are in an array so we must keep track of our position as we
         * iterate through each cursors row. */
        for (Cursor next = nextCursor(cursors, comparator);
                next != null; next = nextCursor(cursors, comparator)) {
            for (int cursorIndex = 0; cursorIndex < cursors.length; cursorIndex++) {
                // This is an identity match against the cursor nextCursor picked.
                if (next == cursors[cursorIndex]) {
                    /* Current section index */
                    int section = bookmarks[cursorIndex];
                    /* Retrieve section from current cursor */
                    String title = titles.get(cursorIndex).get(section);
                    /* Section count of this cursor */
                    int count = counts.get(cursorIndex).get(section);
                    // A cursor's whole current section is consumed at once, using its stored count
                    // rather than its rows.
                    addSectionCount(mergedTitles, mergedCounts, title, count);
                    List<Integer> cursorSectionOffsets = offsets.get(cursorIndex);
                    // After the last section the cursor is moved past its end, so nextCursor no
                    // longer offers it.
                    if ((section + 1) >= cursorSectionOffsets.size()) {
                        /* Append the remaining cursors values */
                        next.moveToPosition(next.getCount());
                    } else {
                        int nextSectionOffset = cursorSectionOffsets.get(section + 1);
                        next.moveToPosition(nextSectionOffset);
                    }
                    bookmarks[cursorIndex]++;
                    break;
                }
            }
        }
        for (Cursor cursor : cursors) {
            // nextCursor moved every cursor, so all of them are put back before the first row.
            cursor.moveToPosition(NO_INDEX);
        }
        return toBundle(mergedTitles, mergedCounts);
    }

    private static void addSectionCount(ArrayList<String> sections, ArrayList<Integer> sectionCounts,
            String section, int countValue) {
        // Titles are matched across cursors and their counts summed, in order of first appearance,
        // even when the matches are not adjacent.
        if (sections.contains(section)) {
            int index = sections.indexOf(section);
            /* Increment existing section count */
            sectionCounts.set(index, sectionCounts.get(index) + countValue);
        } else {
            /* Add new counter for this new section */
            sections.add(section);
            sectionCounts.add(countValue);
        }
    }

    private static List<Integer> prefixOffsets(List<Integer> counts) {
        List<Integer> offsets = new ArrayList<>();
        int offset = 0;
        for (Integer count : counts) {
            offsets.add(offset);
            offset += count;
        }
        return offsets;
    }

    /**
     * These keys are the ones mergeSections reads back.
     */
    private static Bundle toBundle(ArrayList<String> titles, ArrayList<Integer> counts) {
        Bundle mergedBundle = new Bundle();
        mergedBundle.putStringArrayList("sect_titles", titles);
        mergedBundle.putIntegerArrayList("sect_counts", counts);
        return mergedBundle;
    }

    private static Cursor nextCursor(Cursor[] cursors, CursorComparator comparator) {
        Cursor[] firstValidItems = new Cursor[cursors.length];
        int index = NO_INDEX;
        for (Cursor cursor : cursors) {
            // Side effect: a cursor before its first row is moved onto it. Empty cursors and
            // cursors past their end are left out.
            if ((!cursor.isBeforeFirst() || cursor.moveToFirst())
                    && !cursor.isAfterLast() && cursor.getCount() != 0) {
                // Candidates are packed at the front, so index ends as the last filled slot.
                firstValidItems[++index] = cursor;
            }
        }
        /* Stop when all stacks are empty */
        if (index == NO_INDEX) {
            return null;
        }

        /* Sort all stacks using the comparator. The comparator sorts on section so it will
         * pick the required section top or bottom first */
        Arrays.sort(firstValidItems, 0, (index + 1), comparator);
        // Arrays.sort on objects is stable, so on a tie the cursor earlier in the array wins.
        return firstValidItems[0];
    }

    // Prevent instantiation
    private SectionUtilities() {
    }

    /**
     * Interface that describes the object provided to perform sectionExp expressions for a column.
     */
    public interface SectionExpression {
        /**
         * Returns a SQL expression used to section a column or expression of columns.
         *
         * @return A SQL expression used to section a column or expression of columns.
         */
        String getSectionExpression();
    }

    /**
     * A section expression that extracts the local date and returns the day as an
     * integer. The local date and time are extracted using SQLite's strftime function on the
     * column passed to the constructor. In order for the time zone and daylight saving time to
     * be computed correctly, the expression must be computed by querying an SQLite database.
     */
    public static final class LocalDayExpression implements SectionExpression {

        /** Cached calendar offset from UTC in minutes */
        static int offsetMinutes = 0;
        /** Time zone which offset was fetched for */
        static String zoneId = null;
        /** If daylight saving time was on when offset was fetched */
        static boolean inDaylightTime = false;

        /** The column that joinStatement represents an epoch time in milliseconds */
        private String columnName;

        /**
         * @param column A column of epoch times in milliseconds
         */
        public LocalDayExpression(String column) {
            // The column name is written into the SQL unchanged.
            columnName = column;
        }

        /**
         * Generates and returns a SQL expression that extracts the local date and returns
         * the day as an integer. The local date and time are extracted using SQLite's
         * strftime function on the column passed to the constructor. In order for the time zone
         * and daylight saving time to be computed correctly, the expression must be computed
         * by querying an SQLite database.
         *
         * @return A SQL expression that extracts the local date and returns the day as an
         * integer.
         */
        @Override
        public String getSectionExpression() {
            final StringBuilder expression = new StringBuilder();
            // The millisecond column is divided down to seconds and formatted as an eight-digit
            // year-month-day string.
            expression.append("strftime ('%Y%m%d', ").append(columnName)
                    .append(" / 1000, 'unixepoch', 'localtime'");
            // A zero offset leaves out the modifier, so plain 'localtime' is used.
            if (offsetMinutes != 0) {
                // For example, 60 adds ",'60 minutes'" after 'localtime', and a negative offset
                // adds "'-60 minutes'".
                expression.append(",'").append(offsetMinutes).append(" minutes'");
            }
            expression.append(')');
            return expression.toString();
        }

        /**
         * This must run before getSectionExpression for a new offset to take effect. The
         * derivation is as in querySectionsRaw.
         */
        static void refreshTimeZoneOffset(final SQLiteDatabase db) {
            final TimeZone tz = TimeZone.getDefault();
            final Date date = new Date();
            final String zoneId = tz.getID();
            final boolean inDst = tz.inDaylightTime(date);
            if (LocalDayExpression.zoneId == null
                    || !LocalDayExpression.zoneId.equals(zoneId)
                    || LocalDayExpression.inDaylightTime != inDst) {
                long epochSec = date.getTime() / 1000;
                /* Get the timezone information from the DB */
                final String tzQuery = "SELECT strftime('%s', " + epochSec
                        + ", 'unixepoch', 'localtime')";
                try (Cursor tzCursor = db.rawQuery(tzQuery, null)) {
                    if (tzCursor.moveToFirst()) {
                        /* Get GMT offset of current time zone */
                        final long gmtOffsLocal =
                                tz.getOffset(epochSec * 1000L) / 1000L;
                        /* Get GMT offset for current time zone including daylight saving */
                        final long gmtOffsDst =
                                epochSec - tzCursor.getLong(0);
                        /* If we are in daylight saving the epochs will be different */
                        LocalDayExpression.offsetMinutes =
                                (int) ((gmtOffsLocal + gmtOffsDst) / 60);
                        LocalDayExpression.zoneId = zoneId;
                        LocalDayExpression.inDaylightTime = inDst;
                    }
                }
            }
        }
    }
}
