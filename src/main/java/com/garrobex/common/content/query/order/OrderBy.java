/*
 * Pairs a column with a SQL sort suffix and renders it as one ORDER BY term. The factories choose
 * ascending or descending order, with or without case-insensitive collation.
 */
package com.garrobex.common.content.query.order;

public class OrderBy {

    private String column;
    private String suffix;

    public OrderBy(String column, String suffix) {
        this.column = column;
        this.suffix = suffix;
    }

    public String toSql() {
        // A null column yields null rather than a bare suffix.
        if (column != null)
            return column + suffix;

        return null;
    }

    public static OrderBy ascending(String column) {
        return new OrderBy(column, SortDirection.ASC);
    }

    public static OrderBy descending(String column) {
        return new OrderBy(column, SortDirection.DESC);
    }

    public static OrderBy ascendingNoCase(String column) {
        return new OrderBy(column, SortDirection.ASC_NOCASE);
    }

    public static OrderBy descendingNoCase(String column) {
        return new OrderBy(column, SortDirection.DESC_NOCASE);
    }

    /**
     * The suffixes carry their own surrounding spaces, so ascendingNoCase("title") renders "title
     * COLLATE NOCASE ASC ".
     */
    public static class SortDirection {

        public static final String ASC = " ASC ";
        public static final String DESC = " DESC ";

        public static final String ASC_NOCASE = " COLLATE NOCASE ASC ";
        public static final String DESC_NOCASE = " COLLATE NOCASE DESC ";
    }

}
