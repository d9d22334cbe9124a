package com.garrobex.widget.alertview;

import android.view.View;

import com.garrobex.widget.alertview.AlertOptions.ClickSource;
import com.garrobex.widget.alertview.AlertOptions.CloseReason;

import java.util.List;

/**
 * Foundational class for routing UI events represented within an alert
 * to callback functions in the alert creator.
 */
final class AlertHost implements View.OnClickListener {
    /**
     * Cached once. Its order matches buttonViews, which is indexed by ButtonType ordinal.
     */
    private static final ButtonType[] BUTTONS = ButtonType.values();

    private final View[] buttonViews;

    private final AlertLifecycle alert;
    private final AlertDismissListener container;

    private AlertOptions globalListener;

    private enum ButtonType {
        ICON(ClickSource.ICON, false),
        BUTTON_POSITIVE(ClickSource.BUTTON_POSITIVE, false),
        BUTTON_NEGATIVE(ClickSource.BUTTON_NEGATIVE, false),
        BUTTON_NEUTRAL(ClickSource.BUTTON_NEUTRAL, false),
        /**
         * Reports BUTTON_NEUTRAL to listeners but also dismisses the alert after they are
         * notified.
         */
        BUTTON_DISMISS(ClickSource.BUTTON_NEUTRAL, true),
        CONTAINER(ClickSource.TAP, false);

        private final AlertOptions.ClickSource event;
        private final boolean dismissesAlert;

        /**
         * Creates a new {@link ButtonType}.
         *
         * @param event  The {@link AlertOptions.ClickSource}
         */
        ButtonType(final ClickSource event, final boolean dismisses) {
            this.event = event;
            dismissesAlert = dismisses;
        }

        /**
         * Gets the {@link AlertOptions.ClickSource}.
         *
         * @return The {@link AlertOptions.ClickSource} reported for this slot
         */
        ClickSource getEvent() {
            return event;
        }

        boolean isDismissing() {
            return dismissesAlert;
        }
    }

    /**
     * {@link AlertHost} provides access to the UI controls within the
     * visual portion of an alert. This should be used by alert creation
     * functions to properly assign event listeners to controls and
     * their containing views.
     *
     * @param alert   The {@link AlertLifecycle}
     * @param container  The {@link AlertDismissListener}
     */
    AlertHost(final AlertLifecycle alert, final AlertDismissListener container) {
        this.alert = alert;
        this.container = container;
        // One slot per ButtonType, each empty until a set method fills it.
        buttonViews = new View[BUTTONS.length];
    }

    /**
     * Sets the icon element for the view. Icon elements will trigger an
     * {@link AlertOptions.ClickSource#ICON} click action when clicked. If the icon view
     * is not set, no such click action is available from the UI.
     *
     * @param view The view to assign to the icon
     */
    void setIconView(final View view) {
        setSlotView(ButtonType.ICON, view);
    }

    /**
     * Sets the positive click listener for the alert.
     *
     * @param view The view assigned to the positive button
     */
    void setPositiveButton(final View view) {
        setSlotView(ButtonType.BUTTON_POSITIVE, view);
    }

    /**
     * Sets the negative click listener for the alert.
     *
     * @param view The view assigned to the negative button
     */
    void setNegativeButton(final View view) {
        setSlotView(ButtonType.BUTTON_NEGATIVE, view);
    }

    /**
     * Sets the neutral click listener for the alert.
     *
     * @param view The view assigned to the neutral button
     * @param dismiss true if the 'neutral' button should be used to close the alert,
     *                false if it should be used as a 'neutral' button.
     */
    void setNeutralButton(final View view, final boolean dismiss) {
        setSlotView(dismiss ? ButtonType.BUTTON_DISMISS : ButtonType.BUTTON_NEUTRAL, view);
    }

    /**
     * Sets the view used as the primary container for the alert.
     * Views assigned to this slot will trigger a
     * {@link AlertOptions.ClickSource#TAP} event when clicked.
     *
     * @param view The view to assign to the container
     */
    void setContainer(final View view) {
        setSlotView(ButtonType.CONTAINER, view);
    }

    /**
     * Sets the global listener, an {@link AlertOptions}, which will be notified
     * if any of the controls within the alert are clicked.
     *
     * @param listener The listener callback to call if the controls/view are clicked
     */
    void setGlobalListener(final AlertOptions listener) {
        globalListener = listener;
    }

