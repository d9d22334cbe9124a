/*
 * Shows an alert in a padded, elevated container that scales its content in vertically with a
 * bouncing animation. The animation plays on the first layout after construction or after onReset,
 * pivoting on half the height recorded in onMeasure, and the outline that casts the shadow follows
 * the current child view.
 */
package com.garrobex.widget.alertview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.BounceInterpolator;

public final class SnackBarView2 extends AlertContainer {
    private boolean needsAnimation;
    private final ValueAnimator animator;
    private float scale;
    /**
     * Height from the last onMeasure; the update listener pivots the scale on half of it, so it is
     * 0 until the first measure.
     */
    private int mHeight;

    public SnackBarView2(Context context) {
        this(context, null);
    }

    public SnackBarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        needsAnimation = true;
        scale = 1.0f;
        mHeight = 0;

        // Styles come only from the default AlertView style, with no attribute set from XML.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.AlertView, 0, R.style.AlertView);
        loadStyles(a);
        a.recycle();

        int padding = Math.round(getResources().getDimension(R.dimen.alertview_snackbar_horizontal_padding));
        setPadding(padding, padding, padding, padding);

        setOutlineProvider(new SnackBarOutlineProvider());
        setElevation(getResources().getDimension(R.dimen.freenotificationview_default_elevation));

        // Each frame copies the animated value, running from 0 to 1 over the platform long
        // animation time, into scaleY.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                SnackBarView2.this.setPivotY(mHeight / 2f);
                SnackBarView2.this.setScaleY(scale);
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Must be before setMeasuredDimension
        mHeight = getMeasuredHeight();
        // Use given width but negotiate height
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout after construction or onReset starts the animator; clearing the
        // flag keeps later layouts from restarting it.
        if (needsAnimation) {
            clearAnimation();
            animator.start();
            needsAnimation = false;
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        clearAnimation();
        // Re-arming the flag makes the next onLayout replay the scale-in.
        needsAnimation = true;
    }

    private class SnackBarOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // With no current view the outline is left unset; otherwise it takes the child's hit
            // rectangle, in this container's coordinates.
            if (getCurrentView() != null) {
                Rect backing = new Rect();
                getCurrentView().getHitRect(backing);
                outline.setRect(backing);
            }
        }
    }
}
