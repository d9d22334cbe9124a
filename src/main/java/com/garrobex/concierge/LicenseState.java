/*
 * Lists the license states, each carrying an int code from 0 to 3.
 */
package com.garrobex.concierge;

public enum LicenseState {

    INIT(0),

    TRIAL(1),

    PAID(2),

    NOT_PAID(3);

    private int mResult;

    LicenseState(int result) {
        mResult = result;
    }
}
