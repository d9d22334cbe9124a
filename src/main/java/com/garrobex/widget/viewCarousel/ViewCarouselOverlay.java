package com.garrobex.widget.viewCarousel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is responsible for the overlay on top of the ViewCarousel
 * widget that contains the next and previous buttons as well as the
 * position indicator dot buttons.
 */
public class ViewCarouselOverlay extends LinearLayout {

    /**
     * Index value meaning no position indicator is selected.
     */
    public static final int NO_SELECTION = -1;

    /**
     * Overlay controls looked up once in init from the inflated layout.
     */
    private ImageButton nextButton;
    private ImageButton previousButton;
    private TextView okButton;
    private LinearLayout dotsLayout;
    private TextView skipButton;

    private OverlayClickListener listener;
    /**
     * View ids generated for the dots, kept in step with dotsLayout's children.
     */
    private ArrayList<Integer> dotIds;

    /**
     * Pager position of the highlighted dot; -1 (NO_SELECTION) means none is highlighted.
     */
    private int mIndex = 0;

    /**
     * Visibility flags from setDisplayOptions; updateButtons changes a control only while its flag
     * is on, except skip, which is hidden when its flag is off.
     */
    private boolean dotsVisible;
    private boolean nextVisible;
    private boolean previousVisible;
    private boolean okVisible;
    private boolean skipVisible;

    /**
     * Logical page that shows the skip button; the RTL branch of updateButtons mirrors it to a
     * pager position.
     */
    private int introSlideIndex;

    /**
     * Public constructor for overlay.
     *
     * @param context Context to use.
     */
    public ViewCarouselOverlay(Context context) {
        super(context);
        init(context);
    }

    /**
     * Public constructor for overlay.
     *
     * @param context Context to use.
     * @param attrs   Attribute set used for creating overlay.
     */
    public ViewCarouselOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Public constructor for overlay.
     *
     * @param context  Context to use.
     * @param attrs    Attribute set use for creating overlay.
     * @param defStyle Style resource id for default definitions.
     */
    public ViewCarouselOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The four-argument parent constructor exists only from API 21.
     */
    @TargetApi(21)
    /**
     * Public constructor for overlay.
     *
     * @param context  Context to use.
     * @param attrs    Attribute set use for creating overlay.
     * @param defStyleAttr Style resource for default definitions.
     * @param defStyleRes Style resource id for default definitions.
     */
    public ViewCarouselOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Initialization method.
     *
     * @param context Cotnext to use.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width 0 with weight 4 lets the layout weight, not the content, decide the inflated
        // view's width.
        addView(layoutInflater.inflate(R.layout.view_carousel_overlay, null), new LayoutParams(0, LayoutParams.MATCH_PARENT, 4f));

        dotIds = new ArrayList<>();

        this.nextButton = (ImageButton) findViewById(R.id.slidesOverlayButtonNext);
        this.previousButton = (ImageButton) findViewById(R.id.slidesOverlayButtonPrevious);
        this.okButton = (TextView) findViewById(R.id.slidesOverlayButtonOkGotIt);
        this.dotsLayout = (LinearLayout) findViewById(R.id.slidesOverlayDots);
        this.skipButton = (TextView) findViewById(R.id.slidesOverlayButtonSkip);
        this.listener = null;

        // Every control starts enabled until setDisplayOptions is called; ViewCarousel immediately
        // reduces this to dots only.
        this.dotsVisible = ViewCarousel.ALWAYS_ON;
        this.nextVisible = ViewCarousel.ALWAYS_ON;
        this.previousVisible = ViewCarousel.ALWAYS_ON;
        this.okVisible = ViewCarousel.ALWAYS_ON;
        this.skipVisible = ViewCarousel.ALWAYS_ON;

        this.introSlideIndex = 0;

