package com.garrobex.widget.alertview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Container in which alerts will be displayed automatically using a visual
 * switch animation. Only one alert can be displayed at a time.
 */
public abstract class AlertContainer extends FrameLayout implements AlertHost.AlertDismissListener {
    /**
     * Host of the alert currently shown. It is replaced on every showView and told when its alert
     * closes.
     */
    private AlertHost router;

    private AlertLifecycle currentAlert;

    private View currentView;
    private int[] styles;

    private AlertOptions globalListener;

    /**
     * Turned off only while the same alert is being set again in setCurrentAlert.
     */
    private boolean animationsEnabled = true;

    private AlertOutlineAnimator outgoingAnimator;
    private AlertOutlineAnimator incomingAnimator;

    /**
     * Creates a new {@link AlertContainer}
     *
     * @param context  The {@link Context} used to interact on the current alert
     */
    AlertContainer(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new {@link AlertContainer}
     *
     * @param context  The context of the current application
     * @param attrs    The {@link AttributeSet} containing attribute references specified in the
     *                 layout
     */
    AlertContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new {@link AlertContainer}
     *
     * @param context       The context of the current application
     * @param attrs         The {@link AttributeSet} containing attribute references specified in
     *                      the layout
     * @param defStyleAttr  The default style of the {@link AlertContainer}
     */
    AlertContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    View getCurrentView() {
        return currentView;
    }

    boolean isAnimationEnabled() {
        return animationsEnabled;
    }

    AlertHost getRouter() {
        return router;
    }

    AlertOptions getGlobalListener() {
        return globalListener;
    }

    int[] getStyles() {
        return styles;
    }

    void setStyles(final int[] styles) {
        this.styles = styles;
    }

    /**
     * Loads the Id of all the available alert colors into the styles array.
     *
     * @param typedArray The {@link TypedArray} holding all the information of the used Colors
     */
    void loadStyles(final TypedArray typedArray) {
        final AlertColor[] enumStyles = AlertColor.values();
        // As in SnackBarView, the last AlertColor constant gets no slot. Unlike there, an
        // appearance index outside typedArray is not caught here.
        styles = new int[enumStyles.length - 1];
        for (int i = 0; i < styles.length; ++i) {
            styles[i] = typedArray.getResourceId(enumStyles[i].getAppearance(), enumStyles[i].getStyle());
        }
    }

    @Override
    public void onAlertDismissed(final AlertLifecycle alert) {
        // Dismissals from an alert that is no longer current are ignored, so a late dismiss cannot
        // clear a newer alert.
        if (alert.equals(currentAlert)) {
            currentAlert = null;
            showView(null, null, null, AlertOptions.CloseReason.DISMISSED);
        }
    }

    /**
     * Reset hook for subclasses; does nothing by default.
     */
    void onReset() {
    }

    void removeAlertView(final View outgoingView) {
        outgoingView.setVisibility(View.GONE);
        removeView(outgoingView);
        // Visibility and alpha are restored after removal so a faded-out view shows normally if it
        // is added again.
        outgoingView.setVisibility(View.VISIBLE);
        outgoingView.setAlpha(1f);
        // Animators still tracking the removed view are dropped so getMaxHeight no longer limits
        // the height by it.
        if ((outgoingAnimator != null) && (outgoingAnimator.view == outgoingView)) {
            outgoingAnimator = null;
        }
        if ((incomingAnimator != null) && (incomingAnimator.view == outgoingView)) {
            incomingAnimator = null;
        }
    }

    void showView(final View view, final RealizedAlert alertTransition, final AlertHost router2, final AlertOptions.CloseReason reason) {
        final AlertHost previous;

        // If currently visible view exists, fade it out
        if (currentView != null) {
            if (animationsEnabled) {
                final float translationY = getTranslationY();
                // Outgoing progress runs down to 0 over twice config_longAnimTime, shrinking the
                // view's clip outline to nothing.
                final ValueAnimator outAnim = ValueAnimator.ofFloat(translationY == 0.0f ? 1.0f : translationY, 0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime) * 2);
                outgoingAnimator = new AlertOutlineAnimator(currentView, alertTransition);
                // A view going out can no longer be incoming; two animators on one view would both
                // set its outline.
                if ((incomingAnimator != null) && (incomingAnimator.view == currentView)) {
                    incomingAnimator = null;
                }
                outAnim.addUpdateListener(outgoingAnimator);
                outAnim.addListener(outgoingAnimator);
                outAnim.setInterpolator(new DecelerateInterpolator(4.0f));
                // The outgoing view stays attached until its animation ends, and only then is it
                // removed.
                outAnim.addListener(new DismissAnimatorListener(currentView));
                outAnim.start();
            } else {
                // Without animation the old view is removed at once.
                removeAlertView(currentView);
            }

            // Keep the previous router so it can be notified once the new view is in place
            previous = router != null ? router : null;
        } else {
            previous = null;
        }

        setTranslationY(0);

        currentView = view;
        router = router2;

        if (currentView != null) {
            addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Before the first layout there is no height to animate, so the view simply appears.
            if (animationsEnabled && isLaidOut()) {
                final ValueAnimator inAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime) * 2);
                incomingAnimator = new AlertOutlineAnimator(currentView, alertTransition);
                inAnim.addUpdateListener(incomingAnimator);
                inAnim.addListener(incomingAnimator);
                inAnim.setInterpolator(new DecelerateInterpolator(4.0f));
                inAnim.start();
            }

