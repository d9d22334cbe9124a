/*
 * Drives a ViewCarousel that shows a three-item adapter inside a Robolectric activity. It checks
 * that the overlay's next, previous and dot controls change the current page and that each change
 * reaches the listener's onPageSelected. It also checks that on the last page the OK button
 * replaces next, and that clicking OK reaches onSlideEvent with the button's view id.
 */
package com.garrobex.widget.viewCarousel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewCarouselTest {

    @Test
    public void overlayButtonsMoveThePagesAndOkReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewCarousel carousel = new ViewCarousel(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(carousel);
        carousel.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText("slide " + position);
                return view;
            }
        });
        // The flags are combined with bitwise OR, so one call enables the next, previous, dots and
        // OK controls together.
        carousel.setOverlayOptions(ViewCarousel.FLAG_NEXT | ViewCarousel.FLAG_PREVIOUS | ViewCarousel.FLAG_DOTS
                | ViewCarousel.FLAG_OK);
        final List<Integer> events = new ArrayList<>();
        final List<Integer> selected = new ArrayList<>();
        carousel.addCarouselListener(new PageEventRecorder() {
            @Override
            public void onSlideEvent(int event) {
                events.add(event);
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Runs the tasks pending on the main looper before the overlay views are looked up and
        // checked.
        ShadowLooper.idleMainLooper();

        View next = carousel.findViewById(R.id.slidesOverlayButtonNext);
        View ok = carousel.findViewById(R.id.slidesOverlayButtonOkGotIt);
        ViewGroup dots = carousel.findViewById(R.id.slidesOverlayDots);
        // There is one dot per adapter item, and getCount returns 3.
        assertEquals(3, dots.getChildCount());
        // On the first page OK is hidden; the checks after the dot click expect it only on the
        // last page.
        assertEquals(View.GONE, ok.getVisibility());

        next.performClick();
        assertEquals(1, carousel.getCurrentPage());
        carousel.findViewById(R.id.slidesOverlayButtonPrevious).performClick();
        assertEquals(0, carousel.getCurrentPage());

        // Clicking the third dot jumps straight from page 0 to page 2, and the looper is idled
        // again before the page is read.
        dots.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, carousel.getCurrentPage());
        // Each page change is reported once and in order: 1 from next, 0 from previous, 2 from the
        // dot.
        assertEquals(List.of(1, 0, 2), selected);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        // Only the OK click adds a slide event, carrying the OK button's view id; none of the page
        // moves added one.
        assertEquals(List.of(R.id.slidesOverlayButtonOkGotIt), events);
    }
}
