package com.garrobex.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.garrobex.common.R;

import java.util.HashSet;

/**
 * Helper methods to display notifications when starting a foreground Service.
 */
public final class ServiceNotifications {
    private static final String HIDEABLE_KEY = "com.garrobex.hideable";
    /**
     * Packages whose channel has been created in this process, so creation happens once per
     * package. Not synchronized.
     */
    private static HashSet<String> channelCreatedPackages = new HashSet<>();

    private ServiceNotifications() {
        // Empty constructor to prevent instances of this class
    }

    /**
     * Common tag to indicate logs that come from this class.
     */
    public static final String TAG = "ServAndNot";

    /**
     * Create a notification to display when turning the service into a foreground service.
     *
     * @param context A context to read resources
     * @return A Notification instance to pass to Service.startForeground to put the service in the
     *         foreground.
     */
    @RequiresApi(api= Build.VERSION_CODES.O)
    public static Notification createPersistentNotification(final Context context) {
        // Only the infrastructure package may use the persistent notification; any other caller
        // gets IllegalStateException.
        if (!"com.garrobex.infrastructure".equals(context.getPackageName())) {
            throw new IllegalStateException("getNotification called from a non BBCI context");
        }

        // The channel is created with low importance.
        return buildNotification(context,
                R.string.common_persistent_channel_id,
                R.string.common_persistent_channel_name,
                R.string.common_persistent_notification_title,
                R.string.common_persistent_notification_text,
                R.drawable.libcommon_bbci,
                false);
    }

    /**
     * Create a notification to display when turning the service into a foreground service.
     *
     * @param context A context to read resources
     * @param channelIdRes A resource id for the channel unique identifier
     * @param channelNameRes A resource id for printable name for the channel when in notification settings
     * @param titleRes A resource id to set the notification's content title
     * @param textRes A resource id to set the notification's content text
     * @param iconRes A resource id to set the notification's icon
     * @return A Notification instance to pass to Service.startForeground to put the service in the
     *         foreground.
     */
    @RequiresApi(api= Build.VERSION_CODES.O)
    public static Notification createNotification(final Context context,
                                                  final int channelIdRes,
                                                  final int channelNameRes,
                                                  final int titleRes,
                                                  final int textRes,
                                                  final int iconRes) {
        return buildNotification(context, channelIdRes, channelNameRes, titleRes, textRes, iconRes, true);
    }

    private static Notification buildNotification(final Context context,
                                                  final int channelIdRes,
                                                  final int channelNameRes,
                                                  final int titleRes,
                                                  final int textRes,
                                                  final int iconRes,
                                                  final boolean autoCancel) {
        // When the NotificationManager is missing, the package is not marked, so creation is tried
        // again next time.
        if (!channelCreatedPackages.contains(context.getPackageName())) {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                final NotificationChannel channel = new NotificationChannel(context.getString(channelIdRes),
                        context.getString(channelNameRes),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
                channelCreatedPackages.add(context.getPackageName());
            }
        }

        final Bundle extras = new Bundle(1);
        // Marks the notification as hideable through a custom extra.
        extras.putBoolean(HIDEABLE_KEY, true);

        Notification.Builder builder = new Notification.Builder(context, context.getString(channelIdRes))
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setSmallIcon(iconRes)
                .addExtras(extras);

        // The flag only decides whether a content intent to the app's launch activity is attached;
        // setAutoCancel is always false here.
        if (autoCancel){
            // set the content intent to the app's launch intent
            final Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            builder.setAutoCancel(false)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
        }
        return builder.build();
    }

    /**
     * Starts an application service.
     *
     * The method starts the service as a foreground service using startForegroundService on Oreo and up.
     *
     * @param context The context to perform the operation.
     * @param serviceIntent Intent used to start the service.
     * @return the Component name of the new service or null if it could not be started.
     */
    public static ComponentName startServiceCompat(final Context context, final Intent serviceIntent) {
        // From Oreo the service is started as a foreground service and must then call
        // startForeground in time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.i(TAG, "Start foreground service %s", serviceIntent);
            return context.startForegroundService(serviceIntent);
        } else {
            Logger.d(TAG, "Start service %s", serviceIntent);
            return context.startService(serviceIntent);
        }
    }

    /**
     * Builds and sets a persistent foreground notification.
     *
     * Does nothing below Oreo.
     * @param service Calling service
     */
    public static void startPersistentForeground(Service service) {
        // Same package check as createPersistentNotification, applied on every API level.
        if (!"com.garrobex.infrastructure".equals(service.getPackageName())) {
            throw new IllegalStateException("getNotification called from a non BBCI context");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.i(TAG, "Start foreground: %s", service);
            Notification permanentNotification =
                    ServiceNotifications.createPersistentNotification(service);
            ServiceNotifications.startForeground(service, permanentNotification);
        }
    }

    /**
     * Update the service's notification and set it as foreground.
     *
     * @param service A service instance which needs to be appear in the foreground
     * @param notification A notification to display
     */
    public static void startForeground(final Service service, final Notification notification) {
        // The notification id is derived from the package name.
        int notificationId = service.getPackageName().hashCode();

        // One id per package means a later call replaces the notification already shown by that
        // package.
        service.startForeground(notificationId, notification);
    }
}
