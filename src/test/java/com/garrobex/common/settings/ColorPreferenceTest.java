/*
 * Tests the colour indicator row shared by two preference classes: ColorPreference, which builds
 * its row in getView, and SupportColorPreference, which fills an inflated widget layout in
 * onBindViewHolder. A non-zero colour shows the indicator view with a SRC_ATOP colour filter on
 * its background and hides the none text; a colour of 0 does the reverse. The two assert helpers
 * read both views by id and check that state.
 */
package com.garrobex.common.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrobex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setColourTintsTheIndicatorAndZeroShowsNone() {
        // A null attribute set makes the preference without XML attributes.
        ColorPreference preference = new ColorPreference(context, null);
        preference.setColor(Color.RED);
        // Passing null as the old view makes getView build a fresh row.
        View row = preference.getView(null, new FrameLayout(context));
        assertTinted(row, Color.RED);

        // 0 is taken as no colour at all.
        preference.setColor(0);
        // The previous row is passed back as the old view, so the update goes through the reuse
        // path.
        row = preference.getView(row, new FrameLayout(context));
        assertNone(row);
    }

    @Test
    public void supportPreferenceBindsTheIndicatorWhenTheRowIsBound() {
        SupportColorPreference preference = new SupportColorPreference(context, null);
        FrameLayout row = new FrameLayout(context);
        // The widget layout is inflated into the row by hand so the holder can find the indicator
        // and none text views.
        LayoutInflater.from(context).inflate(preference.getWidgetLayoutResource(), row);
        PreferenceViewHolder holder = PreferenceViewHolder.createInstanceForTests(row);

        preference.setColor(Color.BLUE);
        // The colour reaches the views only when the row is bound, so each setColor is followed by
        // a bind.
        preference.onBindViewHolder(holder);
        assertTinted(row, Color.BLUE);

        preference.setColor(0);
        preference.onBindViewHolder(holder);
        assertNone(row);
    }

    /**
     * The colour shows as a SRC_ATOP filter on the indicator's background, with the none text
     * hidden.
     */
    private static void assertTinted(View row, int color) {
        View indicator = row.findViewById(R.id.color_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.none_text).getVisibility());
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                indicator.getBackground().getColorFilter());
    }

    /**
     * With no colour the indicator is gone and the none text is shown.
     */
    private static void assertNone(View row) {
        assertEquals(View.GONE, row.findViewById(R.id.color_indicator).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.none_text).getVisibility());
    }
}
