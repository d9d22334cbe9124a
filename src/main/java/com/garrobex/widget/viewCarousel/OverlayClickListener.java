package com.garrobex.widget.viewCarousel;

import android.view.View;

/**
 * Routes clicks on the carousel overlay: previous and next slide the carousel, a dot jumps to its
 * page, and OK or skip are handed to the carousel listeners as a slide event carrying the clicked
 * button's view id ({@code R.id.slidesOverlayButtonOkGotIt} or {@code R.id.slidesOverlayButtonSkip}).
 */
class OverlayClickListener implements View.OnClickListener {

    private final ViewCarousel carousel;

    OverlayClickListener(ViewCarousel carousel) {
        this.carousel = carousel;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Dots are checked by type before ids, so a dot goes by its index whatever id it has.
        if (v instanceof OverlayDotButton) {
            // Dot indexes are pager positions, so RTL mirroring is skipped.
            carousel.setPageClamped(((OverlayDotButton) v).getIndex(), true);
        } else if (id == R.id.slidesOverlayButtonNext) {
            carousel.slideNext();
        } else if (id == R.id.slidesOverlayButtonPrevious) {
            carousel.slidePrevious();
        } else if (id == R.id.slidesOverlayButtonOkGotIt || id == R.id.slidesOverlayButtonSkip) {
            // Only OK and skip reach the listeners; any other overlay click falls through and does
            // nothing.
            carousel.dispatchSlideEvent(id);
        }
    }
}
