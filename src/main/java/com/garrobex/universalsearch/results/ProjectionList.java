package com.garrobex.universalsearch.results;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of elements representing the database columns.
 */
public class ProjectionList {
    private List<Column> columns;

    /**
     * Starts empty, and getColumns never returns null.
     */
    public ProjectionList() {
        columns = new ArrayList<Column>();
    }

    void addColumn(Column column) {
        columns.add(column);
    }

    /**
     * Returns the live list; SearchItem builds its projection array from it in order.
     */
    public List<Column> getColumns() {
        return columns;
    }
}
