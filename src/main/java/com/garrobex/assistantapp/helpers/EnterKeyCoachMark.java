package com.garrobex.assistantapp.helpers;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.garrobex.assistantapp.R;
import com.garrobex.common.util.Logger;
import com.garrobex.widget.alertview.AlertColor;
import com.garrobex.widget.alertview.PredefinedAlert;

/**
 * Provides facilities for features to increase a counter when they are used, and when the counter reaches a given
 * threshold, shows a coach mark about the enter key.
 * Once the coach mark has been shown, the user can disable future coach marks by hitting the defined neutral button
 * on the coach mark.
 */
public class EnterKeyCoachMark extends CoachMark {

    private static final String TAG = EnterKeyCoachMark.class.getSimpleName();
    public static final String PREF_KEY_ALLOWED = "EnterKeyCoachMarkAllowed";
    private static final int COACH_MARK_THRESHOLD = 3;
    private static final int COACH_MARK_TIMEOUT_MS = 10000;

    private int count = 0;
    private boolean allowed = true;


    // Use getInstance to access the coach mark.
    protected EnterKeyCoachMark() {
    }

    /**
     * Returns the singleton instance of coach mark
     *
     * @return the singleton instance of EnterKeyCoachMark
     */
    public static EnterKeyCoachMark getInstance() {
        return EnterKeyHolder.INSTANCE;
    }

    @Override
    public void setContainer(ViewGroup container) {
        super.setContainer(container);
        if (container != null) {
            setAllowed(PreferenceManager.getDefaultSharedPreferences(container.getContext())
                    .getBoolean(PREF_KEY_ALLOWED, true));
        }
    }

    /**
     * Shows the coach mark if the threshold has been passed
     */
    public void maybeShowCoachMark() {
        if (allowed && !visible && count >= COACH_MARK_THRESHOLD) {
            count--;
            showCoachMark(new PredefinedAlert.AlertBuilder().dismissAfterOnClick(COACH_MARK_TIMEOUT_MS)
                    .cancelableMessageResource(R.string.coachmark_enter_key).style(EnterKeyHolder.INSTANCE)
                    .color(AlertColor.COACH_MARK).build());
        }
    }

    /**
     * Increment the internal counter if coach mark is allowed to show
     */
    public void incrementCount() {
        if (allowed && !visible && count < COACH_MARK_THRESHOLD) {
            count++;
            Logger.debug(TAG, "increaseCount: " + count);
        }
    }

    /**
     * Sets whether the coach mark is allowed to show ever.
     *
     * @param isAllowed whether the coach mark may be shown
     */
    public void setAllowed(boolean isAllowed) {
        Logger.debug(TAG, "setIsAllowed: " + isAllowed);
        if (allowed != isAllowed) {
            allowed = isAllowed;
            if (!allowed) {
                clearCoachMark();
            }
            if (container != null) {
                PreferenceManager.getDefaultSharedPreferences(container.getContext()).edit()
                        .putBoolean(PREF_KEY_ALLOWED, allowed).apply();
            }
        }
    }

    @Override
    public void onDismissedByUser() {
        super.onDismissedByUser();
        setAllowed(false);
    }

    /**
     * This class is used as singleton holder for the EnterKeyCoachMark instance.
     */
    private static class EnterKeyHolder {
        public static final EnterKeyCoachMark INSTANCE = new EnterKeyCoachMark();
    }

}