        // Under RTL "next" moves left, so the arrow drawables are swapped to point the way the
        // page moves.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.view_carousel_left));
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.view_carousel_right));
        }
        // Ripple backgrounds are applied only from Lollipop on; older platforms get a plain
        // transparent background.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setRippleBackground(nextButton, R.drawable.view_carousel_ripple);
            setRippleBackground(previousButton, R.drawable.view_carousel_ripple);
            setRippleBackground(okButton, R.drawable.view_carousel_ripple);
            setRippleBackground(skipButton, R.drawable.view_carousel_ripple);
        } else {
            nextButton.setBackgroundColor(Color.TRANSPARENT);
            previousButton.setBackgroundColor(Color.TRANSPARENT);
            okButton.setBackgroundColor(Color.TRANSPARENT);
            skipButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the background ripple for the Lollipop devices.
     *
     * @param v View to apply the ripple.
     * @param id drawable resource to use as the ripple.
     */
    private static void setRippleBackground(View v, int id) {
        // Setting a background resource can replace the view's padding with the drawable's, so the
        // padding is saved and put back.
        int paddingBottom = v.getPaddingBottom();
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        v.setBackgroundResource(id);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Sets the overlay listener used for overlay button presses.
     *
     * @param listener Listener for button proesses
     */
    public void setListener(OverlayClickListener listener) {
        // Kept so dots created later get this listener; dots created earlier keep the listener
        // they had.
        this.listener = listener;
        nextButton.setOnClickListener(listener);
        previousButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        skipButton.setOnClickListener(listener);
    }

    /**
     * Sets the padding for the overlay for left and right in pixels.
     *
     * @param padding Padding value to use.
     */
    public void setPadding(int padding) {
        // Changes only left and right padding; top and bottom keep their current values.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * Sets the padding for the overlay for left and right in dp.
     *
     * @param padding Padding value to use.
     */
    public void setPaddingDp(int padding) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        int paddingInt = (int) (padding * scale + 0.5f);
        setPadding(paddingInt);
    }

    /**
     * Sets the padding for the overlay for all directions in dp.
     *
     * @param left   Left padding value.
     * @param top    Top padding value.
     * @param right  Right padding value.
     * @param bottom Bottom padding value.
     */
    public void setPaddingDp(int left, int top, int right, int bottom) {
        float scale = getResources().getDisplayMetrics().density;
        int leftInt = (int) (left * scale + 0.5f);
        int topInt = (int) (top * scale + 0.5f);
        int rightInt = (int) (right * scale + 0.5f);
        int bottomInt = (int) (bottom * scale + 0.5f);
        setPadding(leftInt, topInt, rightInt, bottomInt);
    }

    /**
     * Sets the the button flags for determining which buttons should be made visible.
     *
     * @param flags Flags defining which buttons to make visible.  Valid flag options are:
     *              <br><code>ViewCarousel.FLAG_NEXT</code>
     *              <br><code>ViewCarousel.FLAG_PREVIOUS</code>
     *              <br><code>ViewCarousel.FLAG_DOTS</code>
     *              <br><code>ViewCarousel.FLAG_OK</code>
     *              <br><code>ViewCarousel.FLAG_SKIP</code>
     */
    public void setDisplayOptions(int flags) {
        if (flags < 0) {
            flags = 0;
        }

        // Next, previous and dots change visibility here; ok and skip only record their flag and
        // appear on the next updateButtons.
        if ((flags & ViewCarousel.FLAG_NEXT) == ViewCarousel.FLAG_NEXT) {
            this.nextVisible = ViewCarousel.ALWAYS_ON;
            nextButton.setVisibility(View.VISIBLE);
        } else {
            this.nextVisible = ViewCarousel.ALWAYS_OFF;
            // INVISIBLE keeps the button's space in the layout, so the other controls do not
            // shift.
            nextButton.setVisibility(View.INVISIBLE);
        }

        if ((flags & ViewCarousel.FLAG_OK) == ViewCarousel.FLAG_OK) {
            this.okVisible = ViewCarousel.ALWAYS_ON;
        } else {
            this.okVisible = ViewCarousel.ALWAYS_OFF;
        }

        if ((flags & ViewCarousel.FLAG_SKIP) == ViewCarousel.FLAG_SKIP) {
            this.skipVisible = ViewCarousel.ALWAYS_ON;
        } else {
            this.skipVisible = ViewCarousel.ALWAYS_OFF;
        }

        if ((flags & ViewCarousel.FLAG_PREVIOUS) == ViewCarousel.FLAG_PREVIOUS) {
            this.previousVisible = ViewCarousel.ALWAYS_ON;
            previousButton.setVisibility(View.VISIBLE);
        } else {
            this.previousVisible = ViewCarousel.ALWAYS_OFF;
            previousButton.setVisibility(View.INVISIBLE);
        }

        if ((flags & ViewCarousel.FLAG_DOTS) == ViewCarousel.FLAG_DOTS) {
            this.dotsVisible = ViewCarousel.ALWAYS_ON;
            dotsLayout.setVisibility(View.VISIBLE);
        } else {
            this.dotsVisible = ViewCarousel.ALWAYS_OFF;
            dotsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the button display for the preset layout options.
     *
     * @param index Current page index.
     * @param max   Max number of pages.
     */
    void updateButtons(int index, int max) {
        // Skips updates when index is past the page count or the count is negative; index equal to
        // max still passes.
        if (max < index || max < 0) {
            return;
        }

        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            if (this.nextVisible) {
                // On the last page next collapses (GONE) and ok appears, so ok replaces next at
                // the end.
                if (index >= (max - 1)) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
            if (this.okVisible) {
                if (index >= (max - 1)) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }
            if (this.previousVisible) {
                // INVISIBLE rather than GONE keeps the row from shifting on the first page.
                if (index == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
            if (this.skipVisible) {
                if (index == introSlideIndex) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.INVISIBLE);
                }
            } else {
                skipButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // index is a pager position, which under RTL runs opposite to reading order, so pager
            // 0 is the last logical page and every test below is mirrored.
            if (this.nextVisible) {
                if (index > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
            if (this.okVisible) {
                if (index == 0) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }
            if (this.previousVisible) {
                if (index >= (max - 1)) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
            if (this.skipVisible) {
                // Mirrors the intro slide to a pager position: 5 pages with intro slide 0 shows
                // skip at pager item 4.
                if (index == (max - 1 - introSlideIndex)) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.INVISIBLE);
                }
            } else {
                skipButton.setVisibility(View.INVISIBLE);
            }
        }
        updateDots(index, max);
    }

    /**
     * Updates the position indicator dot display.
     *
     * @param index Current page index.
     * @param max   Max number of pages.
     */
    void updateDots(int index, int max) {
        // No dots are drawn for an empty carousel (max 0), and mIndex keeps its previous value.
        if (index >= max || max < 0) {
            return;
        }
        // Saved before mIndex changes so the previously highlighted dot can be reset below.
        int oldIndex = this.mIndex;
        this.mIndex = index;

        if (!this.dotsVisible) {
            // With dots disabled, all dots and their ids are dropped, while mIndex still tracks
            // the current page.
            if (dotsLayout.getChildCount() != 0) {
                dotsLayout.removeAllViews();
                dotIds.clear();
            }
        } else {
            // Remove unused dots.
            while (dotsLayout.getChildCount() > max) {
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                    dotsLayout.removeViewAt(dotsLayout.getChildCount() - 1);
                    dotIds.remove(dotsLayout.getChildCount() - 1);
                } else {
                    // Under RTL new dots are added at position 0, so the newest dots sit at the
                    // start and are removed from there.
                    dotsLayout.removeViewAt(0);
                    dotIds.remove(0);
                }
            }

            // Add needed dots.
            while (dotsLayout.getChildCount() < max) {
                OverlayDotButton dot = new OverlayDotButton(getContext());
                dot.setImageDrawable(getResources().getDrawable(R.drawable.view_carousel_dot));
                Integer id = View.generateViewId();
                dotIds.add(id);
                dot.setId(id);
                // Numbers dots in creation order, zero-based; the description shows it one-based,
                // so the third dot reads as 3.
                dot.setIndex(dotsLayout.getChildCount());
                // Uses the listener set at this moment; dots made before setListener are not
                // updated.
                dot.setOnClickListener(listener);
                dot.setContentDescription(getResources().getString(R.string.view_carousel_button_description, dot.getIndex() + 1));
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    setRippleBackground(dot, R.drawable.view_carousel_ripple);
                } else {
                    dot.setBackgroundColor(Color.TRANSPARENT);
                }
                int padding = getResources().getDimensionPixelOffset(R.dimen.view_carousel_overlay_horizontal_spacing);
                dot.setPadding(padding, 0, padding, 0);
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                    dotsLayout.addView(dot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
                } else {
                    // Under RTL each new dot is added at the front, so the dot for pager position
                    // 0 ends up rightmost.
                    dotsLayout.addView(dot, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
                }
            }

            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                // If we previously had a current selection, de-select it.
                if (oldIndex < max && oldIndex >= 0) {
                    OverlayDotButton button = (OverlayDotButton) dotsLayout.getChildAt(oldIndex);
                    button.setImageResource(R.drawable.view_carousel_dot);
                    button.setContentDescription(getResources().getString(R.string.view_carousel_button_description, oldIndex + 1));
                }

                // Update current selection to the new index.
                if (this.mIndex >= 0) {
                    OverlayDotButton button = (OverlayDotButton) dotsLayout.getChildAt(this.mIndex);
                    button.setImageResource(R.drawable.view_carousel_selected_dot);
                    button.setContentDescription(getResources().getString(R.string.view_carousel_button_description_selected, this.mIndex + 1));
                }
            } else {
                // If we previously had a current selection, de-select it.
                if (oldIndex < max && oldIndex >= 0) {
                    // Under RTL children are in reverse order, so pager position i is child count
                    // - i - 1: 5 dots with position 1 gives child 3.
                    OverlayDotButton button = (OverlayDotButton) dotsLayout.getChildAt(dotsLayout.getChildCount() - oldIndex - 1);
                    button.setImageResource(R.drawable.view_carousel_dot);
                    button.setContentDescription(getResources().getString(R.string.view_carousel_button_description, oldIndex + 1));
                }

                // Update current selection to the new index.
                if (this.mIndex >= 0) {
                    OverlayDotButton button = (OverlayDotButton) dotsLayout.getChildAt(dotsLayout.getChildCount() - this.mIndex - 1);
                    button.setImageResource(R.drawable.view_carousel_selected_dot);
                    button.setContentDescription(getResources().getString(R.string.view_carousel_button_description_selected, this.mIndex + 1));
                }
            }

            // Hide the dots if there is only one dot.
            if (dotsLayout.getChildCount() == 1) {
                dotsLayout.setVisibility(View.INVISIBLE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the index at which the skip button should be displayed.
     *
     * @param index Index where the skip button should be displayed.
     */
    void setIntroSlideIndex(int index) {
        this.introSlideIndex = index;
    }

    /**
     * Gets the index of the highlighted dot.
     *
     * @return Index
     */
    int getIndex() {
        return mIndex;
    }

    /**
     * Gets the max position indicators.
     *
     * @return Max number indicators.
     */
    int getMax() {
        // Counts the dots actually shown, so it is 0 while dots are disabled.
        return dotsLayout.getChildCount();
    }

    /**
     * Performs a position indicator click.
     *
     * @param index Index of dot where performAction should happen.
     */
    void clickDot(int index) {
        // index is a child position, not mirrored for RTL, and must be below getMax or there is no
        // view to click.
        View view = dotsLayout.getChildAt(index);
        view.performClick();
    }
}
