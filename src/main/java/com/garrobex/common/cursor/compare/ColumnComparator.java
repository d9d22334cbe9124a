package com.garrobex.common.cursor.compare;

import android.database.Cursor;

import com.garrobex.common.util.Logger;

import java.text.Collator;

/**
 * A comparator class used sort rows in a cursor by a specified column.  The
 * type of comparison used depends on the type of column selected and what
 * type of comparator.
 */
public class ColumnComparator extends CursorComparator
{
    private static final String TAG = "ColumnComparator";

    /**
     * Collator to use to compare text values
     */
    private final Collator collator = Collator.getInstance();
    /**
     * Determines if string comparison for a comparator will be case sensitive
     * by default.
     */
    private boolean caseSensitive = false;

    private String columnName = null;

    @Override
    public int compare(final Cursor lhs, final Cursor rhs)
    {
        return this.compareCursors(lhs, rhs);
    }

    /**
     * Create a {@link ColumnComparator} with an optional default case sensitive
     * setting.
     *
     * @param columnName Name of the column to examine.
     * @param caseSensitive Default case sensitive setting for column comparisons
     */
    public ColumnComparator(final String columnName, final boolean caseSensitive, int sortOrder)
    {
        super(sortOrder);
        this.columnName = columnName;
        this.caseSensitive = caseSensitive;

        // Validate inputs
        if (this.columnName == null || this.columnName.length() == 0)
        {
            throw new IllegalArgumentException("Null or empty column name");
        }
    }

    /**
     * Create a {@link ColumnComparator} with a default case sensitivity setting
     * of false
     *
     * @param columnName Name of the column to examine.
     */
    public ColumnComparator(final String columnName) 
    {
        this(columnName, false);
    }

    /**
     * Create a {@link ColumnComparator} with a default ascending sort order.
     *
     * @param columnName Name of the column to examine.
     * @param caseSensitive Default case sensitive setting for column comparisons
     */
    public ColumnComparator(final String columnName, final boolean caseSensitive)
    {
        this(columnName, caseSensitive, SortOrder.ASCENDING);
    }

    /**
     * Compare two cursors using the columns used to create this comparator
     *
     * @param lhs {@link Cursor} row to compare on
     * @param rhs {@link Cursor} row to compare to.
     * @return 0 if both cursors are null, or the column values are equal.
     * -1 if lhs is null or is less than rhs.  1 if lhs is not null and is
     * greater than rhs.
     */
    public int compareCursors(final Cursor lhs, final Cursor rhs)
    {
        int result = 0;

        // Both cursors non-null and non-empty is the only path that reads column values; empty or
        // null cursors fall to the branches below.
        if (lhs != null && rhs != null && lhs.getCount() != 0
            && rhs.getCount() != 0)
        {
            // The same cursor instance compared with itself is equal and skips column lookup;
            // result stays 0.
            if (lhs != rhs)
            {
                final int columnIndexLhs = lhs.getColumnIndex(columnName);
                final int columnIndexRhs = rhs.getColumnIndex(columnName);

                // Ensure the cursors contain the specified column
                if (columnIndexLhs == -1)
                {
                    // Logs the available columns before failing so the missing name can be matched
                    // against them.
                    logColumns(lhs);
                    throw new IllegalArgumentException(
                        "First compare cursor does not contain column "
                        + columnName);
                }
                else if (columnIndexRhs == -1)
                {
                    logColumns(rhs);
                    throw new IllegalArgumentException(
                        "Second compare cursor does not contain column "
                        + columnName);
                }

                result = compareColumnValues(
                    lhs, columnIndexLhs, rhs, columnIndexRhs);
            }
        }
        else if (lhs == null && rhs == null)
        {
            result = 0;
        }
        else if (lhs == null)
        {
            result = -1;
        }
        else if (rhs == null)
        {
            result = 1;
        }
        else
        {
            // Reached only when both are non-null and at least one is empty; an empty cursor sorts
            // before a non-empty one.
            result = this.compareRowCounts(lhs, rhs);
        }

        // Order is applied to every branch, so under DESCENDING a null or empty cursor sorts last
        // instead of first.
        return this.applyOrder(result);
    }

