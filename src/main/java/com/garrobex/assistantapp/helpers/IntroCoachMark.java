package com.garrobex.assistantapp.helpers;

import com.garrobex.assistantapp.R;
import com.garrobex.widget.alertview.AlertColor;
import com.garrobex.widget.alertview.PredefinedAlert;

/**
 * Class which displays the introductory coach mark of the app.
 */
public class IntroCoachMark extends CoachMark {

    private static final int INTRO_TIMEOUT_MS = 10000;

    protected IntroCoachMark() {
    }

    /**
     * Returns the singleton instance of coach mark
     *
     * @return the singleton instance of IntroCoachMark
     */
    public static IntroCoachMark getInstance() {
        return IntroHolder.INSTANCE;
    }

    /**
     * Shows the intro coach mark.
     */
    public void showIntroCoachMark() {
        showCoachMark(new PredefinedAlert.AlertBuilder().dismissAfterOnClick(INTRO_TIMEOUT_MS)
                .cancelableMessageResource(R.string.intro_text_alert).style(IntroHolder.INSTANCE)
                .color(AlertColor.COACH_MARK).build());
    }

    /**
     * This class is used as singleton holder for the IntroCoachMark instance.
     */
    private static class IntroHolder {
        public static final IntroCoachMark INSTANCE = new IntroCoachMark();
    }

}
