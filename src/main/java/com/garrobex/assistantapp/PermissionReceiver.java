package com.garrobex.assistantapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.util.Logger;
import com.garrobex.concierge.ConciergePermissionRequests;

/**
 * Registered by the activity while the Concierge permissions are granted, for
 * "com.garrobex.infrastructure.INSUFFICIENT_PERMISSIONS". When the infrastructure reports that
 * permissions were lost, the BBCI service check runs again; if it does not pass, its request
 * activity takes over (and relaunches this activity afterwards), so this one finishes.
 */
public class PermissionReceiver extends BroadcastReceiver {
    private static final String TAG = PermissionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onReceive: " + intent.getAction());
        // Only an activity context can be finished; with any other context the receiver only logs.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A false result means the check did not pass; finishing leaves the request activity
            // in front.
            if (!ConciergePermissionRequests.requireBbciService(activity)) {
                activity.finish();
            }
        }
    }
}
