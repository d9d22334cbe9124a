/*
 * Lists alert appearances, each pairing a styleable attribute index with a fallback style
 * resource; both are exposed only to the package through getAppearance and getStyle.
 */
package com.garrobex.widget.alertview;

/**
 * AlertView appearance, pairing a styleable attribute with a default style.
 */
public enum AlertColor {
    DEFAULT(R.styleable.AlertView_defaultAppearance, R.style.AlertView_AlertAppearance_Default),
    COACH_MARK(R.styleable.AlertView_coachmarkAppearance, R.style.AlertView_AlertAppearance_Coachmark),
    HIGH_PRIORITY(R.styleable.AlertView_highPrioAppearance, R.style.AlertView_AlertAppearance_HighPriority),
    CONFIRMATION(R.styleable.AlertView_confirmAppearance, R.style.AlertView_AlertAppearance_Confirmation),
    IFTTT(R.styleable.AlertView_iftttAppearance, R.style.AlertView_AlertAppearance_IFTTT),
    /**
     * SNACKBAR takes its attribute index from the SnackBarView styleable, unlike the others, which
     * use AlertView.
     */
    SNACKBAR(R.styleable.SnackBarView_snackBarAppearance, R.style.AlertView_AlertAppearance_SnackBar),
    ATTENTION(R.styleable.AlertView_attentionAppearance, R.style.AlertView_AlertAppearance_Attention),
    /**
     * CUSTOM stores -1 for both values, so it names no attribute or style.
     */
    CUSTOM(-1, -1);

    private final int appearanceRes;
    private final int styleRes;

    AlertColor(int appearanceRes, int styleRes) {
        this.appearanceRes = appearanceRes;
        this.styleRes = styleRes;
    }

    int getAppearance() {
        return appearanceRes;
    }

    int getStyle() {
        return styleRes;
    }
}
