package com.garrobex.assistantapp.helpers;

import android.view.ViewGroup;

import com.garrobex.common.util.Logger;
import com.garrobex.widget.alertview.AlertLifecycle;
import com.garrobex.widget.alertview.AlertOptions;
import com.garrobex.widget.alertview.AlertView;
import com.garrobex.widget.alertview.PredefinedAlert;

/**
 * Class which shows a transient coach mark popover, and implements any required interactions between the coach mark
 * system and the user.
 */
public class CoachMark implements AlertOptions {
    private static final String TAG = CoachMark.class.getSimpleName();

    protected ViewGroup container;
    protected AlertView coachMarkView;

    protected boolean visible = false;
    protected boolean dismissedByTimeout = false;


    protected CoachMark() {
    }

    /**
     * Sets the container the coach mark should be shown within.
     *
     * @param container the view group the coach mark is added to
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onAlertShown(AlertLifecycle alert) {
        Logger.debug(TAG, "onAlertShown");
        visible = true;
        dismissedByTimeout = false;
    }

    @Override
    public void onAlertClosed(AlertLifecycle alert, CloseReason reason) {
        Logger.debug(TAG, "onAlertClosed: " + reason);
        visible = false;
        if (container != null) {
            container.removeView(coachMarkView);
        }
        coachMarkView = null;
    }

    @Override
    public void onAlertClicked(AlertLifecycle alert, ClickSource interaction) {
        Logger.debug(TAG, "onAlertClicked: " + interaction);
        if (interaction.equals(ClickSource.BUTTON_TIMEOUT)) {
            dismissedByTimeout = true;
        } else if (interaction.equals(ClickSource.BUTTON_NEUTRAL)) {
            // Only treat it as a user dismissal if it did not already time out
            if (!dismissedByTimeout) {
                onDismissedByUser();
            }
        }
    }

    /**
     * Manually clears the coach mark if it is currently shown.
     */
    public void clearCoachMark() {
        Logger.debug(TAG, "clearCoachMark");
        if (visible && coachMarkView != null) {
            coachMarkView.clearCurrentAlert();
        }
    }

    /**
     * Shows the supplied alert as a coach mark within the container.
     *
     * @param alert the alert to show.
     */
    public void showCoachMark(PredefinedAlert alert) {
        Logger.debug(TAG, "showCoachMark");
        if (container != null && alert != null) {
            coachMarkView = new AlertView(container.getContext());
            coachMarkView.setCurrentAlert(alert);
            container.addView(coachMarkView);
        }
    }

    /**
     * Called when the user dismisses the coach mark; subclasses may override to react.
     */
    public void onDismissedByUser() {
        Logger.debug(TAG, "onDismissedByUser");
    }
}
