package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Extension of AlertContainer that provides support for AlertLifecycle with customized styling
 */
public final class AlertView extends AlertContainer {
    private static final String TAG = AlertView.class.getSimpleName();

    private final boolean debuggable;
    private final boolean debugLogging = false;
    private final ClosedBar closedBar;
    private ShadowView shadowView;
    private boolean scrollEnabled;

    public AlertView(Context context) {
        this(context, null);
    }

    public AlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);

        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Configure the backdrop
        closedBar = new ClosedBar(getContext());
        // Read attributes from the theme
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlertView, defaultStyle,
                R.style.AlertView);
        // closedBar must already exist here, because loadStyles sets its height and color.
        loadStyles(a);
        // The TypedArray must not be read after recycle.
        a.recycle();

        // Full width, wrap height. ClosedBar's own onMeasure then pins the height to its minimum
        // height.
        addView(closedBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    void loadStyles(TypedArray a) {
        int closedHeight;
        // In edit mode the attribute is ignored and the height always comes from listDivider.
        if (!isInEditMode() && a.getType(R.styleable.AlertView_closedHeight) != TypedValue.TYPE_NULL) {
            // Supply a specific height
            closedHeight = a.getDimensionPixelSize(R.styleable.AlertView_closedHeight, -1);
        } else {
            // No height supplied, derive from system listDivider
            int[] divider = new int[]{android.R.attr.listDivider};
            TypedArray t = getContext().obtainStyledAttributes(divider);
            Drawable drawable = t.getDrawable(0);
            // A missing divider gives 0. A drawable with no intrinsic height gives -1, which the
            // fallback below handles.
            closedHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
            t.recycle();
        }
        // -1 comes from an unreadable dimension or from a divider without an intrinsic height.
        if (closedHeight == -1) {
            Log.e(TAG, "WARNING - Could not read closedHeight attribute from style, defaulting to 2dp height");
            closedHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getContext().getResources().getDisplayMetrics()));
        }

        setClosedHeight(closedHeight);

        // This fallback color applies only when the style sets no closedColor.
        int closedColor = a.getColor(R.styleable.AlertView_closedColor, 0xffff00ff);
        setClosedColor(closedColor);
        if (debugLogging) {
            Log.d(TAG, "closedHeight: " + closedHeight);
            Log.d(TAG, "closedColor: " + Integer.toHexString(closedColor));
        }
        super.loadStyles(a);
    }

    /**
     * resId must be positive. Both the closed-bar settings and the base styles are reloaded from
     * that style.
     */
    public void setStyle(int resId) {
        if (resId <= 0) {
            throw new IllegalArgumentException("Resource ID is not valid");
        }

        TypedArray a = getContext().getTheme().obtainStyledAttributes(resId, R.styleable.AlertView);
        loadStyles(a);
        a.recycle();
    }

    /**
     * Variant of {@link #setMinimumHeight(int)} that expects to receive a non-negative value.
     *
     * @param height the new minimum height to pass to setMinimumHeight. Must not be negative.
     */
    public void setClosedHeight(int height) {
        // Zero is accepted and gives a bar with no height.
        if (height < 0) {
            throw new IllegalArgumentException("The height must be a positive number");
        }
        closedBar.setMinimumHeight(height);
    }

    public void setClosedColor(int color) {
        closedBar.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to EXACTLY the offered size, so the view fills it even under AT_MOST.
        // Height is negotiated normally.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                heightMeasureSpec);
        // Keeps the shadow's height equal to this view's so it reserves the same space.
        if (shadowView != null) {
            shadowView.setShadowHeight(getMeasuredHeight());
        }
    }

    @Override
    public void setCurrentAlert(AlertLifecycle alert) {
        super.setCurrentAlert(alert);
        // A null alert clears state and turns dragging off.
        if (alert == null) {
            clearCurrentAlert();
        } else {
            // Only dismissable alerts can be dragged away.
            scrollEnabled = alert.dismissable;
        }
    }

    @Override
    public void clearCurrentAlert() {
        super.clearCurrentAlert();
        scrollEnabled = false;
    }

    /**
     * Tests if there is an Alert being shown and it can be dragged and hidden.
     *
     * @return <code>true</code> if scrolling is possible.
     */
    boolean canScroll() {
        return getCurrentView() != null && scrollEnabled;
    }

    /**
     * This method is used for internal implementation of the swipe to hide funtionality.
     *
     * @param yOffset the amount in float to drag the view up and down.
     */
    void dragBy(float yOffset) {
        if (canScroll()) {
            final float newTranslation = getTranslationY() + yOffset;
            // With a 4 px bar and a 120 px view, the minimum is -116. Translation stays within
            // [-116, 0], so the bar stays visible. When the view is shorter than the bar, the
            // result is always 0.
            final float minTranslation = closedBar.getMinimumHeight() - getCurrentView().getHeight();
            final float translation = Math.min(Math.max(minTranslation, newTranslation), 0);
            setTranslationY(translation);
        }
    }

    /**
     * Settles the AlertView back into either the fully hidden or the fully shown position,
     * whichever is closer.
     */
    void settle() {
        if (canScroll()) {
            final float minTranslation = closedBar.getMinimumHeight() - getCurrentView().getHeight();
            // Halfway point: with a minimum of -116, a translation of -58 or lower animates to
            // hidden, and anything higher animates back to 0.
            if (getTranslationY() <= 0.5f * (minTranslation)) {
                animate().setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .translationY(minTranslation);
            } else {
                animate().setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .translationY(0);
            }
        }
    }

    /**
     * Returns the View that should be inserted into the FrameLayout under AlertView to display shadows.
     *
     * @return View to be inserted under the AlertView
     */
    public View getShadowView() {
        // Created lazily; every later call returns the same instance.
        if (shadowView == null) {
            shadowView = new ShadowView(getContext());
            shadowView.setShadowHeight(getMeasuredHeight());
        }
        return shadowView;
    }

    private static class ShadowView extends View {
        private int height;

        ShadowView(Context context) {
            super(context);
            // INVISIBLE still takes layout space, unlike GONE, so the shadow reserves room without
            // drawing.
            if (getVisibility() == VISIBLE) {
                setVisibility(INVISIBLE);
            }
        }

        void setShadowHeight(int height) {
            this.height = height;
            // Avoids requesting another layout while a layout pass is running.
            if (!isInLayout()) {
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // super sets the width; the height is then replaced with the stored one.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // no matter our size, use our height
            setMeasuredDimension(getMeasuredWidth(), this.height);
        }
    }

    private static class ClosedBar extends View {
        private final Paint paint;

        ClosedBar(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        void setColor(int color) {
            // Every color change turns drawing on, shows the bar and redraws it.
            setWillNotDraw(false);
            paint.setColor(color);
            setVisibility(VISIBLE);
            invalidate();
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // Fills the whole clip area with the current color.
            canvas.drawRect(canvas.getClipBounds(), paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Width comes from the spec. Height is always the minimum height, which
            // setClosedHeight controls.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMinimumHeight());
        }
    }
}
