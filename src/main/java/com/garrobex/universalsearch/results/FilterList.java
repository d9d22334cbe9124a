/*
 * Holds a source's Filters in insertion order. Only this package can add filters, and getFilters
 * returns the list field itself, which SearchQueryBuilder.findFilter scans by name.
 */
package com.garrobex.universalsearch.results;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of filters.
 */
public class FilterList {
    private List<Filter> filters;

    public FilterList() {
        filters = new ArrayList<Filter>();
    }

    public List<Filter> getFilters() {
        return filters;
    }

    void addFilter(Filter filter) {
        filters.add(filter);
    }
}
