/*
 * Renders BBMe results with the base row, changing only the primary text's weight from the result
 * state.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.graphics.Typeface;

/**
 * {@link SearchResultView} that displays BBMe results.
 */
public class BbmeRow extends SearchResultView {

    private static int ACTIVE_STATE = 1;

    public BbmeRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setState(final long state) {
        // State 1 gives normal weight; every other value, e.g. 2, gives bold.
        primaryText.setTypeface(null, state == ACTIVE_STATE ? Typeface.NORMAL : Typeface.BOLD);
    }

}
