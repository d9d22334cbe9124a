/*
 * Holds two binders that travel together: a remote one and a local one. Both are set in the
 * constructor and no method changes them afterwards.
 */
package com.garrobex.hybridagentclient;

import android.os.IBinder;

public class BinderPair {
    private IBinder remoteBinder;
    private IBinder localBinder;

    public BinderPair(IBinder remoteBinder, IBinder localBinder){
        this.remoteBinder = remoteBinder;
        this.localBinder = localBinder;
    }

    public IBinder getLocalBinder(){
        return this.localBinder;
    }

    public IBinder getRemoteBinder(){
        return this.remoteBinder;
    }
}
