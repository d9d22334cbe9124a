package com.garrobex.widget.alertview;

import android.view.View;
import android.widget.AbsListView;

/**
 * AlertScrollListener as an extension to the AbsListView.OnScrollListener.
 * This is an optional implementation of the AlertView.dragBy method and implementation.
 * This will handle dragging the AlertView up and down from the
 * inner contents scrolling up and down.
 * Setting a OnScrollListener can be expensive, please use the AlertScrollListener.ScrollCalculationType
 * to control the level of calculation to be done every time the list is scrolled.
 */
public class AlertScrollListener implements AbsListView.OnScrollListener {

    /**
     * Log tag; the shown listener code never logs.
     */
    private static final String TAG = AlertScrollListener.class.getSimpleName();

    /**
     * Defines the level of computation that should be done to determine drag offset
     */
    public enum ScrollCalculationType {
        /**
         * Simple calculation of ListView row offset.
         * Computation is based on the height of the second ListView row in view.
         * Better performance, but may not give satisfactory results for lists with
         * rows of non-uniform heights.
         */
        SIMPLE,

        /**
         * Heavy calculation of ListView row offset.
         * Computation is based on the average height of the attached rows up to the first visible position.
         * Performs a linear loop, therefore, worst case is O(n).
         * Will result in better performance for lists with smaller number of rows on screen,
         * however will perform poorly in lists that have large number of rows.
         */
        HEAVY
    }

    private final AlertView alertView;
    private final ScrollCalculationType calculationType;

    private int lastScrollOffset;
    /**
     * Starts at idle so that settle() is not triggered before a drag has been seen.
     */
    private int lastScrollState;

    public AlertScrollListener(AlertView alertView, ScrollCalculationType calculationType) {
        if (alertView == null) {
            throw new IllegalArgumentException("AlertView cannot be null");
        }
        if (calculationType == null) {
            throw new IllegalArgumentException("ScrollCalculationType cannot be null");
        }
        this.alertView = alertView;
        this.calculationType = calculationType;
        lastScrollState = SCROLL_STATE_IDLE;
    }

    /**
     * Registers itself on the list. AbsListView keeps one scroll listener, so any listener set
     * earlier is replaced.
     */
    public AlertScrollListener(AlertView alertView, ScrollCalculationType calculationType, AbsListView listView) {
        this(alertView, calculationType);
        if (listView == null) {
            throw new IllegalArgumentException("ListView cannot be null");
        }
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State is recorded only while the alert can scroll. Otherwise lastScrollState keeps its
        // older value.
        if (alertView.canScroll()) {
            // Settles only when a finger drag ends straight at idle. A fling ends from
            // SCROLL_STATE_FLING, so it does not settle here.
            if (scrollState == SCROLL_STATE_IDLE
                    && lastScrollState == SCROLL_STATE_TOUCH_SCROLL) {
                alertView.settle();
            }
            lastScrollState = scrollState;
        }
    }

    /**
     * Estimates scrolled pixels from the second attached child: first visible position 3, row
     * height 100 and child top 40 give 300 - 40 = 260. Returns 0 while fewer than two children are
     * attached.
     */
    private static int computeOffset(AbsListView view, View current) {
        int offset = 0;
        final View childOne = view.getChildAt(1);
        if (childOne != null) {
            final int rowHeight = childOne.getHeight();
            final int rowPos = view.getFirstVisiblePosition();
            offset = rowPos * rowHeight - childOne.getTop();
        }
        return offset;
    }

    /**
     * Adds the heights of children 0 to childCount - 1 and returns 0 when childCount is 0.
     */
    private static int sumChildHeights(AbsListView view, int childCount) {
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            height += view.getChildAt(i).getHeight();
        }
        return height;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs at least one attached child before any offset is computed.
        if (alertView.canScroll() && view.getChildAt(0) != null) {
            int currentOffset = 0;
            if (calculationType == ScrollCalculationType.SIMPLE) {
                currentOffset = computeOffset(view, view.getChildAt(1));
            } else if (calculationType == ScrollCalculationType.HEAVY) {
                final int childCount = view.getChildCount();
                currentOffset = (int) ((long) firstVisibleItem * sumChildHeights(view, childCount) / childCount)
                        - view.getChildAt(0).getTop();
            } else {
                throw new UnsupportedOperationException("ScrollCalculation." + calculationType.name() + " is not supported");
            }

            // A negative amount means the list moved back toward its start. Dragging happens then,
            // or once the offset passes the alert's height. For example, an offset going from 500
            // to 520 on a 400 px alert calls dragBy(-20).
            int scrollAmount = currentOffset - lastScrollOffset;
            if (scrollAmount < 0 || currentOffset > alertView.getHeight()) {
                alertView.dragBy(-scrollAmount);
            }
            // Updated on every call, so each delta is measured from the previous callback.
            lastScrollOffset = currentOffset;
        }
    }
}
