/*
 * Listens for the hybrid agent's cross-profile state broadcast, clears ProfileManager's cached
 * state and immediately queries it again so the new value is loaded.
 */
package com.garrobex.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.util.Logger;

/**
 * Resets the cached cross-profile state when the hybrid agent reports a cross-profile state change, then queries it again.
 */
public class ProfileStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ProfilePolicy";
    private static final String ACTION_STATE_CHANGED
            = "com.garrobex.hybridagent.CROSS_PROFILE_STATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and because equals is called on the constant, a null action
        // never matches.
        if (ACTION_STATE_CHANGED.equals(intent.getAction())) {
            Logger.info(TAG, "ProfileUnifiedChangeReceiver, cross-profile state changed");
            try {
                ProfileManager.resetCrossProfileState();
                // Result unused; the call serves to reload the state after the reset.
                ProfileManager.isCrossProfileEnabled(context);
            } catch (Exception e) {
                Logger.error(TAG, e, "onReceive: can't communicate with profile manager, signature mismatch?");
            }
        }
    }
}
