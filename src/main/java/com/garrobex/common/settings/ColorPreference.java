package com.garrobex.common.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.common.R;

/**
 * Preference that shows a color indicator, or a "none" text when no color is set.
 */
public class ColorPreference extends Preference {

    private int mColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.common_color_indicator);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View colorIndicatorView = view.findViewById(R.id.color_indicator);
        View noneTextView = view.findViewById(R.id.none_text);

        // A color of 0 (fully transparent black) means "no color" and shows the "none" text
        // instead of the indicator.
        if (mColor == 0) {
            colorIndicatorView.setVisibility(View.GONE);
            noneTextView.setVisibility(View.VISIBLE);
        } else {
            colorIndicatorView.setVisibility(View.VISIBLE);
            // SRC_ATOP tints only the drawn pixels of the background, so the indicator's shape is
            // kept and only its color changes.
            colorIndicatorView.getBackground().setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
            noneTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the color to be shown to the color indicator.
     *
     * @param color The color to show
     */
    public void setColor(final int color) {
        mColor = color;
        // notifyChanged makes the list rebind this row, so onBindView runs again with the new
        // color.
        notifyChanged();
    }

    /**
     * @return The color being shown
     */
    public int getColor() {
        return mColor;
    }
}
