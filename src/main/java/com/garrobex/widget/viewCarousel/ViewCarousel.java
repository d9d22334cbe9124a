package com.garrobex.widget.viewCarousel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to create a swipeable carousel-style display with the
 * ability to add next and previous buttons and indicators for user-friendly
 * navigation of the carousel.
 */
public class ViewCarousel extends RelativeLayout {

    /**
     * Flag to enable the 'previous' control in the overlay.
     */
    public static final int FLAG_PREVIOUS = 0x1;

    /**
     * Flag to enable the 'next' control in the overlay.
     */
    public static final int FLAG_NEXT = 0x2;

    /**
     * Flag to enable the 'dots' control in the overlay.
     */
    public static final int FLAG_DOTS = 0x4;

    /**
     * Flag to enable the 'ok, got it' control in the overlay.
     */
    public static final int FLAG_OK = 0x8;

    /**
     * Flag to enable the 'skip' control in the overlay.
     */
    public static final int FLAG_SKIP = 0x10;

    /**
     * Marks an overlay control as enabled.
     */
    static final boolean ALWAYS_ON = true;

    /**
     * Marks an overlay control as disabled.
     */
    static final boolean ALWAYS_OFF = false;

    /**
     * The bundle wraps the parent's state under this key, so restoring needs the same key to
     * unwrap it.
     */
    private static final String SUPER_STATE_KEY = "VIEW_CAROUSEL_SUPER";
    /**
     * Stores the raw pager position, which under RTL is the mirror of the logical page number.
     */
    private static final String INDEX_KEY = "VIEW_CAROUSEL_INDEX";

    private ViewPager pager;
    private CarouselPagerAdapter pagerAdapter;
    private int overlap = 0;
    /**
     * Default of 3 keeps up to three pages on each side of the current one alive in the pager.
     */
    private int mOffscreenPageLimit = 3;
    private int mMargin = 0;

    private ViewCarouselOverlay overlay;
    private OverlayClickListener overlayListener;
    private CarouselPageChangeListener pageChangeHandler;

    private GestureDetector gestureDetector;
    private SwipeDirectionDetector gestureListener;

    private List<ViewPager.OnPageChangeListener> pageChangeListeners;
    private List<ViewCarouselListener> carouselListeners;

    /**
     * Public constructor.
     *
     * @param context Context
     */
    public ViewCarousel(Context context) {
        super(context);
        init(context);
    }

