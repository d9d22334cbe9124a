/*
 * Shows a countdown as a ring drawn over an image button and clicks the button by itself when the
 * countdown runs out. The constructor adds a RingDrawable to the view overlay and builds a linear
 * ValueAnimator from 0 to 360 whose value becomes the ring's sweep angle. Attaching the view to a
 * window starts the animator, and its end listener marks the button finished and calls
 * performClick. Detaching the view, or cancelCountdown on a cancelable button, strips the
 * listeners before cancelling so the automatic click never happens.
 */
package com.garrobex.widget.alertview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("ViewConstructor")
class CountdownButton extends ImageButton {
    /**
     * Ring thickness in pixels; the ring's paint uses it as the stroke width and the arc square is
     * inset by it on every side.
     */
    static final int STROKE_WIDTH = 8;
    private final RingDrawable ringDrawable;
    private final ValueAnimator animator;
    private boolean cancelable;
    /**
     * True once the animator has ended with its listeners still attached, which means the
     * automatic click has been performed.
     */
    private boolean finished;
    /**
     * Set only by cancelCountdown on a cancelable button; the drawable keeps its own copy to
     * decide whether to draw.
     */
    private boolean mIsCanceled;


    CountdownButton(Context context, @ColorInt int strokeColor, long durationMillis, boolean cancelable) {
        super(context);
        ringDrawable = new RingDrawable(strokeColor);
        getOverlay().add(ringDrawable);
        // The animated value is used directly as degrees of sweep, so with a linear interpolator
        // and a 4000 ms duration the ring grows by 90 degrees per second.
        animator = ValueAnimator.ofFloat(0,360);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is read from the captured animator field, which is the same object as
                // the animation argument.
                float progress = (Float) animator.getAnimatedValue();
                ringDrawable.setProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is set before the click so that click handling can already see
                // isFinished return true.
                finished = true;
                //Perform a click once the countdown ends
                performClick();
            }
        });
        this.cancelable = cancelable;
    }

    public boolean isFinished(){
        return finished;
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            // setBounds triggers RingDrawable.onBoundsChange, which recomputes the square the arc
            // is drawn in; it only runs when the layout actually changed.
            ringDrawable.setBounds(left, top, right, bottom);
        }

    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        stopAnimator();
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void cancelCountdown() {
        if(cancelable){
            mIsCanceled = true;
            ringDrawable.markCanceled();
            stopAnimator();
        }
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * Listeners are removed before cancel because ValueAnimator.cancel also dispatches
     * onAnimationEnd, which would otherwise set finished and perform the click.
     */
    private void stopAnimator(){
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.cancel();
    }

    /**
     * Draws a faint full circle as a track plus a solid arc whose length follows the last progress
     * value, both with the same stroked paint.
     */
    private static class RingDrawable extends Drawable{
        private final Paint paint;
        private final RectF arcBounds;
        private final int strokeWidth = STROKE_WIDTH;
        private float sweepAngle = 0;
        private boolean mIsCanceled = false;

        RingDrawable(@ColorInt int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            arcBounds = new RectF();
        }

        void setProgress(float sweepAngle){
            this.sweepAngle = sweepAngle;
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            //Set the arc bounds to be a perfect square within the bounds
            //For widths and heights that are equal, this will fill the whole space
            int side = Math.min(bounds.width(), bounds.height());
            int totalWSpace = bounds.width() - side;
            int totalHSpace = bounds.height() - side;
            int hGap = totalHSpace / 2;
            int wGap = totalWSpace / 2;
            //Also inset by the stroke width so that it is totally contained within the bounding box
            arcBounds.set(wGap + strokeWidth, hGap + strokeWidth, bounds.width() - wGap - strokeWidth, bounds.height() - hGap - strokeWidth);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // After markCanceled nothing is drawn at all, so the ring disappears.
            if(!mIsCanceled) {
                int originalAlpha = paint.getAlpha();
                // The track is drawn at a tenth of the current alpha (255 gives 25) before the
                // alpha is restored for the progress arc.
                paint.setAlpha(originalAlpha / 10);
                canvas.drawArc(arcBounds, -90, 360, false, paint);
                paint.setAlpha(originalAlpha);
                // Starting at -90 degrees puts the arc's origin at the top of the circle, and
                // positive sweeps run clockwise.
                canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as transparent to the drawable framework regardless of the paint color.
            return PixelFormat.TRANSPARENT;
        }

        public void markCanceled(){
            mIsCanceled = true;
            invalidateSelf();
        }
    }
}
