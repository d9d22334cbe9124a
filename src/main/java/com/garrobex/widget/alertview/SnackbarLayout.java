/*
 * Builds and runs a snackbar-style alert view from a CustomAlert, its AlertHost and an array of
 * style resource ids. The constructor reads background, message and button colors from the styles,
 * registers itself as the host's container and hands each action button it creates to the host.
 * With a secondary config the message sits on top and the two buttons sit below it at the start
 * and end; otherwise a single action sits at the end of the message row. onMeasure picks a minimum
 * height from the message line count and splits width between two buttons that do not fit side by
 * side. Attaching the view announces the message to accessibility and schedules the auto-dismiss;
 * detaching removes the pending dismiss.
 */
package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
final class SnackbarLayout extends RelativeLayout implements RealizedAlert {

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DISMISSED = 2;

    private final TextView mTextView;
    private final RelativeLayout messageContainer;
    /**
     * The host that owns this alert; it receives the created buttons and is asked to dismiss when
     * the duration elapses.
     */
    final AlertHost callback;
    /**
     * Stays null in the single-action layout, which turns off the two-button width fitting in
     * onMeasure.
     */
    private ButtonHolder actionButtons;
    private final long durationMillis;
    /**
     * Kept as a field because onProgress rebuilds it with a new alpha while keeping its red, green
     * and blue channels.
     */
    private int backgroundColor;
    /**
     * Non-null only while an auto-dismiss is posted, so cancelAutoDismiss knows whether there is
     * anything to remove.
     */
    private Runnable dismissRunnable;
    /**
     * Line count of the message at the last measure; it starts at 0 so the first measure always
     * sets a minimum height.
     */
    private int lastLineCount = 0;
    /**
     * Style validation in readStyleColors throws only when the application is built debuggable;
     * other builds fall back to default colors.
     */
    private final boolean debuggable;

    SnackbarLayout(Context context, final CustomAlert alert, AlertHost host, final int[] styles) {
        super(context);
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        callback = host;
        //Retrieve the background and font colors from the assigned style
        int[] colors = {-1, -1, -1};
        readStyleColors(styles, colors);

        //Set the background color that we read
        backgroundColor = colors[0];
        setBackgroundColor(backgroundColor);

        // The host gets this view before any button is created, ahead of the setPositiveButton,
        // setNegativeButton and setNeutralButton calls below.
        host.setContainer(this);
        mTextView = new TextView(context);
        // Generated ids are needed because the RelativeLayout rules BELOW and START_OF refer to
        // views by id.
        mTextView.setId(View.generateViewId());
        //Wraps the text view
        messageContainer = new RelativeLayout(context);
        messageContainer.setId(View.generateViewId());

        //SECONDARY BUTTON IS THERE
        if (alert.hasSecondaryConfig()) {
            actionButtons = new ButtonHolder();
            LayoutHelper layoutHelper = new LayoutHelper(context);
            BaseAlert.Content alertContent = alert.getContent();
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_vertical_padding);

            mTextView.setTextColor(colors[1]);
            mTextView.setText(layoutHelper.resolveText(alertContent.message, alertContent.resourceId));
            // Only the two-button layout gives the message top padding, with no bottom padding
            // since the buttons follow below.
            mTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
            messageContainer.addView(mTextView);

            // A RelativeLayout's default layout params are RelativeLayout.LayoutParams with
            // wrap_content on both axes, so the cast holds.
            RelativeLayout.LayoutParams textParams = (LayoutParams) generateDefaultLayoutParams();
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The message container is added before the buttons, and their BELOW rules point at
            // its id.
            addView(messageContainer, textParams);

            CustomAlert.ButtonConfig primaryButtonConfig = alert.getPrimaryConfig();
            // A button is created only for the TEXT kind; any other kind leaves that side empty
            // and leaves its ButtonHolder slot null.
            if (primaryButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
                CharSequence text = layoutHelper.resolveText(primaryButtonConfig.text, primaryButtonConfig.textRes);
                Button rightActionButton = new Button(getContext());
                rightActionButton.setId(View.generateViewId());
                rightActionButton.setText(text);
                rightActionButton.setTextColor(colors[2]);
                rightActionButton.setBackgroundColor(Color.TRANSPARENT);
                rightActionButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                rightActionButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                // The primary config becomes the end-aligned button and is registered with the
                // host as the positive button.
                callback.setPositiveButton(rightActionButton);
                if (!TextUtils.isEmpty(primaryButtonConfig.description)) {
                    rightActionButton.setContentDescription(primaryButtonConfig.description);
                }
                LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
                actionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                actionParams.addRule(RelativeLayout.BELOW, messageContainer.getId());
                addView(rightActionButton, actionParams);
                // Recorded so onMeasure can check whether both buttons fit side by side.
                actionButtons.endButton = rightActionButton;
            }

            //START BUTTON IS THERE
            CustomAlert.ButtonConfig secondaryButtonConfig = alert.getSecondaryConfig();
            // The secondary config becomes the start-aligned button and is registered as the
            // negative button.
            if (secondaryButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
                CharSequence text = layoutHelper.resolveText(secondaryButtonConfig.text, secondaryButtonConfig.textRes);
                Button leftActionButton = new Button(getContext());
                leftActionButton.setId(View.generateViewId());
                leftActionButton.setText(text);
                leftActionButton.setTextColor(colors[2]);
                leftActionButton.setBackgroundColor(Color.TRANSPARENT);
                leftActionButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                leftActionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                callback.setNegativeButton(leftActionButton);
                if (!TextUtils.isEmpty(secondaryButtonConfig.description)) {
                    leftActionButton.setContentDescription(secondaryButtonConfig.description);
                }
                LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
                actionParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                actionParams.addRule(RelativeLayout.BELOW, messageContainer.getId());
                addView(leftActionButton, actionParams);
                actionButtons.startButton = leftActionButton;
            }
        } else {
            //ONLY TEXTVIEW AND ACTION
            LayoutHelper layoutHelper = new LayoutHelper(context);
            BaseAlert.Content alertContent = alert.getContent();
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
            mTextView.setTextColor(colors[1]);
            mTextView.setText(layoutHelper.resolveText(alertContent.message, alertContent.resourceId));
            mTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            messageContainer.addView(mTextView);
            RelativeLayout.LayoutParams textParams = (LayoutParams) generateDefaultLayoutParams();
            textParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);