    /**
     * Public constructor.
     *
     * @param context Context
     * @param attrs   Attribute set
     */
    public ViewCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Public constructor.
     *
     * @param context  Context
     * @param attrs    Attribute set
     * @param defStyle Style resource id
     */
    public ViewCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The four-argument parent constructor exists only from API 21, so this constructor must not
     * be called on older platforms.
     */
    @TargetApi(21)
    /**
     * Public constructor.
     *
     * @param context  Context
     * @param attrs    Attribute set
     * @param defStyleAttr Style resource
     * @param defStyleRes Style resource id
     */
    public ViewCarousel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    /**
     * Gives the view state to the system to be preserved.
     *
     * @return the view state.
     */
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle b = new Bundle();
        b.putParcelable(SUPER_STATE_KEY, superState);
        // Saves getCurrentItem rather than getCurrentPage, so the saved value is already in pager
        // order and needs no RTL mapping on restore.
        b.putInt(INDEX_KEY, this.pager.getCurrentItem());
        return b;
    }

    /**
     * Sets the view state back from the preserved state.
     *
     * @param container Saved parcelable container.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable container) {
        // Only an exact Bundle is unwrapped; any other state, including a Bundle subclass, goes to
        // the parent unchanged.
        if (!(container.getClass() == Bundle.class)) {
            super.onRestoreInstanceState(container);
        } else {
            Bundle b = (Bundle) container;
            super.onRestoreInstanceState(b.getParcelable(SUPER_STATE_KEY));
            // Falls back to pager position 0 if the index key is absent, then refreshes the
            // overlay so buttons and dots match the restored page.
            this.pager.setCurrentItem(b.getInt(INDEX_KEY, 0));
            updateOverlay();
        }
    }

    /**
     * Sets the Adapter to use with this carousel.
     *
     * @param adapter Adapter
     */
    public void setAdapter(Adapter adapter) {
        pagerAdapter.setAdapter(adapter);
        // The adapter must be attached before the RTL reset below, because setPage clamps against
        // the adapter's page count.
        pager.setAdapter(pagerAdapter);
        // Under RTL, logical page 0 maps to the last pager item (5 pages: item 4), so the carousel
        // opens on the first page in reading order.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            setPage(0);
        }
        overlay.updateButtons(pager.getCurrentItem(), pagerAdapter.getCount());
    }

    /**
     * Initialization.
     *
     * @param context Context
     */
    private void init(Context context) {
        pagerAdapter = new CarouselPagerAdapter(this);
        // Runs before any setter, so overlap and mMargin still hold their field defaults here,
        // giving padding 0.
        pagerAdapter.setPadding((overlap / 2) + mMargin);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pager field is still null at this point, so the layout is inflated without a parent
        // and then added explicitly.
        addView(layoutInflater.inflate(R.layout.view_carousel_layout, this.pager));
        // Can only be found after the inflated layout has been added as a child.
        pager = ((ViewPager) findViewById(R.id.slides_pager));
        pageChangeHandler = new CarouselPageChangeListener(this);
        pager.setOnPageChangeListener(pageChangeHandler);
        pager.setOffscreenPageLimit(mOffscreenPageLimit);
        // A negative page margin draws neighbouring pages over each other; overlap 40 gives margin
        // -40.
        pager.setPageMargin(overlap * -1);

        overlayListener = new OverlayClickListener(this);
        overlay = ((ViewCarouselOverlay) findViewById(R.id.slides_overlay));
        setOverlayPadding(getResources().getDimensionPixelSize(R.dimen.view_carousel_overlay_padding));
        overlay.setListener(overlayListener);
        // Initial overlay shows only the position dots; next, previous, ok and skip stay off until
        // setOverlayOptions.
        overlay.setDisplayOptions(ViewCarousel.FLAG_DOTS);

        gestureListener = new SwipeDirectionDetector();
        // Fed only from onGenericMotionEvent, so it sees touchpad input and never ordinary
        // touch-screen events.
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        pageChangeListeners = new ArrayList<>();
        carouselListeners = new ArrayList<>();
    }

    /**
     * Slides the carousel to the next page.
     */
    void slideNext() {
        // Pager order is reversed under RTL, so "next" in reading order moves to a lower pager
        // position.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Slides the carousel to the previous page.
     */
    void slidePrevious() {
        // Mirror of slideNext: under RTL "previous" moves to a higher pager position.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Sets the page.
     *
     * @param index Page index to set to.
     */
    public void setPage(int index) {
        setPageClamped(index, false);
    }

    /**
     * Sets the page.
     *
     * @param index          Page index to set to.
     * @param ignoreRtl True if to ignore RTL values, false otherwise.
     */
    void setPageClamped(int index, boolean ignoreRtl) {
        // index is a logical page in reading order; ignoreRtl makes it a raw pager position
        // instead. Values past either end snap to the nearest end.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR || ignoreRtl) {
            if (index < 0) {
                pager.setCurrentItem(0);
            } else if (index >= pagerAdapter.getCount()) {
                pager.setCurrentItem(pagerAdapter.getCount() - 1);
            } else {
                pager.setCurrentItem(index);
            }
        } else {
            // RTL mirrors both clamping and the position: with 5 pages, index 1 becomes pager item
            // 3, and a negative index becomes item 4 (logical first page).
            if (index < 0) {
                pager.setCurrentItem(pagerAdapter.getCount() - 1);
            } else if (index >= pagerAdapter.getCount()) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(pagerAdapter.getCount() - index - 1);
            }
        }
    }

    /**
     * Informs any registered listeners of the current slide event.
     *
     * @param event Slide event.
     */
    public void dispatchSlideEvent(int event) {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // onSlideEvent.
        for (ViewCarouselListener l : carouselListeners) {
            l.onSlideEvent(event);
        }
    }

    /**
     * Gets the page count for this carousel.
     *
     * @return Page count
     */
    public int getPageCount() {
        return pagerAdapter.getCount();
    }

    /**
     * Gets the current page for this carousel.
     *
     * @return Current page index
     */
    public int getCurrentPage() {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            return pager.getCurrentItem();
        } else {
            // Converts the pager position back to reading order: 5 pages with pager item 4 gives
            // page 0.
            return (pagerAdapter.getCount() - pager.getCurrentItem() - 1);
        }
    }

    /**
     * Forces the carousel overlay to update.
     */
    void updateOverlay() {
        // Passes the raw pager position; the overlay does its own RTL mirroring.
        overlay.updateButtons(pager.getCurrentItem(), pagerAdapter.getCount());
    }

    /**
     * Gets the underlying ViewPager element for this carousel.
     *
     * @return ViewPager
     */
    ViewPager getViewPager() {
        return pager;
    }

    /**
     * Public mutator for the overlap.  Overlap is the number of pixels two
     * adjacent items in the carousel will be overlapping.  Negative values
     * are treated as zero.
     *
     * @param overlap the overlap to set
     */
    public void setOverlap(int overlap) {
        // Clamping here means the pager margin is never positive, so pages never get a gap from
        // this setting.
        if (overlap < 0) {
            overlap = 0;
        }

        this.overlap = overlap;
        pager.setPageMargin(this.overlap * -1);
        if (pagerAdapter != null) {
            // Each page gets half the overlap plus the margin as padding, using integer division:
            // overlap 40 and margin 10 give 30; overlap 5 and margin 0 give 2.
            pagerAdapter.setPadding((overlap / 2) + mMargin);
        }
    }

    /**
     * Public mutator for the view margin in pixels.
     *
     * @param margin the margin in pixels to set
     */
    public void setMargin(int margin) {
        mMargin = margin < 0 ? 0 : margin;
        // Reapplies the current overlap so the adapter padding picks up the new margin.
        setOverlap(overlap);
    }

    /**
     * Public accessor for the margin in pixels.
     *
     * @return the margin
     */
    public int getMargin() {
        return this.mMargin;
    }

    /**
     * Sets the overlay controls that will be diplayed for this carousel.
     *
     * @param overlayFlags The button IDs to be displayed.  Valid flag values are:
     *                     <br><code>ViewCarousel.FLAG_NEXT</code>
     *                     <br><code>ViewCarousel.FLAG_PREVIOUS</code>
     *                     <br><code>ViewCarousel.FLAG_DOTS</code>
     *                     <br><code>ViewCarousel.FLAG_OK</code>
     *                     <br><code>ViewCarousel.FLAG_SKIP</code>
     */
    public void setOverlayOptions(int overlayFlags) {
        // A negative value clears every flag, so all optional controls are hidden.
        if (overlayFlags < 0) {
            overlayFlags = 0;
        }
        overlay.setDisplayOptions(overlayFlags);
        // Refreshes at once so ok, skip and the arrows match the current page without waiting for
        // a page change.
        if (pager != null && pagerAdapter != null) {
            overlay.updateButtons(pager.getCurrentItem(), pagerAdapter.getCount());
        }
    }

    /**
     * Sets the slide at which to display the 'skip' button.
     *
     * @param index Index where the 'skip' button should be displayed.
     */
    public void setIntroSlideIndex(int index) {
        overlay.setIntroSlideIndex(index);
    }

    /**
     * Sets the padding for the overlay in pixels for left and right.
     *
     * @param padding Padding value.
     */
    public void setOverlayPadding(int padding) {
        overlay.setPadding(padding);
    }

    /**
     * Sets the padding for the overlay in Dp for left and right.
     *
     * @param padding Padding value.
     */
    public void setOverlayPaddingDp(int padding) {
        overlay.setPaddingDp(padding);
    }

    /**
     * Sets the padding for the overlay in pixels for left, top, right, and bottom.
     *
     * @param left   Left value.
     * @param top    Top value.
     * @param right  Right value.
     * @param bottom Bottom value.
     */
    public void setOverlayPadding(int left, int top, int right, int bottom) {
        overlay.setPadding(left, top, right, bottom);
    }

    /**
     * Sets the padding for the overlay in dp for left, top, right, and bottom.
     *
     * @param left   Left value.
     * @param top    Top value.
     * @param right  Right value.
     * @param bottom Bottom value.
     */
    public void setOverlayPaddingDp(int left, int top, int right, int bottom) {
        overlay.setPaddingDp(left, top, right, bottom);
    }

    /**
     * Public setter for margin beneath the carousel overlay, in pixels.
     *
     * @param margin Margin, in pixels.
     */
    public void setMarginBelowOverlay(int margin) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.slides_overlay);
        // Assumes the overlay's parent in the inflated layout is a FrameLayout; any other parent
        // fails this cast.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) layout.getLayoutParams();
        param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, margin);
        layout.setLayoutParams(param);
    }

    /**
     * Public setter for margin beneath the carousel overlay, in dp.
     *
     * @param marginDp Margin, in dp.
     */
    public void setMarginBelowOverlayDp(int marginDp) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 7dp at density 1.5 gives 10.5 + 0.5 = 11px.
        int margin = (int) (marginDp * scale + 0.5f);
        setMarginBelowOverlay(margin);
    }

    /**
     * Public accessor for the overlap.
     * @return the overlap
     */
    public int getOverlap() {
        return overlap;
    }

    /**
     * Sets the offscreen page limit for this carousel.
     *
     * @param limit Offscreen page limit.
     */
    public void setOffscreenPageLimit(int limit) {
        // Negative limits are stored as 0, and the getter returns this stored value.
        mOffscreenPageLimit = limit < 0 ? 0 : limit;
        pager.setOffscreenPageLimit(mOffscreenPageLimit);
    }

    /**
     * Gets the offscreen page limit for this carousel.
     *
     * @return Offscreen page limit.
     */
    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    /**
     * Handle generic view motion events.
     *
     * @param ev Motion event
     * @return True if handled.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Every generic motion event is reported as handled, whatever its source.
        if (ev.isFromSource(InputDevice.SOURCE_TOUCHPAD)) {
            if (gestureDetector.onTouchEvent(ev)) {
                // Reads the last fling the detector recorded; a left swipe moves to the next page,
                // and up or down swipes do nothing.
                if (gestureListener.getDirection() == gestureListener.LEFT) {
                    slideNext();
                } else if (gestureListener.getDirection() == gestureListener.RIGHT) {
                    slidePrevious();
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * @param listener The page listener to add
     * @deprecated Please use ViewCarouselListener instead
     */
    @Deprecated
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Duplicates are allowed; removeOnPageChangeListener drops only the first match.
        pageChangeListeners.add(listener);
    }

    /**
     * @param listener The page listener to remove
     * @deprecated Please use ViewCarouselListener instead
     */
    @Deprecated
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.remove(listener);
    }

    /**
     * @deprecated Please use ViewCarouselListener instead
     */
    @Deprecated
    public void clearOnPageChangeListeners() {
        pageChangeListeners.clear();
    }

    /**
     * Returns the OnPageListeners associated with the ViewCarousel.
     *
     * @return List of OnPageChangeListener interfaces
     */
    List<ViewPager.OnPageChangeListener> getOnPageChangeListeners() {
        // Returns the live list, not a copy, so changes made by the caller affect later
        // dispatches.
        return pageChangeListeners;
    }

    /**
     * Adds the passed in carousel listener to the list of listeners for the carousel view.
     *
     * @param listener Listener interface.
     */
    public void addCarouselListener(ViewCarouselListener listener) {
        // Duplicates are allowed, and each copy is called once per event.
        carouselListeners.add(listener);
    }

    /**
     * Removes the passed in listener from the carousel listener list.
     *
     * @param listener Listener interface.
     */
    public void removeCarouselListener(ViewCarouselListener listener) {
        carouselListeners.remove(listener);
    }

    /**
     * Clears all carousel listeners from the listener list.
     */
    public void clearCarouselListeners() {
        carouselListeners.clear();
    }

    /**
     * Returns the list of listeners  associated with the ViewCarousel.
     *
     * @return List of ViewCarouselListener interfaces.
     */
    List<ViewCarouselListener> getCarouselListeners() {
        // Returns the live list, not a copy.
        return carouselListeners;
    }

    /**
     * Defines all the listener interfaces that can be added to a ViewCarousel
     * instance.
     */
    public interface ViewCarouselListener {
        int MODE_SMOOTH = 1;

        int MODE_INSTANT = 2;

        /**
         * Listener interface for user slide events.
         *
         * @param event Slide event.
         */
        void onSlideEvent(int event);

        /**
         * Listener interface for page changed events.
         *
         * @param position The position of the newly selected page
         */
        void onPageSelected(int position);

        /**
         * Listener interface for scroll state changed events.
         *
         * @param state The new scroll state
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        void onPageScrollStateChanged(int state);

        /**
         * Listener interface for page scrolled events.
         *
         * @param position Position index
         * @param positionOffset Position offset in percent
         * @param positionOffsetPixels Position offset in pixels
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
