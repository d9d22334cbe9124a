package com.garrobex.common.cursor.compare;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Abstract class defining a cursor comparison
 */
public abstract class CursorComparator implements Comparator<Cursor>
{
    /**
     * Sort order to use during comparison
     */
    private int sortOrder = SortOrder.ASCENDING;

    /**
     * Create a instance of {@link CursorComparator} with default ascending
     * sort order.
     */
    protected CursorComparator()
    {
        // Goes through the validating constructor, so the field is set via setSortOrder.
        this(SortOrder.ASCENDING);
    }

    /**
     * Create a {@link CursorComparator} and set the sort order.
     *
     * @param sortOrder Sort order to use.
     */
    protected CursorComparator(final int sortOrder)
    {
        setSortOrder(sortOrder);
    }

    /**
     * Return the sort order for the comparator
     *
     * @return Sort order for the comparator.  Can be
     * either {@link SortOrder#ASCENDING}, or
     * {@link SortOrder#DESCENDING}
     */
    public int getSortOrder()
    {
        return this.sortOrder;
    }

    /**
     * Can be used by subclasses to apply the comparators sort order.
     *
     * @param compareValue Compare value derived from comparison before
     * reversing, if necessary.
     * @return Comparator value {@code compareValue} with order applied.
     */
    public int applyOrder(final int compareValue)
    {
        // Clamps to -1, 0 or 1 after optional negation, so callers always see a unit result.
        // Flipping a clamped value keeps it in range, and clamping first would give the same
        // result; a collator value of 5 becomes 1 ascending, -1 descending.
        return Math.max(-1, Math.min(1,
                this.sortOrder == SortOrder.DESCENDING 
                ? (compareValue * -1) : compareValue));
    }

    /**
     * Set the sort order for this comparator.
     *
     * @param sortOrder Sort order.  MUST be {@link SortOrder#ASCENDING},
     * or {@link SortOrder#DESCENDING}.
     */
    public void setSortOrder(final int sortOrder) 
    {
        // Only the two SortOrder constants are accepted; any other int throws, so the field never
        // holds an unknown order.
        switch (sortOrder)
        {
            case SortOrder.ASCENDING:
            case SortOrder.DESCENDING:
                this.sortOrder = sortOrder;
                break;
            default:
                throw new IllegalArgumentException("Unknown sort order");
        }
    }

    /**
     * Constant class defining the type of sort order to use in a column
     * comparator
     */
    public static class SortOrder
    {
        /**
         * Sort numbers from smallest to largest, and order strings
         * alphabetically (with A first).
         */
        public static final int ASCENDING = 0;

        /**
         * Opposite of ASCENDING.  Sorts from highest to lowest number,
         * and orders strings with Z first and A last.
         */
        public static final int DESCENDING = 1;
    }
}
