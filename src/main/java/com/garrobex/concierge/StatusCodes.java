/*
 * Declares thirteen int status code constants valued 1 through 13, each value matching the number
 * in its own name; the class holds no other state and is package-private.
 */
package com.garrobex.concierge;

/** Status codes used by Concierge. */
class StatusCodes {
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    public static final int STATUS_CODE_3 = 3;
    public static final int STATUS_CODE_4 = 4;
    public static final int STATUS_CODE_5 = 5;
    public static final int STATUS_CODE_6 = 6;
    public static final int STATUS_CODE_7 = 7;
    public static final int STATUS_CODE_8 = 8;
    public static final int STATUS_CODE_9 = 9;
    public static final int STATUS_CODE_10 = 10;
    public static final int STATUS_CODE_11 = 11;
    public static final int STATUS_CODE_12 = 12;
    public static final int STATUS_CODE_13 = 13;
}
