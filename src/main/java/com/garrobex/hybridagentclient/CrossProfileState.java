/*
 * Lists four cross-profile states, each with a fixed integer code from 0 to 3 that getValue
 * returns.
 */
package com.garrobex.hybridagentclient;

import android.support.annotation.Keep;

@Keep
public enum CrossProfileState {
    UNKNOWN(0),
    ENABLED(1),
    DISABLED(2),
    DISABLED_RECHECK(3);

    private final int mValue;

    CrossProfileState(int value){
        this.mValue = value;
    }

    public int getValue(){
        return this.mValue;
    }
}
