/*
 * Renders BBM results with the base row, styling only the primary text from the result's state
 * value.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.graphics.Typeface;

/**
 * {@link SearchResultView} that displays BBM results.
 */
public class BbmRow extends SearchResultView {

    private static final String TAG = BbmRow.class.getSimpleName();

    private static int ACTIVE_STATE = 1;

    public BbmRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setState(final long state) {
        // Only a state of exactly 1 gives normal weight; any other value, such as 0 or 3, makes
        // the title bold.
        if (state == ACTIVE_STATE) {
            primaryText.setTypeface(null, Typeface.NORMAL);
        } else {
            primaryText.setTypeface(null, Typeface.BOLD);
        }
    }
}
