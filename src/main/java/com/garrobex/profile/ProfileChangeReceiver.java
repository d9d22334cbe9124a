/*
 * Receives the managed-profile added and removed broadcasts that ProfileManager registers for, and
 * clears its cached profile list.
 */
package com.garrobex.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * @hide
 *
 * Listens for profile add/remove and clears the cache.
 *
 */
final class ProfileChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("ProfileManager", "onReceive: profiles changed; " + intent);
        // Setting null makes the next getProfiles call query the system again.
        ProfileManager.cachedProfiles = null;
    }

}
