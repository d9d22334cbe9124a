package com.garrobex.widget.alertview;

/**
 * Event callback for AlertLifecycle events.
 */
public interface AlertOptions {
    /**
     * Why an alert left the screen; passed to onAlertClosed.
     */
    public enum CloseReason {
        // Alert was replaced by a different one
        REPLACED,

        // Alert was dismissed
        DISMISSED,
    }

    /**
     * Which part of the alert was clicked; passed to onAlertClicked.
     */
    enum ClickSource {
        // Icon was clicked
        ICON,

        // Neutral button was clicked
        BUTTON_NEUTRAL,

        // Positive button was clicked
        BUTTON_POSITIVE,

        // Negative button was clicked
        BUTTON_NEGATIVE,

        // The whole AlertView was tapped
        TAP,

        BUTTON_TIMEOUT
    }

    void onAlertShown(AlertLifecycle alert);

    /**
     * reason tells whether the alert was replaced or dismissed.
     */
    void onAlertClosed(AlertLifecycle alert, CloseReason reason);

    void onAlertClicked(AlertLifecycle alert, ClickSource source);
}
