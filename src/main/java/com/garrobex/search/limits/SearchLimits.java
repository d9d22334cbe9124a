/*
 * Defines period codes and result-count choices for searches, along with defaults. getPeriodDays
 * turns a period code into a number of days, and getMaxResults turns a count setting into a result
 * limit.
 */
package com.garrobex.search.limits;

public class SearchLimits {
    public static final int NO_VALUE = -1;

    public static final int PERIOD_NONE = 0;
    public static final int PERIOD_1_DAY = 1;
    public static final int PERIOD_3_DAYS = 2;
    public static final int PERIOD_7_DAYS = 3;
    public static final int PERIOD_14_DAYS = 4;
    public static final int PERIOD_30_DAYS = 5;
    public static final int PERIOD_90_DAYS = 6;
    public static final int PERIOD_180_DAYS = 7;
    public static final int PERIOD_10_YEARS = 8;

    public static final int COUNT_10 = 10;
    public static final int COUNT_20 = 20;
    public static final int COUNT_50 = 50;
    public static final int COUNT_100 = 100;

    public static final int DEFAULT_PERIOD = PERIOD_30_DAYS;
    public static final int DEFAULT_PERIOD_FALLBACK = PERIOD_30_DAYS;
    public static final int DEFAULT_PERIOD_LARGE = PERIOD_90_DAYS;
    public static final int DEFAULT_COUNT = COUNT_20;

    /**
     * Codes without a case, PERIOD_14_DAYS among them, fall to the default of 14 days. For
     * example, PERIOD_180_DAYS (code 7) returns 180, and PERIOD_10_YEARS returns 3650.
     */
    public static int getPeriodDays(int period) {
        switch (period) {
            case PERIOD_1_DAY:
                return 1;
            case PERIOD_3_DAYS:
                return 3;
            case PERIOD_7_DAYS:
                return 7;
            case PERIOD_30_DAYS:
                return 30;
            case PERIOD_90_DAYS:
                return 90;
            case PERIOD_180_DAYS:
                return 180;
            case PERIOD_10_YEARS:
                return 3650;
            default:
                return 14;
        }
    }

    /**
     * Returns 100, 50 or 10 for those exact values, and 20 for any input that matches no case,
     * such as NO_VALUE or 30.
     */
    public static int getMaxResults(int max) {
        switch (max) {
            case COUNT_100:
                return COUNT_100;
            case COUNT_50:
                return COUNT_50;
            case COUNT_10:
                return COUNT_10;
            case PERIOD_10_YEARS:
                return 10000;
            default:
                return COUNT_20;
        }
    }
}
