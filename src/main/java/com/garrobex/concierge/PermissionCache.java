/*
 * Tracks, under one lock, whether permission is granted and ties a granted result to a remote
 * binder's lifetime. setGranted links a death listener to the binder, and when that binder dies
 * the listener clears the flag, so isGranted turns false with no further call.
 */
package com.garrobex.concierge;

import android.os.IBinder;

class PermissionCache {

    private static final String TAG = "PermissionCache";
    private static final boolean DEBUG = false;

    boolean granted;

    final Object mLock = new Object();

    private IBinder deathBinder;

    private BinderDeathListener deathRecipient = new BinderDeathListener();

    void markPending(boolean pending) {
        synchronized(mLock) {
            //if anything marks this as pending, assume it has permissions
            granted = true;
        }
    }

    /**
     * A true result stands only if the binder is non-null and linking succeeds, else false is
     * stored; a new binder replaces the old link, ignoring unlink failures, while the same binder
     * again keeps its link.
     */
    void setGranted(boolean permissionResult, IBinder binder) {
        synchronized(mLock){
            //if the result is granted, but the binder is null or linking to its death fails,
            //pretend it didn't have permissions after all
            if(permissionResult){
                if(binder != null) {
                    try {
                        if(deathBinder != binder) {

                            if(deathBinder != null){
                                try {
                                    deathBinder.unlinkToDeath(deathRecipient, 0);
                                }catch(Exception e){}
                            }
                            binder.linkToDeath(deathRecipient, 0);
                            deathBinder = binder;
                        }
                    } catch (Exception e) {
                        permissionResult = false;
                    }
                }else{
                    permissionResult = false;
                }
            }
            granted = permissionResult;
        }
    }

    boolean isGranted() {
        synchronized(mLock) {
            return granted;
        }
    }

    private void unlinkBinder(IBinder binder){
        if(binder != null) {
            try {
                binder.unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {}
        }
    }

    private class BinderDeathListener implements IBinder.DeathRecipient{

        @Override
        public void binderDied() {
            // Taking mLock orders this death notice with setGranted and isGranted.
            synchronized(mLock) {
                granted = false;
            }
        }
    }
}