    /**
     * Sets the view and behavior for a specific 'slot' in the alert model.
     *
     * @param slot The slot to fill
     * @param view The view to assign
     */
    private void setSlotView(final ButtonType slot, final View view) {
        final View oldView = buttonViews[slot.ordinal()];
        // The previous view of the slot is detached so it no longer routes clicks here.
        if (oldView != null) {
            oldView.setOnClickListener(null);
        }

        buttonViews[slot.ordinal()] = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Embedded {@link android.view.View.OnClickListener} that will propagate a click to the relevant
     * listeners once a {@link View} is clicked.
     *
     * @param view The resource that the user has clicked
     */
    @Override
    public void onClick(final View view) {
        // There is no break, so a view placed in several slots is dispatched once per slot.
        for (int i = 0; i < buttonViews.length; ++i) {
            if ((buttonViews[i] != null) && buttonViews[i].equals(view)) {
                final ClickSource source = BUTTONS[i].getEvent();

                //Verification if the neutral button just dismissed the alert
                if ((source == ClickSource.BUTTON_NEUTRAL) && (view instanceof CountdownButton)) {
                    // A finished countdown sends BUTTON_TIMEOUT before the regular BUTTON_NEUTRAL,
                    // so listeners see both events.
                    if (((CountdownButton)view).isFinished()) {
                        dispatchEvent(ClickSource.BUTTON_TIMEOUT);
                    }
                }

                // Check if container is clicked on
                if ((source == ClickSource.TAP) && (view instanceof PredefinedAlertView)) {
                    ((PredefinedAlertView)view).stopDismissTimer();
                }

                // Notify regardless of dismiss status
                dispatchEvent(source);

                // Perform the dismiss if set
                if (BUTTONS[i].isDismissing()) {
                    // Dismiss follows the listener calls, so listeners run while the alert is
                    // still current.
                    dismiss();
                }
            }
        }
    }

    /**
     * Handler for all special click events i.e. {@link ClickSource#BUTTON_TIMEOUT}
     * and {@link ClickSource#TAP}
     *
     * @param view The resource that the user has clicked
     * @param source The source that should be notify by the triggered event
     */
    private void handleSpecialClick(final View view, final ClickSource source) {
        //Verification if the neutral button just dismissed the alert
        if ((source == ClickSource.BUTTON_NEUTRAL) && (view instanceof CountdownButton)) {
            if (((CountdownButton)view).isFinished()) {
                dispatchEvent(ClickSource.BUTTON_TIMEOUT);
            }
        }

        // Check if container is clicked on
        if ((source == ClickSource.TAP) && (view instanceof PredefinedAlertView)) {
            ((PredefinedAlertView)view).stopDismissTimer();
        }
    }

    void dismiss() {
        // The container ignores a dismiss for an alert it no longer shows.
        if (container != null) {
            container.onAlertDismissed(alert);
        }
    }

    /**
     * Gets all listeners assigned to an alert.
     *
     * @return An {@code AlertOptions[]} containing all available {@link AlertOptions} listeners
     */
    private AlertOptions[] collectListeners() {
        // Listeners are copied into an array, so adding or removing listeners inside a callback
        // does not disturb the loop in progress.
        final List<AlertOptions> listeners = alert.listeners;
        int specialCount = listeners.size();

        if (globalListener != null) {
            ++specialCount;
        }

        // Example: two alert listeners plus a global one give an array of 3. toArray fills indices
        // 0 and 1 and nulls index 2, which the global listener then takes, so it is always called
        // last.
        final AlertOptions[] targetListeners = new AlertOptions[specialCount];
        listeners.toArray(targetListeners);

        if (globalListener != null) {
            targetListeners[--specialCount] = globalListener;
        }

        return targetListeners;
    }

    /**
     * Triggering the event from the {@code ClickSource source} to each {@link AlertOptions}
     * listener that is assigned to the Alert
     *
     * @param source The trigger for the event listeners of the subclasses {@link AlertHost}
     */
    private void dispatchEvent(final ClickSource source) {
        final AlertOptions[] targetListeners = collectListeners();
        for (final AlertOptions listener : targetListeners) {
            listener.onAlertClicked(alert, source);
        }
    }

    /**
     * Send the notification that the alert is displayed.
     */
    void notifyAlertShown() {
        final AlertOptions[] targetListeners = collectListeners();
        for (final AlertOptions listener : targetListeners) {
            listener.onAlertShown(alert);
        }
    }

    /**
     * Send the notification that the alert is closed.
     *
     * @param reason An {@link AlertOptions.CloseReason} object with the reason of why the
     *                state has been changed
     */
    void notifyState(final CloseReason reason) {
        // Closed events reach the same listeners as clicks, with the global listener last.
        final AlertOptions[] targetListeners = collectListeners();
        for (final AlertOptions listener : targetListeners) {
            listener.onAlertClosed(alert, reason);
        }
    }

    /**
     * Primary callback interface for the host to report dismiss events
     * to the parent container.
     *
     * @see AlertHost#AlertHost(AlertLifecycle, AlertDismissListener)
     */
    interface AlertDismissListener {
        void onAlertDismissed(AlertLifecycle alert);
    }
}