    private static void logColumns(final Cursor cursor)
    {
        final StringBuilder str = new StringBuilder("Columns: ");
        for (final String column : cursor.getColumnNames())
        {
            str.append(column);
            str.append(";");
        }
        Logger.d(TAG, str.toString());
    }

    protected int compareColumnValues(final Cursor lhs, final int columnIndexLhs,
                                      final Cursor rhs, final int columnIndexRhs)
    {
        final int columnTypeLhs = lhs.getType(columnIndexLhs);
        final int columnTypeRhs = rhs.getType(columnIndexRhs);

        // Every branch below reassigns this, so the starting value is never returned as is.
        int result = 1;

        // Let nulls be less than real values
        if (columnTypeLhs == Cursor.FIELD_TYPE_NULL && columnTypeRhs != Cursor.FIELD_TYPE_NULL)
        {
            result = -1;
        }
        // Unless a null is encountered, all values must be of the same type
        else if (columnTypeLhs != Cursor.FIELD_TYPE_NULL &&
                 columnTypeRhs == Cursor.FIELD_TYPE_NULL)
        {
            result = 1;
        }
        else
        {
            // Mixed non-null types, such as INTEGER against STRING, throw rather than being
            // ordered.
            if (columnTypeLhs != columnTypeRhs)
            {
                throw new IllegalArgumentException(
                    "Column types do not match. (" +
                    +columnTypeLhs + "," + columnTypeRhs + ")");
            }

            // Like types, compare values
            switch (columnTypeLhs)
            {
                // Both values are null here, so they compare equal.
                case Cursor.FIELD_TYPE_NULL:
                    result = 0;

                    break;

                case Cursor.FIELD_TYPE_INTEGER:
                    result = compareLongs(
                        lhs.getLong(columnIndexLhs), rhs.getLong(columnIndexRhs));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    result =
                        compareFloats(lhs.getFloat(columnIndexLhs), rhs.getFloat(columnIndexRhs));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    result = compareStrings(
                        lhs.getString(columnIndexLhs), rhs.getString(columnIndexRhs));
                    break;
                // BLOB and any other type are not comparable and throw.
                default:
                    throw new IllegalArgumentException(
                        "Field type not supported for compare");
            }
        }

        return result;
    }

    protected static int compareFloats(final float lhs, final float rhs)
    {
        // Returns the sign directly instead of subtracting, which could lose precision for floats.
        // NaN is neither greater nor less, so it compares equal to everything.
        return lhs > rhs ? 1 : (lhs < rhs ? -1 : 0);
    }

    protected static int compareLongs(final long lhs, final long rhs)
    {
        // Subtraction could overflow for longs; with lhs = Long.MIN_VALUE and rhs = 1 it would
        // wrap to a positive number.
        return lhs > rhs ? 1 : (lhs < rhs ? -1 : 0);
    }

    protected static int compareNulls(final Cursor lhs, final Cursor rhs)
    {
        // Null sorts first; two nulls are equal.
        return lhs == null && rhs == null ? 0 : (lhs == null ? -1 : 1);
    }

    protected int compareRowCounts(final Cursor lhs, final Cursor rhs)
    {
        return lhs.getCount() == 0 && rhs.getCount() == 0 ? 0 : (lhs.getCount() == 0 ? -1 : 1);
    }

    protected final int compareStrings(final String lhs, final String rhs)
    {
        // Null strings sort before non-null ones. When case-insensitive, both sides are lowercased
        // before collation; the collator uses the default locale and its default strength.
        return lhs == null && rhs == null ? 0
               : (rhs == null ? 1 : (lhs == null ? -1 : (!this
                                                         .caseSensitive ? this.collator
                                                         .compare(lhs.toLowerCase(), rhs.toLowerCase())
                                                         : this.collator.compare(lhs, rhs))));
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    /**
     * Return the current default case sensitivity setting.
     *
     * @return True if case sensitive comparisons are to be performed by
     * default, false otherwise.  Note that this setting does not apply
     * to column types that are not text.
     */
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    /**
     * Set the default case sensitivity value for the comparator.
     *
     * @param caseSensitive True if case sensitive comparisons are to be performed
     * by default, false otherwise.  Note that this setting does not apply
     * to column types that are not text.
     */
    public void setCaseSensitive(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }
}