            // Now that the new view exists, notify the old alert that it is closing
            if (previous != null) {
                previous.notifyState(reason);
            }

            // Notify that the new alert is presented
            if (router != null) {
                router.notifyAlertShown();
            }
        } else {
            // Clearing still notifies the old alert, with no shown event following.
            if (previous != null) {
                previous.notifyState(reason);
            }
        }
    }

    /**
     * Sets a global listener that will fire for all types of alerts
     * being displayed in this container.
     *
     * @param listener The listener to set
     */
    public void setGlobalAlertListener(final AlertOptions listener) {
        // Stored for hosts created later, and passed to the current host so the alert now shown
        // picks it up at once.
        globalListener = listener;
        if (router != null) {
            router.setGlobalListener(listener);
        }
    }

    /**
     * Get the current alert visible in this container. If no alert is currently visible,
     * returns null.
     *
     * @return The current alert
     */
    public AlertLifecycle getCurrentAlert() {
        return currentAlert;
    }

    /**
     * Check whether or not this container has an alert assigned to it,
     * or is currently "empty"
     *
     * @return true if an alert is assigned to the container
     */
    public boolean hasCurrentAlert() {
        return currentAlert != null;
    }

    /**
     * Sets the contents using a new alert. The container will
     * automatically animate to the new content.
     *
     * @param alert The new alert to set. Passing null clears the
     *              container, like {@link #clearCurrentAlert()}.
     */
    public void setCurrentAlert(final AlertLifecycle alert) {
        if (alert != null) {
            // Setting the same alert again swaps its view in without animation and drops running
            // animators. Animation is turned back on after showView.
            if (alert.equals(currentAlert)) {
                animationsEnabled = false;
                incomingAnimator = null;
                outgoingAnimator = null;
            } else {
                animationsEnabled = true;
            }
            currentAlert = alert;
            // Each call builds a new host, so the previous host no longer reaches this container's
            // current state.
            final AlertHost host = new AlertHost(alert, this);
            host.setGlobalListener(globalListener);
            // realizeView marks the alert realized; from here on, setters that call
            // checkModifiable throw.
            final View view = alert.realizeView(getContext(), this, host, styles);
            if (view == null) {
                throw new IllegalArgumentException("Alert did not create a view");
            }
            showView(view, alert.getTransition(), host, AlertOptions.CloseReason.REPLACED);
            animationsEnabled = true;
        } else {
            clearCurrentAlert();
        }
    }

    /**
     * Clears the container, resetting it to an "empty" state.
     */
    public void clearCurrentAlert() {
        currentAlert = null;
        showView(null, null, null, AlertOptions.CloseReason.REPLACED);
    }

    /**
     * Clips its view to a rectangle from the top whose height follows progress. It drives either
     * the alert's own transition or a plain alpha fade.
     */
    private class AlertOutlineAnimator extends ViewOutlineProvider implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private final View view;

        private RealizedAlert alertTransition;
        private RealizedAlert.AnimationProgress transitionState;

        private int mHeight;
        private int outlineHeight;

        AlertOutlineAnimator(final View view, final RealizedAlert transition) {
            this.view = view;

            if (transition != null) {
                alertTransition = transition;
                transitionState = new RealizedAlert.AnimationProgress();
            }

            mHeight = 0;
            outlineHeight = 0;
            this.view.setOutlineProvider(this);
            this.view.setClipToOutline(true);
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // A pending layout makes the measured height stale, so it is read again on the first
            // frame after layout.
            if (view.isLayoutRequested()) {
                mHeight = 0;
            } else if (mHeight == 0) {
                mHeight = view.getMeasuredHeight();
            }

            final float targetProgress = (Float) animation.getAnimatedValue();

            if (alertTransition != null) {
                transitionState.setProgress(targetProgress);
                alertTransition.onProgress(transitionState);
            } else {
                view.setAlpha(targetProgress);
            }

            if (mHeight != 0) {
                // Example: progress 0.25 on a view 200 px tall gives an outline 50 px high. The
                // outline and layout are refreshed only when this pixel value changes.
                final int nh = (int) (targetProgress * mHeight);
                if (nh != outlineHeight) {
                    outlineHeight = nh;
                    view.invalidateOutline();
                    view.invalidate();
                    view.requestLayout();
                }
            }
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            outline.setRect(0, 0, view.getWidth(), outlineHeight);
        }

        @Override
        public void onAnimationStart(final Animator animation) {
            //Not used here
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Each field is cleared only if it still points to this animator, so a newer animator
            // in that slot is kept.
            if (incomingAnimator == this) {
                incomingAnimator = null;
            }
            if (outgoingAnimator == this) {
                outgoingAnimator = null;
            }
            // Once finished, the view returns to its normal outline based on its background.
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            //Not used here
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
            //Not used here
        }
    }

    /**
     * Listener that will listen to the dismiss Animator and removes the View after
     * the Animator is done.
     */
    private class DismissAnimatorListener extends AnimatorListenerAdapter {
        final View dismissedView;

        /**
         * Creates a new {@link DismissAnimatorListener}
         *
         * @param view The View that must be removed after the animation ends
         */
        public DismissAnimatorListener(final View view) {
            dismissedView = view;
        }

        /**
         * Called when the animator ends.
         *
         * @param animation The Animator that has ended
         */
        @Override
        public void onAnimationEnd(final Animator animation) {
            super.onAnimationEnd(animation);
            removeAlertView(dismissedView);
        }
    }

    /**
     * Gets the maximum outline height of the running animations.
     *
     * @return An {@code int} containing the maximum height, or -1 if nothing is animating
     */
    private int getMaxHeight() {
        // -1 means nothing is animating. With both animators running, the taller outline wins.
        int maxHeight = -1;
        if (incomingAnimator != null) {
            maxHeight = incomingAnimator.outlineHeight;
        }
        if (outgoingAnimator != null) {
            maxHeight = Math.max(maxHeight, outgoingAnimator.outlineHeight);
        }
        return maxHeight;
    }

    /**
     * While an alert is animating in or out, limits the measured height to the
     * animated outline height.
     *
     * @param widthMeasureSpec  The new width of the View
     * @param heightMeasureSpec  The new height of the View
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int maxHeight = getMaxHeight();
        // Only an AT_MOST spec larger than the outline is lowered; EXACTLY and UNSPECIFIED keep
        // the measured height. Example: AT_MOST 500 with an outline of 120 measures 120 high.
        if (maxHeight >= 0) {
            // Depending on the description of the mode we should only update the measured height but only if
            // we are wrapping up (AT_MOST)
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                if (MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                    // Wrap the height only if the current height is bigger than the maximal height of the animation
                    setMeasuredDimension(getMeasuredWidth(), maxHeight);
                }
            }
        }
    }

    /**
     * @return the current view group
     */
    ViewGroup getCurrentViewGroup() {
        // Returns null when the container is empty, and throws ClassCastException if the current
        // view is not a ViewGroup.
        return (ViewGroup) currentView;
    }
}
