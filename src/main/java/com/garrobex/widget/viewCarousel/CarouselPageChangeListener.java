/*
 * Forwards each ViewPager page event to both of the carousel's listener groups: the plain page
 * change listeners first, then the carousel listeners. Both lists are fetched from the carousel
 * again on every event. On a page selection the overlay is refreshed before any listener is
 * called, so listeners already see the overlay matching the new page.
 */
package com.garrobex.widget.viewCarousel;

import android.support.v4.view.ViewPager;

/**
 * Hands the pager's page events on to the carousel's page change and carousel listeners, and keeps
 * the overlay in step with the selected page.
 */
class CarouselPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * The owner of both listener lists and of the overlay; it is set once at construction.
     */
    private final ViewCarousel carousel;

    CarouselPageChangeListener(ViewCarousel carousel) {
        this.carousel = carousel;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // All three callbacks keep the same order: the page change listeners hear an event before
        // the carousel listeners do.
        for (ViewPager.OnPageChangeListener l : carousel.getOnPageChangeListeners()) {
            l.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        for (ViewCarousel.ViewCarouselListener l : carousel.getCarouselListeners()) {
            l.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        carousel.updateOverlay();
        for (ViewPager.OnPageChangeListener l : carousel.getOnPageChangeListeners()) {
            l.onPageSelected(position);
        }
        for (ViewCarousel.ViewCarouselListener l : carousel.getCarouselListeners()) {
            l.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener l : carousel.getOnPageChangeListeners()) {
            l.onPageScrollStateChanged(state);
        }
        for (ViewCarousel.ViewCarouselListener l : carousel.getCarouselListeners()) {
            l.onPageScrollStateChanged(state);
        }
    }
}
