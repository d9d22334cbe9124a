package com.garrobex.common;

/**
 * Constants for the scheduled telemetry jobs.
 */
@SuppressWarnings("WeakerAccess")
public final class TelemetryConstants {
    // Not instantiable
    private TelemetryConstants() {}

    // Daily job identification
    public static final int DAILY_JOB_ID = 1000000;
    /**
     * The daily and weekly IDs and actions must stay distinct so that the two scheduled jobs are
     * told apart.
     */
    public static final String ACTION_RUN_DAILY = "com.garrobex.ddt.telemetry.RUN_DAILY";

    // Weekly job identification
    public static final int WEEKLY_JOB_ID = 2000000;
    public static final String ACTION_RUN_WEEKLY = "com.garrobex.ddt.telemetry.RUN_WEEKLY";
}
