/*
 * Pairs a result column name with its projection expression; SearchItem.getProjection collects the
 * projection values, and only this package can set either field.
 */
package com.garrobex.universalsearch.results;

public class Column {
    private String columnName;
    private String projection;

    public String getColumnName() {
        return columnName;
    }

    void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getProjection() {
        return projection;
    }

    void setProjection(String projection) {
        this.projection = projection;
    }
}
