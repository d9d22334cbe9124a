package com.garrobex.widget.viewCarousel;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class is used to detect swipe directions and records the
 * direction of the last detected swipe event.
 */
public class SwipeDirectionDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * Invalid swipe direction.
     */
    public static final int INVALID = 0;

    /**
     * Detected swipe up.
     */
    public static final int UP = 1;

    /**
     * Detected swipe down.
     */
    public static final int DOWN = 2;

    /**
     * Detected swipe left.
     */
    public static final int LEFT = 3;

    /**
     * Detected swipe right.
     */
    public static final int RIGHT = 4;

    /**
     * Starts as INVALID and keeps the last fling's direction until another fling replaces it.
     */
    private int mDirection = INVALID;

    SwipeDirectionDetector() {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            // Returns true without changing the stored direction, so the previous direction stays.
            return true;    // One of the events is null so we want to disregard it.
        }
        // The larger axis of movement wins; equal movement counts as horizontal.
        if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
            // Screen y grows downward, so a falling y means an upward swipe.
            if (e1.getY() > e2.getY()) {
                mDirection = UP;
            } else {
                mDirection = DOWN;
            }
        } else {
            if (e1.getX() > e2.getX()) {
                mDirection = LEFT;
            } else {
                // Zero horizontal movement also ends up here and counts as RIGHT.
                mDirection = RIGHT;
            }
        }
        return true;
    }

    /**
     * Public getter for swipe event direction.
     *
     * @return swipe event direction.
     */
    public int getDirection() {
        return mDirection;
    }
}
