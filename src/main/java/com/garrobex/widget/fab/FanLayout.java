package com.garrobex.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the {@link FloatingActionButton}s of a menu with several actions.
 */
public class FanLayout extends FrameLayout {

    public FanLayout(Context context) {
        super(context);
    }

    /**
     * XML inflation calls this two-argument constructor.
     */
    public FanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
