package com.garrobex.widget.viewCarousel;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;

/**
 * Extension class for overlay dot buttons.  Adds index variable to
 * each button.
 */
class OverlayDotButton extends AppCompatImageButton {
    /**
     * Stays -1 until setIndex; the overlay assigns the zero-based creation order, which under RTL
     * differs from the child position.
     */
    int mIndex = -1;

    /**
     * Public constructor.
     *
     * @param context Context
     */
    public OverlayDotButton(Context context) {
        super(context);
    }

    /**
     * Sets the index of the button.
     *
     * @param index button index
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Gets the index of the button.
     *
     * @return button index
     */
    public int getIndex() {
        return mIndex;
    }
}
