package com.garrobex.universalsearch.adapters;

import com.garrobex.universalsearch.results.SearchItem;

/**
 * Base class for adapters that report priority 1.
 */

public class PriorityAdapter extends BaseSearchAdapter {

    public PriorityAdapter(SearchItem searchItem) {
        super(searchItem);
    }

    /**
     * A fixed priority of 1 for every adapter that extends this class.
     */
    @Override
    public int getPriority() {
        return 1;
    }
}
