/*
 * Builds the on-screen view for a PredefinedAlert as a RelativeLayout. The constructor resolves
 * one background color and two font colors from the alert's style, then adds an optional icon on
 * the left, a message, and an optional horizontal row of buttons on the right. It hands the
 * container and each created view to the AlertHost. onMeasure can switch once to a stacked layout
 * when the message wraps. onProgress fades the background and the children during an animation,
 * and stopDismissTimer cancels a dismiss countdown. Accessibility is handled by an announcement at
 * creation, the alert title as the node text, and the message added to populated events.
 */
package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
final class PredefinedAlertView extends RelativeLayout implements RealizedAlert {
    private static final String TAG = PredefinedAlertView.class.getSimpleName();

    /**
     * Positions inside the three-element colors array that the constructor fills and the helper
     * methods read.
     */
    private static final int BACKGROUND_INDEX = 0;
    private static final int PRIMARY_FONT_INDEX = 1;
    private static final int SECONDARY_FONT_INDEX = 2;

    private final View iconView;
    private final TextView messageView;
    private final View buttonLayout;
    /**
     * Set only by createButton, for a countdown dismiss button that dismisses on click. If several
     * such buttons are created, it holds the last one.
     */
    CountdownButton dismissButton = null;
    private final boolean debuggable;
    private final AlertHost callbacks;

    /**
     * Kept as a field because onProgress rebuilds the color from its RGB parts with a new alpha
     * each time.
     */
    private int backgroundColor;
    /**
     * Becomes true after the first onMeasure, so the stacking check runs only once.
     */
    private boolean layoutAdjusted;
    /**
     * Copied from the content's cancelable flag. When false, a message that wraps makes onMeasure
     * stack the layout.
     */
    private boolean allowWrap;

