package com.garrobex.common.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.common.R;

/**
 * Support Library preference that shows a color indicator, or a "none" text when no color
 * is set.
 */
public class SupportColorPreference extends Preference {

    private int mColor;

    public SupportColorPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.common_color_indicator);
    }

    /**
     * Binds the view holder and updates the colour indicator of the preference.
     *
     * @param holder The view holder allowing access to views in the preference
     */
    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        bindColorIndicator(holder);
    }

    public void bindColorIndicator(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View parentView = holder.itemView;
        final View colorIndicatorView = parentView.findViewById(R.id.color_indicator);
        final View noneTextView = parentView.findViewById(R.id.none_text);

        // A color of 0 means "no color", matching ColorPreference: the indicator is hidden and the
        // "none" text is shown.
        if (mColor == 0) {
            colorIndicatorView.setVisibility(View.GONE);
            noneTextView.setVisibility(View.VISIBLE);
        } else {
            colorIndicatorView.setVisibility(View.VISIBLE);
            // SRC_ATOP recolors only the background's drawn pixels, keeping the indicator's shape.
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
        // Asks the list to rebind this row, which updates the indicator.
        notifyChanged();
    }

    /**
     * @return The color being shown
     */
    public int getColor() {
        return mColor;
    }
}
