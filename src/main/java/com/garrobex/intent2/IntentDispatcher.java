package com.garrobex.intent2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.common.util.JobServiceRegistry;
import com.garrobex.common.util.ServiceNotifications;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.google.common.base.Preconditions;

/**
 * <p>
 * General purpose utility class to reduce the number of places where services need to be explicitly started on the platform.
 * <p>
 * It may be used as a convenience for launching services in other profiles. It also enlists the help
 * of com.garrobex.infrastructure to start registered services.
 */
public final class IntentDispatcher {
    /**
     * <p>
     * Handles dispatch of intent based on state of com.garrobex.infrastructure.
     * <p>
     * If the targeted service belongs to com.garrobex.infrastructure and has been registered,
     * then this method will send an intent to com.garrobex.infrastructure to launch the service.
     * <p>
     * For any other case, this will attempt to launch the service directly.
     *
     * @param context The context.
     * @param profile The profile to launch in, or null.
     * @param intent  The intent.
     */
    public static void dispatchIntent(@NonNull final Context context, @Nullable ProfileValue profile, @NonNull final Intent intent) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);
        final ComponentName component = intent.getComponent();

        // Check if we should dispatch through com.garrobex.infrastructure
        if (component != null && "com.garrobex.infrastructure".equals(component.getPackageName())
                && JobServiceRegistry.isRegistered(component)) {
            // The caller's intent is not started here. It travels inside a broadcast for
            // StartServiceReceiver.
            final Intent intentToSend = wrapInStartServiceIntent(intent);
            if (profile != null) {
                // Send profile-specific broadcast
                ProfileManager.sendPermissionBroadcastToProfile(context, profile, intentToSend, "com.garrobex.pim.permission.INTERNAL");
            } else {
                // Only receivers holding the internal permission get the broadcast
                context.sendBroadcast(intentToSend, "com.garrobex.pim.permission.INTERNAL");
            }
        } else {
            // Direct path: with a profile, the service is started as a foreground service in that
            // profile. Without one, startServiceCompat is used.
            if (profile != null) {
                ProfileManager.startForegroundServiceForProfile(context, profile, intent);
            } else {
                ServiceNotifications.startServiceCompat(context, intent);
            }
        }
    }

    /**
     * Prevent instantiation
     */
    private IntentDispatcher() {
    }

    /**
     * Builds an explicit intent to StartServiceReceiver, carrying the caller's intent unchanged
     * under Intent.EXTRA_INTENT.
     */
    private static Intent wrapInStartServiceIntent(final Intent intent) {
        final Intent result = new Intent();
        result.setComponent(new ComponentName("com.garrobex.infrastructure",
                "com.garrobex.infrastructure.receiver.StartServiceReceiver"));
        result.putExtra(Intent.EXTRA_INTENT, intent);
        return result;
    }
}
