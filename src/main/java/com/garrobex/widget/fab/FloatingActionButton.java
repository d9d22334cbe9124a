package com.garrobex.widget.fab;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageButton;

/**
 * A round action button showing one icon; menu items fill it through
 * {@code MenuItemDetails.addToFab}.
 */
public class FloatingActionButton extends ImageButton {

    /**
     * This is the only constructor, so the button is created in code and cannot be inflated from
     * XML.
     */
    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Shows the drawable {@code iconResource} of {@code resources}, which may belong to another
     * package.
     */
    public void setIcon(Resources resources, int iconResource) {
        // With a null theme, theme attributes in the drawable are not resolved against this view's
        // theme.
        setImageDrawable(resources.getDrawable(iconResource, null));
    }
}
