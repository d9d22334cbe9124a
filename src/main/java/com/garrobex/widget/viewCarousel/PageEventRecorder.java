/*
 * Implements every ViewCarouselListener callback to set a matching public flag to true, recording
 * only whether each kind of event arrived at least once, not its arguments or how often.
 */
package com.garrobex.widget.viewCarousel;

public class PageEventRecorder implements ViewCarousel.ViewCarouselListener {
    /**
     * Nothing in this class sets these flags back to false.
     */
    public boolean slideEventFired = false;
    public boolean pageSelectedFired = false;
    public boolean scrollStateFired = false;
    public boolean pageScrolledFired = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageScrolledFired = true;
    }

    @Override
    public void onPageSelected(int position) {
        pageSelectedFired = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollStateFired = true;
    }

    @Override
    public void onSlideEvent(int event) {
        slideEventFired = true;
    }
}
