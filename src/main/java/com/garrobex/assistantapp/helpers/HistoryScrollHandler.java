/*
 * The handler serves as the list's touch listener and, through getScrollListener, as its scroll
 * listener; the scroll state decides whether a new gesture may start. On DOWN it picks the touched
 * child by raw screen position and starts a VelocityTracker only if the callback allows that
 * position. MOVE decides once whether the gesture is horizontal and then drags the row. UP picks a
 * direction or snaps the row back. UP and CANCEL both end in reset.
 */
package com.garrobex.assistantapp.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a history ListView. A row dragged sideways past half its width
 * (or flung) slides out and is handed to {@link Callback#onDismiss}; a shorter drag slides back.
 * No swipe starts while the list is scrolling. Positions are ListView positions (0 is the header).
 */
public class HistoryScrollHandler implements View.OnTouchListener {

    /**
     * Positions come from getPositionForView, so header rows count.
     */
    public interface Callback {
        boolean canDismiss(int position);

        /**
         * The handler always passes a one-element array.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final Callback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;

    public HistoryScrollHandler(ListView listView, Callback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum; for example, a minimum of 50
        // px/s gives 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The platform's short animation duration in milliseconds, used for both the slide-out and
        // the snap-back.
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * The scroll listener to set on the list: swiping is paused while the list scrolls.
     */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses the handler. The fling and idle states clear
                // the flag, so a swipe can start while the list is still flinging.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                // Raw coordinates are used because findChildAt converts them against the list's
                // own screen position.
                downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    if (callback.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        // With downView cleared and no tracker, the later MOVE, UP and CANCEL
                        // cases ignore this gesture.
                        downView = null;
                    }
                }
                // DOWN is never consumed, so the list still gets it for clicks and scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once the list starts scrolling, the row stops following the finger, but UP or
                // CANCEL still settles the row and resets.
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts once horizontal travel exceeds the slop and vertical travel stays
                // under half of it. With slop 8 and dx 20, dy 9 starts a swipe and dy 10 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // From here on, parents may not take the gesture away from the list.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own handling (click, long press) of this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls linearly to 0 at one full row width, and Math.max(1, width)
                    // avoids dividing by zero before layout. For example, a 400 px row dragged 100
                    // px gets alpha 0.75.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, downView.getWidth())));
                    // Consuming moves during a swipe keeps the list from scrolling along with
                    // them.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance comes before speed. Past half the row width (integer half, so 200 for a
                // 401 px row), the row leaves in the direction it was dragged.
                if (Math.abs(deltaX) > downView.getWidth() / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= Math.abs(velocityX)
                        && Math.abs(velocityY) < Math.abs(velocityX) && (velocityX < 0) == (deltaX < 0)) {
                    // Otherwise a fling dismisses only if its horizontal speed reaches the
                    // threshold, beats the vertical speed and points the same way as the drag.
                    // Flicking back toward the start therefore snaps the row back.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                // Without a swipe, UP neither animates nor dismisses, leaving the tap to the list.
                if (swiping && dismiss) {
                    final View dismissView = downView;
                    // Copied into finals because reset below clears the fields long before the
                    // animation ends.
                    final int dismissPosition = downPosition;
                    dismissView.animate()
                            .translationX(dismissRight ? dismissView.getWidth() : -dismissView.getWidth())
                            .alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener is removed first so later animations on this
                                    // reused row cannot report the dismissal again.
                                    dismissView.animate().setListener(null);
                                    // The row view is recycled by the list, so it is put back.
                                    dismissView.setTranslationX(0);
                                    dismissView.setAlpha(1);
                                    // Reported only after the slide-out, with the position
                                    // captured at touch-down.
                                    callback.onDismiss(listView, new int[]{dismissPosition});
                                }
                            });
                } else if (swiping) {
                    // Passing a null listener drops any dismissal listener left on this reused
                    // view from an earlier animation.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * A null velocityTracker is the "no gesture" marker that MOVE, UP and CANCEL test, so every
     * field is cleared together here.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Hit-tests only the visible children, in child order, after making the raw point relative to
     * the list. It returns null for a touch outside every child's rectangle.
     */
    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