            CustomAlert.ButtonConfig primaryButtonConfig = alert.getPrimaryConfig();
            if (primaryButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
                CharSequence text = layoutHelper.resolveText(primaryButtonConfig.text, primaryButtonConfig.textRes);
                Button actionButton = new Button(getContext());
                actionButton.setId(View.generateViewId());
                actionButton.setText(text);
                actionButton.setTextColor(colors[2]);
                actionButton.setBackgroundColor(Color.TRANSPARENT);
                actionButton.setPadding(0, 0, horizontalPadding, 0);
                // The lone action is registered as the host's neutral button with false as the
                // second argument.
                callback.setNeutralButton(actionButton, false);
                if (!TextUtils.isEmpty(primaryButtonConfig.description)) {
                    actionButton.setContentDescription(primaryButtonConfig.description);
                }
                LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
                actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
                actionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                addView(actionButton, actionParams);
                // START_OF keeps the message from running under the button; the rule is added
                // before the container is attached with these params.
                textParams.addRule(RelativeLayout.START_OF, actionButton.getId());
            }
            // The container is added last so the START_OF rule already names the button's id.
            addView(messageContainer, textParams);
        }
        // Read here and used by scheduleAutoDismiss; zero or less means no automatic dismissal.
        durationMillis = alert.getDurationMillis();
    }

    private void setupTextOnly(Context context, CustomAlert alert, AlertHost host, int[] colors) {
        LayoutHelper layoutHelper = new LayoutHelper(context);
        BaseAlert.Content alertContent = alert.getContent();
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
        mTextView.setTextColor(colors[1]);
        mTextView.setText(layoutHelper.resolveText(alertContent.message, alertContent.resourceId));
        mTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        messageContainer.addView(mTextView);
        RelativeLayout.LayoutParams textParams = (LayoutParams) generateDefaultLayoutParams();
        textParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        CustomAlert.ButtonConfig primaryButtonConfig = alert.getPrimaryConfig();
        if (primaryButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
            CharSequence text = layoutHelper.resolveText(primaryButtonConfig.text, primaryButtonConfig.textRes);
            Button actionButton = new Button(getContext());
            actionButton.setId(View.generateViewId());
            actionButton.setText(text);
            actionButton.setTextColor(colors[2]);
            actionButton.setBackgroundColor(Color.TRANSPARENT);
            actionButton.setPadding(0, 0, horizontalPadding, 0);
            host.setNeutralButton(actionButton, false);
            if (!TextUtils.isEmpty(primaryButtonConfig.description)) {
                actionButton.setContentDescription(primaryButtonConfig.description);
            }
            LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
            actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            addView(actionButton, actionParams);
            textParams.addRule(RelativeLayout.START_OF, actionButton.getId());
        }
        addView(messageContainer, textParams);
    }

    private void setupWithActions(Context context, CustomAlert alert, AlertHost host, int[] colors) {
        actionButtons = new ButtonHolder();
        LayoutHelper layoutHelper = new LayoutHelper(context);
        BaseAlert.Content alertContent = alert.getContent();
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_vertical_padding);
        mTextView.setTextColor(colors[1]);
        mTextView.setText(layoutHelper.resolveText(alertContent.message, alertContent.resourceId));
        mTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
        messageContainer.addView(mTextView);
        RelativeLayout.LayoutParams textParams = (LayoutParams) generateDefaultLayoutParams();
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(messageContainer, textParams);
        CustomAlert.ButtonConfig endButtonConfig = alert.getPrimaryConfig();
        if (endButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
            CharSequence text = layoutHelper.resolveText(endButtonConfig.text, endButtonConfig.textRes);
            Button rightActionButton = new Button(getContext());
            rightActionButton.setId(View.generateViewId());
            rightActionButton.setText(text);
            rightActionButton.setTextColor(colors[2]);
            rightActionButton.setBackgroundColor(Color.TRANSPARENT);
            rightActionButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            rightActionButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            host.setPositiveButton(rightActionButton);
            if (!TextUtils.isEmpty(endButtonConfig.description)) {
                rightActionButton.setContentDescription(endButtonConfig.description);
            }
            LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            actionParams.addRule(RelativeLayout.BELOW, messageContainer.getId());
            addView(rightActionButton, actionParams);
            actionButtons.endButton = rightActionButton;
        }
        CustomAlert.ButtonConfig startButtonConfig = alert.getSecondaryConfig();
        if (startButtonConfig.type == CustomAlert.ButtonConfig.TextKind.TEXT) {
            CharSequence text = layoutHelper.resolveText(startButtonConfig.text, startButtonConfig.textRes);
            Button leftActionButton = new Button(getContext());
            leftActionButton.setId(View.generateViewId());
            leftActionButton.setText(text);
            leftActionButton.setTextColor(colors[2]);
            leftActionButton.setBackgroundColor(Color.TRANSPARENT);
            leftActionButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            leftActionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            host.setNegativeButton(leftActionButton);
            if (!TextUtils.isEmpty(startButtonConfig.description)) {
                leftActionButton.setContentDescription(startButtonConfig.description);
            }
            LayoutParams actionParams = (LayoutParams) generateDefaultLayoutParams();
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            actionParams.addRule(RelativeLayout.BELOW, messageContainer.getId());
            addView(leftActionButton, actionParams);
            actionButtons.startButton = leftActionButton;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A first measure is needed so the text view has laid out its lines and getLineCount is
        // current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int lineCount = mTextView.getLineCount();
        if (lineCount != lastLineCount) {
            int heightDim = mTextView.getLineCount() > 1 ? R.dimen.alertview_snackbar_minheight_multiline : R.dimen.alertview_snackbar_minheight_singleline;
            // More than one line switches to the taller multiline minimum height, and the view is
            // measured again so that height takes effect.
            setMinimumHeight(getResources().getDimensionPixelSize(heightDim));
            //Re-do measurements
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            lastLineCount = lineCount;
        }
        //Check with buttons if they fit.
        if (actionButtons != null && actionButtons.endButton != null && actionButtons.startButton != null) {
            int endButtonSize = actionButtons.endButton.getMeasuredWidth();
            int startButtonSize = actionButtons.startButton.getMeasuredWidth();
            boolean endButtonIsSingleWord = LayoutHelper.isSingleWord(actionButtons.endButton.getText());
            boolean startButtonIsSingleWord = LayoutHelper.isSingleWord(actionButtons.startButton.getText());

            if (getMeasuredWidth() > 0) {

                if ((endButtonSize + startButtonSize) > getMeasuredWidth()) {
                    float endWeight = (float) endButtonSize / (float) getMeasuredWidth();
                    float startWeight = (float) startButtonSize / (float) getMeasuredWidth();
                    //The space occupied by any button is above 50 % of the total space available
                    final float maxAllowedFraction = 0.5f;
                    final float minAllowedFraction = 0.2f;
                    final float absoluteMaxFraction = 0.8f;
                    // If each button alone wants more than half the width, the width is split
                    // evenly; e.g., 700 and 600 px in a 1000 px view both exceed 0.5, giving 500
                    // px each.
                    if (endWeight > maxAllowedFraction && startWeight > maxAllowedFraction) {
                        endWeight = maxAllowedFraction;
                        startWeight = 1f - maxAllowedFraction;
                    } else {
                        //Distribute them in proportion to their widths
                        endWeight = (float) endButtonSize / (float) (endButtonSize + startButtonSize);
                        startWeight = 1f - endWeight;
                        //Account for the case where buttons are really disparate. We want no button to be smaller than allowed space
                        if (endWeight < minAllowedFraction) {
                            endWeight = minAllowedFraction;
                            startWeight = 1f - minAllowedFraction;
                            //Also account for the other case
                        } else if (endWeight > absoluteMaxFraction) {
                            endWeight = absoluteMaxFraction;
                            startWeight = 1f - absoluteMaxFraction;
                        }
                    }
                    // When exactly one label is a single word, the weights are discarded: that
                    // button keeps its measured width and the other gets whatever width remains.
                    if (endButtonIsSingleWord ^ startButtonIsSingleWord) {
                        //Xor says that one is single word and the other is two or more words
                        //Fit such that the single word button takes the minimum required space
                        //and the other button takes the rest of the space.
                        if (endButtonIsSingleWord) {
                            //Width to be assigned to end button
                            resizeButtons(endButtonSize, actionButtons.endButton, actionButtons.startButton);
                        } else {
                            //Width to be assigned to start button
                            resizeButtons(startButtonSize, actionButtons.startButton, actionButtons.endButton);
                        }
                    } else {
                        //Distribute width by weight
                        ViewGroup.LayoutParams endParams = actionButtons.endButton.getLayoutParams();
                        // setLayoutParams requests another layout, so the new widths are used on
                        // the next measure pass rather than this one.
                        endParams.width = (int) (endWeight * getMeasuredWidth());
                        actionButtons.endButton.setLayoutParams(endParams);

                        ViewGroup.LayoutParams startParams = actionButtons.startButton.getLayoutParams();
                        startParams.width = ((int) (startWeight * getMeasuredWidth()));
                        actionButtons.startButton.setLayoutParams(startParams);
                    }
                }
            }
        }
    }

    /**
     * Gives button the given width and next the rest of this view's measured width; e.g., 300 px
     * for button in a 1000 px view leaves 700 px for next.
     */
    private void resizeButtons(int buttonWidth, Button button, Button next) {
        ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
        buttonParams.width = buttonWidth;
        button.setLayoutParams(buttonParams);
        int surroundingSpace = buttonParams.width;
        ViewGroup.LayoutParams nextParams = next.getLayoutParams();
        nextParams.width = getMeasuredWidth() - surroundingSpace;
        next.setLayoutParams(nextParams);
    }

    private void readStyleColors(int[] alertStyles, int[] colors){
        //Retrieve the styling parameters
        //1- Background color
        int backgroundStyleId = alertStyles[AlertColor.SNACKBAR.ordinal()];
        // The style's font colors attribute is itself a style reference, which is resolved in a
        // second lookup below.
        TypedArray backgroundStyle = getContext().getTheme().obtainStyledAttributes(backgroundStyleId, R.styleable.AlertAppearance);
        if(debuggable) {
            if (backgroundStyle.getIndexCount() == 0) {
                throw new IllegalArgumentException("Assigned style " + backgroundStyleId + " cannot be loaded");
            } else if (!backgroundStyle.hasValue(R.styleable.AlertAppearance_backgroundColor)) {
                throw new IllegalArgumentException("Assigned style " + backgroundStyleId + " does not have a background color. Please make sure the style matches R.styleable.AlertAppearance");
            } else if (!backgroundStyle.hasValue(R.styleable.AlertAppearance_fontColors)) {
                throw new IllegalArgumentException("Assigned style " + backgroundStyleId + " does not have a style for the font colors. Please make sure the style matches R.styleable.AlertAppearance");
            }
        }
        // The background falls back to white when the attribute is absent, which only passes
        // silently in non-debuggable builds.
        colors[0] = backgroundStyle.getColor(R.styleable.AlertAppearance_backgroundColor, Color.WHITE);
        int fontColorStyleId = backgroundStyle.getResourceId(R.styleable.AlertAppearance_fontColors, -1);
        // Each TypedArray is recycled as soon as its values have been copied out.
        backgroundStyle.recycle();
        //Now retrieve font colors
        final TypedArray fontStyle = getContext().getTheme().obtainStyledAttributes(fontColorStyleId, R.styleable.FontColors);
        if(debuggable) {
            if (!fontStyle.hasValue(R.styleable.FontColors_primaryFontColor)) {
                throw new IllegalArgumentException("Cannot find the primary font color in style " + fontColorStyleId);
            }
            if (!fontStyle.hasValue(R.styleable.FontColors_secondaryFontColor)) {
                throw new IllegalArgumentException("Cannot find the secondary font color in style " + fontColorStyleId);
            }
        }
        // Message text uses the primary font color and the buttons use the themed font color, each
        // defaulting to white.
        colors[1] = fontStyle.getColor(R.styleable.FontColors_primaryFontColor, Color.WHITE);
        colors[2] = fontStyle.getColor(R.styleable.FontColors_themedFontColor, Color.WHITE);
        fontStyle.recycle();
    }

    @Override
    public void onProgress(AnimationProgress progress) {
        // The first phase scales the background alpha, so 0.5 gives (int) 127.5, which is 127; the
        // second phase sets every child's alpha directly.
        backgroundColor = Color.argb(((int)(255.0f * progress.getFirstPhase())), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        setBackgroundColor(backgroundColor);
        for(int i = 0; i < getChildCount() ; i++){
            getChildAt(i).setAlpha(progress.getSecondPhase());
        }

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Accessibility services read the view as the system's alert title, while the message
        // itself goes into populated events below.
        info.setText(getContext().getString(android.R.string.dialog_alert_title));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {

        super.onPopulateAccessibilityEvent(event);
        final CharSequence text = mTextView.getText();
        // The message is added only when it is non-empty.
        if (!TextUtils.isEmpty(text)) {
            event.getText().add(text);
        }

    }

    private void announceToAccessibility(){
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent when the accessibility service is missing or turned off.
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return;
        }
        final AccessibilityEvent alertAnnouncementEvent =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // The spoken text is the alert title followed directly by the message.
        alertAnnouncementEvent.getText().add(getContext().getString(android.R.string.dialog_alert_title) + mTextView.getText());
        alertAnnouncementEvent.setSource(this);
        alertAnnouncementEvent.setClassName(getClass().getName());
        alertAnnouncementEvent.setPackageName(getContext().getPackageName());
        accessibilityManager.sendAccessibilityEvent(alertAnnouncementEvent);
    }

    private void scheduleAutoDismiss(){
        // Only positive durations post a dismiss; the runnable asks the host to dismiss rather
        // than removing this view itself.
        if(durationMillis > 0) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.dismiss();
                }
            };
            getHandler().postDelayed(dismissRunnable, durationMillis);
        }
    }

    private void cancelAutoDismiss(){
        if(dismissRunnable != null){
            // Removing the pending runnable on detach prevents a dismiss call after the view has
            // left the window.
            getHandler().removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Announce the alert message to the user.
        announceToAccessibility();
        // Announcement and auto-dismiss run on each attach, and the dismiss timer counts from
        // attachment rather than from construction.
        scheduleAutoDismiss();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        cancelAutoDismiss();
    }

    /**
     * Holds the two buttons of the two-button layout; either slot stays null when its config is
     * not of the TEXT kind.
     */
    private static class ButtonHolder {
        Button endButton;
        Button startButton;
    }
}
