package com.garrobex.widget.alertview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Container for a temporary alert that collapses its height to zero when empty.
 */
public final class SnackBarView extends AlertContainer {
    private static final String TAG = SnackBarView.class.getSimpleName();

    private final boolean debuggable;

    private ValueAnimator animator;
    private int height = 0;
    private final int backgroundColor;

    /**
     * Creates a new {@link SnackBarView}
     *
     * @param context       The context of the current application
     * @param attrs         The {@link AttributeSet} containing attribute references specified in
     *                      the Layout xml file
     * @param defStyleAttr  The default style of the {@link SnackBarView}
     */
    public SnackBarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ViewGroups skip onDraw by default; this turns drawing back on for this container.
        setWillNotDraw(false);

        //Check if debug flag is set for the used manifest
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // allow customization of the style
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SnackBarView, 0, R.style.SnackBar_Default);
        // Styles must be stored before loadBackgroundColor, which reads them through getStyles().
        // The TypedArray is recycled only after both steps.
        setStyles(readStyleIds(a));
        backgroundColor = loadBackgroundColor(getStyles());
        setBackgroundColor(backgroundColor);
        a.recycle();
    }

    /**
     * Creates a new {@link SnackBarView}
     *
     * @param context  The {@link Context} used to interact on the current alert
     */
    public SnackBarView(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new {@link SnackBarView}
     *
     * @param context  The context of the current application
     * @param attrs    The {@link AttributeSet} containing attribute references specified in the
     *                 layout
     */
    public SnackBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read the reference ids from the {@link TypedArray} and return them
     * in an array
     *
     * @return An {@code int[]} containing the reference ids found in {@code typedArray}
     */
    private static int[] readStyleIds(final TypedArray typedArray) {
        final AlertColor[] enumStyles = AlertColor.values();
        // There is one slot fewer than there are AlertColor constants, so the last constant gets
        // none. Any index into this array, such as the SNACKBAR ordinal, must stay below
        // values().length - 1.
        final int[] styleIds = new int[enumStyles.length - 1];
        for (int i = 0; i < styleIds.length; ++i) {
            try {
                // The TypedArray holds only the single R.styleable.SnackBarView entry. An
                // appearance index past it throws, and the default style of that color is used
                // instead.
                styleIds[i] = typedArray.getResourceId(enumStyles[i].getAppearance(), enumStyles[i].getStyle());
            } catch (final ArrayIndexOutOfBoundsException e) {
                // no styles passed via XML, fall back to the default style
                styleIds[i] = enumStyles[i].getStyle();
            }
        }
        return styleIds;
    }

    /**
     * Load the background color.
     *
     * @return An {@code int} containing the background color.
     */
    private int loadBackgroundColor(final int[] styleIds) {
        // get background strings by style ids
        final int styleId = styleIds[AlertColor.SNACKBAR.ordinal()];
        final TypedArray backgroundColor = getContext().getTheme().obtainStyledAttributes(styleId, R.styleable.AlertAppearance);

        // Preconditions
        if (debuggable) {
            // These style checks run only in debuggable apps. A release build goes on and takes
            // the fallback color below.
            if (backgroundColor.getIndexCount() == 0) {
                throw new IllegalArgumentException("Assigned style " + styleId + " cannot be loaded");
            }
            if (!backgroundColor.hasValue(R.styleable.AlertAppearance_backgroundColor)) {
                throw new IllegalArgumentException("Assigned style " + styleId
                        + " does not have a background color. Please make sure the style matches R.styleable.AlertAppearance");
            }
            if (!backgroundColor.hasValue(R.styleable.AlertAppearance_fontColors)) {
                throw new IllegalArgumentException("Assigned style " + styleId
                        + " does not have a style for the font colors. Please make sure the style matches R.styleable.AlertAppearance");
            }
        }

        // Opaque white is used when the style sets no background color.
        final int background = backgroundColor.getColor(R.styleable.AlertAppearance_backgroundColor, Color.WHITE);

        try {
            Log.d(TAG, "Background color: #" + Integer.toHexString(background) + " loaded from style " + getResources().getResourceName(styleId));
        } catch (UnsupportedOperationException ex) {
            // resource name not found
        }

        backgroundColor.recycle();

        return background;
    }

    @Override
    void showView(final View view, final RealizedAlert transition, final AlertHost first, final AlertOptions.CloseReason reason) {
        super.showView(view, transition, first, reason);

        // This runs after super.showView has swapped in the new view. An empty container collapses
        // to height zero.
        if (getCurrentView() == null) {
            animateHeight(0);
        } else {
            // (1 << 30) - 1 = 1073741823 is the largest size a MeasureSpec holds, so the child's
            // height is in effect unbounded while its width is fixed to this view's width.
            final int measuredHeightSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
            final int measuredWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            getCurrentView().measure(measuredWidthSpec, measuredHeightSpec);
            animateHeight(getCurrentView().getMeasuredHeight());
        }
    }

    private void animateHeight(final int newHeight) {
        // A running animation is dropped, and the new one starts from whatever height it had
        // reached.
        if (animator != null) {
            animator.cancel();
        }

        if (height != newHeight) {
            if (isAnimationEnabled()) {
                animator = ValueAnimator.ofInt(height, newHeight)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                // The overshoot carries values past the target, and below zero when collapsing,
                // hence the clamp in the listener.
                animator.setInterpolator(new OvershootInterpolator(0.4f));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        height = (Integer) animation.getAnimatedValue();
                        //Check if height is smaller then zero in intermediate steps
                        if (height < 0) {
                            height = 0;
                        }
                        // onMeasure reports this height, so each frame needs a new layout pass.
                        requestLayout();
                    }
                });
                animator.start();
            } else {
                height = newHeight;
                if (height < 0) {
                    height = 0;
                }
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        //Use the same width and height as the parent however force the height to follow the animation
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
        // The measured height is always the animated height, whatever the children or the parent
        // spec ask for. The width is forced EXACTLY so content fills the parent's width.
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
