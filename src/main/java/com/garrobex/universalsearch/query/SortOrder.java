package com.garrobex.universalsearch.query;

/**
 * Model that can be used to represent a sort order.
 */
public class SortOrder {

    /**
     * Possible values for sort direction.
     */
    public static class Direction {
        /**
         * Each direction carries its own leading and trailing spaces, so toSql can join it
         * straight onto the column name.
         */
        public static final  String ASC = " ASC ";
        public static final  String DESC = " DESC ";
        public static final  String COLLATE_NOCASE_ASC = " COLLATE NOCASE ASC ";
        public static final  String COLLATE_NOCASE_DESC = " COLLATE NOCASE DESC ";
    }

    /**
     * A null column makes toSql return null instead of a clause.
     */
    private String column;// name of the column
    private String direction; // sort direction

    public SortOrder(String column, String direction) {
        this.column = column;
        this.direction = direction;
    }

    /**
     * Returns the SQL representation of the sort order.
     *
     * @return the SQL representation of the sort order.
     */
    public String toSql() {
        // For example, ascending("title") gives "title ASC " and descendingNoCase("title") gives
        // "title COLLATE NOCASE DESC ".
        if (column != null) {
            return column + direction;
        }
        return null;
    }

    /**
     * Creates a new {@code SortOder} for the given column using
     * the ascending direction {@link Direction#ASC}.
     *
     * @param column
     *            the column to use in the order by clause.
     * @return new {@code SortOrder} instance representing an ascending
     *         order by for the given {@code column}.
     */
    public static SortOrder ascending(final String column) {
        return new SortOrder(column, Direction.ASC);
    }

    /**
     * Creates a new {@code SortOder} for the given column using
     * the descending direction {@link Direction#DESC}.
     *
     * @param column
     *            the column to use in the order by clause.
     * @return new {@code SortOrder} instance representing a descending
     *         order by for the given {@code column}.
     */
    public static SortOrder descending(final String column) {
        return new SortOrder(column, Direction.DESC);
    }

    /**
     * Creates a new {@code SortOder} for the given column using the ascending direction which
     * ignores the case {@link Direction#COLLATE_NOCASE_ASC}.
     *
     * @param column
     *            the column to use in the order by clause.
     * @return new {@code SortOrder} instance representing an ascending order by for the given
     *         {@code column}.
     */
    public static SortOrder ascendingNoCase(final String column) {
        return new SortOrder(column, Direction.COLLATE_NOCASE_ASC);
    }

    /**
     * Creates a new {@code SortOder} for the given column using the descending direction which
     * ignores the case {@link Direction#COLLATE_NOCASE_DESC}.
     *
     * @param column
     *            the column to use in the order by clause.
     * @return new {@code SortOrder} instance representing an descending order by for the given
     *         {@code column}.
     */
    public static SortOrder descendingNoCase(final String column) {
        return new SortOrder(column, Direction.COLLATE_NOCASE_DESC);
    }

}
