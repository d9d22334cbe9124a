package com.garrobex.universalsearch.task;

/**
 * Phone number text helpers for the instant actions.
 */
public class PhoneNumberHelper {

    /**
     * These are the only characters dropped; plus signs, letters and digits all pass through.
     */
    private static final String SEPARATORS = " -()./";

    /**
     * Drops the dialling separators (space, dash, brackets, dot, slash) and keeps every other
     * character, letters included, so "(555) 123-4567" gives "5551234567" and "call 555" gives
     * "call555", which is no phone number.
     */
    public static String normalizeNumber(String number) {
        // The capacity is the input length, since characters are only ever removed. A null number
        // throws here.
        StringBuilder normalized = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (SEPARATORS.indexOf(c) < 0) {
                normalized.append(c);
            }
        }
        return normalized.toString();
    }
}
