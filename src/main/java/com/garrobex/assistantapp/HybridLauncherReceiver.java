package com.garrobex.assistantapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.util.Logger;

/**
 * Receives "com.garrobex.assistantapp.launchAsOtherUser" from this app's instance in another
 * profile (SearchResultLauncher.launchIntentAsOtherUser) and starts the wrapped
 * {@link Intent#EXTRA_INTENT} in this profile.
 */
public class HybridLauncherReceiver extends BroadcastReceiver {
    private static final String TAG = HybridLauncherReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (launch == null) {
            Logger.warn(TAG, "No intent to launch");
            return;
        }
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed start is logged and dropped, so no exception leaves onReceive.
        try {
            context.startActivity(launch);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to launch " + launch, e);
        }
    }
}