    /**
     * The steps run in this order: register the container with the host, resolve colors, add the
     * icon, add the message, add the buttons, link the message to the buttons, then send the
     * accessibility announcement. The padding of 16 is in pixels, because setPadding takes pixel
     * values.
     */
    PredefinedAlertView(Context context, PredefinedAlert alert, AlertHost callbacks, int[] colorStyles) {
        super(context);
        setPadding(16, 16, 16, 16);
        // The FLAG_DEBUGGABLE bit gates the style checks below that throw. Without it those checks
        // are skipped, and missing attributes fall back to the -1 defaults.
        this.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        this.callbacks = callbacks;
        this.callbacks.setContainer(this);

        // Indexed by BACKGROUND_INDEX, PRIMARY_FONT_INDEX and SECONDARY_FONT_INDEX, and left at 0
        // until a step below resolves each entry.
        int[] colors = new int[] { 0, 0, 0 };

        // Colors come either from the custom values of the style or from a style resource.
        int backgroundResource = 0, fontColorResource = 0;
        final PredefinedAlert.AlertStyle alertStyle = alert.getStyle();
        // Three sources are possible. CUSTOM without a color resource takes the background from
        // the style and the font colors from the bright or dark FontColors style. CUSTOM with a
        // resource uses that style. Any other scheme looks up colorStyles at the scheme's ordinal,
        // so colorStyles must be long enough to be indexed by it.
        if (alertStyle.colorScheme == AlertColor.CUSTOM) {
            if (alertStyle.colorResource == 0) {
                colors[BACKGROUND_INDEX] = alertStyle.backgroundColor;
                if (alertStyle.fontColor == PredefinedAlert.FontColor.BRIGHT) {
                    fontColorResource = R.style.FontColors_Bright;
                } else if (alertStyle.fontColor == PredefinedAlert.FontColor.DARK) {
                    fontColorResource = R.style.FontColors_Dark;
                } else {
                    throw new UnsupportedOperationException("Only dark or bright font colors allowed");
                }
            } else {
                backgroundResource = alertStyle.colorResource;
            }
        } else {
            backgroundResource = colorStyles[alertStyle.colorScheme.ordinal()];
        }
        // The chosen style supplies both the background color and a reference to a FontColors
        // style. That reference replaces any font style picked in the custom branch.
        if (backgroundResource != 0) {
            final Resources.Theme theme = getContext().getTheme();
            final TypedArray alertAppearance = theme.obtainStyledAttributes(backgroundResource,
                    R.styleable.AlertAppearance);
            if (debuggable) {
                if (alertAppearance.getIndexCount() == 0) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource + " cannot be loaded");
                } else if (!alertAppearance.hasValue(R.styleable.AlertAppearance_backgroundColor)) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource +
                            " does not have a background color. Please make sure the style matches " +
                            "R.styleable.AlertAppearance");
                } else if (!alertAppearance.hasValue(R.styleable.AlertAppearance_fontColors)) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource +
                            " does not have a style for the font colors. Please make sure the style " +
                            "matches R.styleable.AlertAppearance");
                }
            }
            colors[BACKGROUND_INDEX] = alertAppearance.getColor(R.styleable.AlertAppearance_backgroundColor, -1);
            fontColorResource = alertAppearance.getResourceId(R.styleable.AlertAppearance_fontColors, -1);
            // Recycling returns the TypedArray to the framework's pool, so it must not be read
            // after this line.
            alertAppearance.recycle();
        }
        // The two font colors come from the FontColors style resolved above; -1 is the value used
        // when an attribute is absent.
        if (fontColorResource != 0) {
            final Resources.Theme theme = getContext().getTheme();
            final TypedArray fontColors = theme.obtainStyledAttributes(fontColorResource, R.styleable.FontColors);
            if (debuggable) {
                if (!fontColors.hasValue(R.styleable.FontColors_primaryFontColor)) {
                    throw new IllegalArgumentException("Cannot find the primary font color in style " + fontColorResource);
                } else if (!fontColors.hasValue(R.styleable.FontColors_secondaryFontColor)) {
                    throw new IllegalArgumentException("Cannot find the secondary font color in style " + fontColorResource);
                }
            }
            colors[PRIMARY_FONT_INDEX] = fontColors.getColor(R.styleable.FontColors_primaryFontColor, -1);
            colors[SECONDARY_FONT_INDEX] = fontColors.getColor(R.styleable.FontColors_secondaryFontColor, -1);
            fontColors.recycle();
        }

        // Only in debuggable builds, entries still equal to the -1 default cause an exception
        // instead of being drawn.
        if (debuggable) {
           if (colors[SECONDARY_FONT_INDEX] == -1) {
               throw new IllegalArgumentException("Could not resolve the background color for the alert");
            } else if (colors[PRIMARY_FONT_INDEX] == -1) {
               throw new IllegalArgumentException("Could not resolve the primary font color for the alert");
           } else if (colors[SECONDARY_FONT_INDEX] == -1) {
               throw new IllegalArgumentException("Could not resolve the secondary font color for the alert");
            }
        }

        // Stored before any animation runs, so the first onProgress call starts from the resolved
        // RGB.
        backgroundColor = colors[BACKGROUND_INDEX];
        setBackgroundColor(colors[BACKGROUND_INDEX]);

        final LayoutHelper layoutHelper = new LayoutHelper(context);

        final PredefinedAlert.AlertHeader header = alert.getHeader();
        // When no icon resolves, no view is added and iconView stays null. The message then aligns
        // to the parent's left edge instead.
        final Drawable icon = layoutHelper.resolveIcon(header.icon, header.iconResource);
        View iconView = null;
        if (icon != null) {
            final ImageView iconHost = new ImageView(getContext());
            // The generated ID lets the message's RIGHT_OF rule refer to the icon.
            iconHost.setId(View.generateViewId());
            iconHost.setImageDrawable(icon);
            LayoutHelper.styleImageView(iconHost);
            iconHost.setContentDescription(header.title);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(iconHost, lp);
            iconView = iconHost;
            callbacks.setIconView(iconView);
        }
        this.iconView = iconView;

        final BaseAlert.Content alertContent = alert.getContent();
        TextView messageViewHost = null;
        // The text comes from the content's message or its resource ID. If nothing resolves, the
        // constructor throws before any message view exists.
        final CharSequence message = layoutHelper.resolveText(alertContent.message, alertContent.resourceId);
        if (message == null) {
            throw new IllegalArgumentException("No text in the alert");
        }
        messageViewHost = new TextView(getContext());
        messageViewHost.setId(View.generateViewId());
        messageViewHost.setText(message);
        messageViewHost.setTextColor(colors[PRIMARY_FONT_INDEX]);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 16 px left margin separates the message from the icon or from the padded edge.
        params.leftMargin = 16;
        if (iconView != null) {
            params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(messageViewHost, params);
        this.messageView = messageViewHost;

        View buttonLayoutHost = null;
        final PredefinedAlert.AlertButtons buttons = alert.getButtons();
        // NONE leaves buttonLayout null. SINGLE adds one neutral button and tells the host whether
        // it is a DISMISS button. DUAL adds the secondary button before the primary one, so the
        // horizontal row shows the dimmer negative button on the left. Any other mode throws
        // UnsupportedOperationException.
        if (buttons.mode != PredefinedAlert.AlertButtons.ButtonMode.NONE) {
            buttonLayoutHost = new LinearLayout(getContext());
            buttonLayoutHost.setId(View.generateViewId());
            final LinearLayout buttonContainer = (LinearLayout) buttonLayoutHost;
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

            if (buttons.mode == PredefinedAlert.AlertButtons.ButtonMode.SINGLE) {
                final PredefinedAlert.ButtonSpec spec = buttons.singleButton.getButton();
                final View button = createButton(layoutHelper, spec, colors[PRIMARY_FONT_INDEX]);
                callbacks.setNeutralButton(button, spec.type == PredefinedAlert.ButtonSpec.ButtonType.DISMISS);
                buttonContainer.addView(button);
            } else if (buttons.mode == PredefinedAlert.AlertButtons.ButtonMode.DUAL) {
                final View negativeButton = createButton(layoutHelper, buttons.dualButton.getSecondaryButton(), colors[PRIMARY_FONT_INDEX]);
                // createButton returns null for a NONE spec, so each dual button is registered and
                // added only when it exists.
                if (negativeButton != null) {
                    negativeButton.setAlpha(0.8f); // make the negative button appear dimmer
                    callbacks.setNegativeButton(negativeButton);
                    buttonContainer.addView(negativeButton);
                }
                final View positiveButton = createButton(layoutHelper, buttons.dualButton.getPrimaryButton(), colors[PRIMARY_FONT_INDEX]);
                if (positiveButton != null) {
                    callbacks.setPositiveButton(positiveButton);
                    buttonContainer.addView(positiveButton);
                }
            } else {
                throw new UnsupportedOperationException("Unsupported ButtonLayout: " + buttons.mode.name());
            }

            final RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(buttonContainer, bp);
        }
        this.buttonLayout = buttonLayoutHost;
        // This rule can only be added once the button row has an ID. It keeps the message between
        // the icon and the buttons. onMeasure may remove it again.
        if (this.messageView != null && this.buttonLayout != null) {
            // keep the message to the left of the buttons
            RelativeLayout.LayoutParams textParams = (LayoutParams) this.messageView.getLayoutParams();
            textParams.addRule(RelativeLayout.LEFT_OF, this.buttonLayout.getId());
        }

        this.allowWrap = alert.getContent().cancelable;

        // Sent only when accessibility is enabled. The system alert title and the message text are
        // joined with no separator.
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            accessibilityEvent.getText().add(context.getString(android.R.string.dialog_alert_title) + (this.messageView != null ? this.messageView.getText() : null));
            accessibilityEvent.setSource(this);
            accessibilityEvent.setClassName(this.getClass().getName());
            accessibilityEvent.setPackageName(this.getContext().getPackageName());
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }

    /**
     * The node's text is only the generic alert title; the message reaches accessibility through
     * onPopulateAccessibilityEvent.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setText(getContext().getString(android.R.string.dialog_alert_title));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        CharSequence text = this.messageView.getText();
        // An empty message adds nothing to the event.
        if (!TextUtils.isEmpty(text)) {
            event.getText().add(text);
        }
    }

    /**
     * Resolves colors the same way as the constructor but writes into the array it is given. It
     * follows the same three-source choice and the same debug-only checks that throw.
     */
    private void resolveColors(PredefinedAlert.AlertStyle alertStyle, int[] colorStyles, int[] colors) {
        int backgroundResource = 0, fontColorResource = 0;
        if (alertStyle.colorScheme == AlertColor.CUSTOM) {
            if (alertStyle.colorResource == 0) {
                colors[BACKGROUND_INDEX] = alertStyle.backgroundColor;
                if (alertStyle.fontColor == PredefinedAlert.FontColor.BRIGHT) {
                    fontColorResource = R.style.FontColors_Bright;
                } else if (alertStyle.fontColor == PredefinedAlert.FontColor.DARK) {
                    fontColorResource = R.style.FontColors_Dark;
                } else {
                    throw new UnsupportedOperationException("Only dark or bright font colors allowed");
                }
            } else {
                backgroundResource = alertStyle.colorResource;
            }
        } else {
            backgroundResource = colorStyles[alertStyle.colorScheme.ordinal()];
        }
        if (backgroundResource != 0) {
            final Resources.Theme theme = getContext().getTheme();
            final TypedArray alertAppearance = theme.obtainStyledAttributes(backgroundResource,
                    R.styleable.AlertAppearance);
            if (debuggable) {
                if (alertAppearance.getIndexCount() == 0) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource + " cannot be loaded");
                } else if (!alertAppearance.hasValue(R.styleable.AlertAppearance_backgroundColor)) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource +
                            " does not have a background color. Please make sure the style matches " +
                            "R.styleable.AlertAppearance");
                } else if (!alertAppearance.hasValue(R.styleable.AlertAppearance_fontColors)) {
                    throw new IllegalArgumentException("Assigned style " + backgroundResource +
                            " does not have a style for the font colors. Please make sure the style " +
                            "matches R.styleable.AlertAppearance");
                }
            }
            colors[BACKGROUND_INDEX] = alertAppearance.getColor(R.styleable.AlertAppearance_backgroundColor, -1);
            fontColorResource = alertAppearance.getResourceId(R.styleable.AlertAppearance_fontColors, -1);
            alertAppearance.recycle();
        }
        if (fontColorResource != 0) {
            final Resources.Theme theme = getContext().getTheme();
            final TypedArray fontColors = theme.obtainStyledAttributes(fontColorResource, R.styleable.FontColors);
            if (debuggable) {
                if (!fontColors.hasValue(R.styleable.FontColors_primaryFontColor)) {
                    throw new IllegalArgumentException("Cannot find the primary font color in style " + fontColorResource);
                } else if (!fontColors.hasValue(R.styleable.FontColors_secondaryFontColor)) {
                    throw new IllegalArgumentException("Cannot find the secondary font color in style " + fontColorResource);
                }
            }
            colors[PRIMARY_FONT_INDEX] = fontColors.getColor(R.styleable.FontColors_primaryFontColor, -1);
            colors[SECONDARY_FONT_INDEX] = fontColors.getColor(R.styleable.FontColors_secondaryFontColor, -1);
            fontColors.recycle();
        }
        if (debuggable) {
            if (colors[SECONDARY_FONT_INDEX] == -1) {
                throw new IllegalArgumentException("Could not resolve the background color for the alert");
            } else if (colors[PRIMARY_FONT_INDEX] == -1) {
                throw new IllegalArgumentException("Could not resolve the primary font color for the alert");
            } else if (colors[SECONDARY_FONT_INDEX] == -1) {
                throw new IllegalArgumentException("Could not resolve the secondary font color for the alert");
            }
        }
    }

    /**
     * Builds and registers the icon the same way as the constructor, and returns null when no
     * drawable resolves.
     */
    private View createIcon(LayoutHelper layoutHelper, PredefinedAlert.AlertHeader header,
        AlertHost alertLifecycle) {
        final Drawable icon = layoutHelper.resolveIcon(header.icon, header.iconResource);
        View iconView = null;
        if (icon != null) {
            final ImageView iconHost = new ImageView(getContext());
            iconHost.setId(View.generateViewId());
            iconHost.setImageDrawable(icon);
            LayoutHelper.styleImageView(iconHost);
            iconHost.setContentDescription(header.title);
            final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(iconHost, lp);
            iconView = iconHost;
            alertLifecycle.setIconView(iconView);
        }
        return iconView;
    }

    /**
     * Creates the message view, places it right of the given icon or at the parent's left, and
     * throws when no text resolves.
     */
    private TextView createMessage(final LayoutHelper layoutHelper,
        final BaseAlert.Content content,
        final int[] colors,
        final View iconView) {
        TextView messageViewHost = null;
        final CharSequence message = layoutHelper.resolveText(content.message, content.resourceId);
        if (message == null) {
            throw new IllegalArgumentException("No text in the alert");
        }
        messageViewHost = new TextView(getContext());
        messageViewHost.setId(View.generateViewId());
        messageViewHost.setText(message);
        messageViewHost.setTextColor(colors[PRIMARY_FONT_INDEX]);

        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 16;
        if (iconView != null) {
            params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(messageViewHost, params);

        return messageViewHost;
    }

    /**
     * Builds the button row the same way as the constructor. It returns null for NONE, and the
     * caller must then skip the LEFT_OF rule.
     */
    private View createButtons(final LayoutHelper layoutHelper,
        final PredefinedAlert.AlertButtons buttons,
        final int[] colors,
        final AlertHost alertLifecycle) {
        View buttonLayoutHost = null;
        if (buttons.mode != PredefinedAlert.AlertButtons.ButtonMode.NONE) {
            buttonLayoutHost = new LinearLayout(getContext());
            buttonLayoutHost.setId(View.generateViewId());
            final LinearLayout buttonContainer = (LinearLayout) buttonLayoutHost;
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

            if (buttons.mode == PredefinedAlert.AlertButtons.ButtonMode.SINGLE) {
                final PredefinedAlert.ButtonSpec spec = buttons.singleButton.getButton();
                final View button = createButton(layoutHelper, spec, colors[PRIMARY_FONT_INDEX]);
                alertLifecycle.setNeutralButton(button,
                    spec.type == PredefinedAlert.ButtonSpec.ButtonType.DISMISS);
                buttonContainer.addView(button);
            } else if (buttons.mode == PredefinedAlert.AlertButtons.ButtonMode.DUAL) {
                final View negativeButton = createButton(layoutHelper, buttons.dualButton.getSecondaryButton(),
                    colors[PRIMARY_FONT_INDEX]);
                if (negativeButton != null) {
                    negativeButton.setAlpha(0.8f); // make the negative button appear dimmer
                    alertLifecycle.setNegativeButton(negativeButton);
                    buttonContainer.addView(negativeButton);
                }
                final View positiveButton = createButton(layoutHelper, buttons.dualButton.getPrimaryButton(),
                    colors[PRIMARY_FONT_INDEX]);
                if (positiveButton != null) {
                    alertLifecycle.setPositiveButton(positiveButton);
                    buttonContainer.addView(positiveButton);
                }
            } else {
                throw new UnsupportedOperationException("Unsupported ButtonLayout: " +
                    buttons.mode.name());
            }

            final LayoutParams bp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            bp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(buttonContainer, bp);
        }
        return buttonLayoutHost;
    }

    /**
     * Maps the spec's type to a view. NONE gives null. TEXT gives a transparent Button whose
     * description is the label, or else the text. DRAWABLE gives an ImageButton described only by
     * its label. DISMISS gives a close icon tinted with textColor and described by the label, or
     * else the system OK string. Any other type throws UnsupportedOperationException.
     */
    private View createButton(LayoutHelper layoutHelper, PredefinedAlert.ButtonSpec spec, int textColor) {
        View newView = null;
        switch (spec.type) {
        case NONE:
            // ignore
            break;

        case TEXT:
            final CharSequence text = layoutHelper.resolveText(spec.message, spec.resourceId);
            final Button textButton = new Button(getContext());
            newView = textButton;
            textButton.setText(text);
            textButton.setTextColor(textColor);
            textButton.setBackgroundColor(Color.TRANSPARENT);
            if (spec.label != null && !spec.label.isEmpty()) {
                textButton.setContentDescription(spec.label);
            } else if (text != null && text.length() > 0) {
                textButton.setContentDescription(text);
            }
            break;

        case DRAWABLE:
            final Drawable icon = layoutHelper.resolveIcon(spec.icon, spec.resourceId);
            final ImageButton iconButton = new ImageButton(getContext());
            newView = iconButton;
            iconButton.setImageDrawable(icon);
            LayoutHelper.styleImageButton(iconButton);
            if (spec.label != null && !spec.label.isEmpty()) {
                iconButton.setContentDescription(spec.label);
            }
            break;

        case DISMISS:
            final Drawable dismiss = getContext().getResources().getDrawable(R.drawable.ic_close_grey600_24dp);
            ImageButton imageButton = null;
            // A positive timeout makes the button a CountdownButton. It is recorded for
            // stopDismissTimer only when it also dismisses on click; a timeout of 0 gives a plain
            // ImageButton.
            if (spec.timeout > 0) {
                CountdownButton ib = new CountdownButton(getContext(), textColor, spec.timeout, spec.dismissOnClick);
                imageButton = ib;
                newView = ib;
                if (spec.dismissOnClick) {
                    dismissButton = ib;
                }
            } else {
                newView = imageButton = new ImageButton(getContext());
            }
            imageButton.setImageDrawable(dismiss);
            LayoutHelper.styleImageButton(imageButton);
            imageButton.setColorFilter(textColor);
            // Set after styleImageButton, so this 12 px padding is the value left in place.
            imageButton.setPadding(12, 12, 12, 12);
            if (spec.label != null && !spec.label.isEmpty()) {
                imageButton.setContentDescription(spec.label);
            } else {
                imageButton.setContentDescription(getContext().getString(android.R.string.ok));
            }
            break;
        default:
            throw new UnsupportedOperationException("Unsupported button type: " + spec.type.name());
        }
        return newView;
    }

    /**
     * The first pass measures normally. If the message then has more than one line and wrapping is
     * not allowed, the icon and message are pinned to the top, the message loses LEFT_OF so it can
     * reach the right edge, and the buttons move below it. The second super.onMeasure applies
     * those rules. layoutAdjusted is set either way, so a message that gains lines later is never
     * rearranged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutAdjusted) {
            return;
        }
        if (messageView.getLineCount() > 1 && !allowWrap) {
            RelativeLayout.LayoutParams lp;
            if (iconView != null) {
                lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            lp.removeRule(RelativeLayout.LEFT_OF);
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (buttonLayout != null) {
                RelativeLayout.LayoutParams bp = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                bp.addRule(RelativeLayout.BELOW, messageView.getId());
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        layoutAdjusted = true;
    }

    /**
     * The background alpha is firstPhase × 255, truncated; a phase of 0.5 gives 127. Only the RGB
     * parts are read back from the stored color, so alpha changes do not compound across calls.
     * Every child's alpha is set to the second phase.
     */
    @Override
    public void onProgress(AnimationProgress progress) {
        this.backgroundColor = Color.argb((int) (progress.getFirstPhase() * 255),
            Color.red(this.backgroundColor),
            Color.green(this.backgroundColor),
            Color.blue(this.backgroundColor)
        );
        this.setBackgroundColor(this.backgroundColor);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).setAlpha(progress.getSecondPhase());
        }
    }

    public void stopDismissTimer(){
        // Does nothing unless createButton recorded a countdown dismiss button that dismisses on
        // click.
        if (this.dismissButton != null){
            this.dismissButton.cancelCountdown();
        }
    }
}
