/*
 * Two fixed alert display lengths, stored in milliseconds: LONG 3500, SHORT 2000.
 */
package com.garrobex.widget.alertview;

/**
 * AlertLifecycle display durations
 */
public enum Duration {
    LONG(3500),
    SHORT(2000);

    private final long durationMillis;

    Duration(long duration) {
        this.durationMillis = duration;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
