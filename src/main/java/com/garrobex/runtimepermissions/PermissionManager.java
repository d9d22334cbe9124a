package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import com.garrobex.common.R;
import com.garrobex.common.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that is used to request permission grants and
 * retrieve the pending request from the activity performing the request
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public static final String sharedPreferencesName = "com.garrobex.runtimepermissions.shared_preferences";

    // this is used to store a boolean indicating this utility has been run for the first time, if
    // it has not, no pending request notifications are shown
    public static final String hasBeenRunKey = sharedPreferencesName + ".has_been_run";

    // used to store the PermissionRequest in an intent
    static final String permissionRequestKey = "permissionRequest";

    // used to store the id of the PermissionRequest in an intent
    static final String permissionRequestIdKey = "permissionRequestId";

    // id used for notification
    static final int NOTIFICATION_ID = 919191;

    // notification intent request code
    static final int REQUEST_CODE = NOTIFICATION_ID;

    // broadcast sent to the app's receivers once all permissions are granted
    private static final String RUNTIME_PERMISSIONS_GRANTED_ACTION =
            "com.garrobex.runtimepermissions.RUNTIME_PERMISSIONS_GRANTED";

    /**
     * Maps request ids handed out by storeRequest to their pending requests; removeRequest takes
     * an entry out and delivers its result.
     */
    private static final SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();

    // Dynamic counter, to ensure that there is no returns clash
    private static int requestIdCounter = 0;

    // String is Permission name, Boolean is whether or note permission is granted
    private static HashMap<String, Boolean> permissionGrantCache = new HashMap<>();

    /**
     * Used to store the settings of the grants for the programmatic permissions
     *
     * @param context  context used to retrieve shared preferences
     * @param name     name of the RuntimePermission as String
     * @param granted  true if granted false if denied
     * @param reverify if true will allow checking through the permission API else will decide based on shared preferences
     */
    public static void storeGrantResult(Context context, String name, boolean granted,
                                        boolean reverify) {
        // Keys are the permission name plus ".granted" and ".verify.again";
        // isRuntimePermissionGranted reads the same two keys.
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit()
                .putBoolean(name + ".granted", granted)
                .putBoolean(name + ".verify.again", reverify)
                .apply();
        // The in-memory entry is written even though apply() persists asynchronously, so later
        // checks in this process see the new value at once.
        permissionGrantCache.put(name, granted);
    }

    /**
     * Launch Skull & Crossbones screen.
     *
     * @param context context used to start the activity
     */
    public static void launchSkullAndCrossbonesActivity(Context context) {
        Intent intent = new Intent(context, BbciSkullAndCrossbonesActivity.class);

        // The context may be an Activity or it may an appcontext
        // if it is an activitycontext then we want to launch the activity based
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK or the
            // platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Request permissions. Will display requests if needed.
     * <p>
     * An important note: The PermissionRequest will become invalid after this call. To perform
     * a second PermissionRequest after the first one has completed, you must rebuild the
     * PermisionRequest.
     *
     * @param request request to execute.
     */
    public static void request(PermissionRequest request) {
        // If we already have a PermissionResult, then we don't allow the request to continue work.
        if (hasResolvedPermission(request)) {
            // A request counts as used once any permission has left the Unknown state, which
            // checkAllGranted does for granted ones.
            throw new IllegalArgumentException("RuntimePermission instances should not be reused.");
        }

        // Order matters: an all-granted request finishes at once; otherwise a request with a
        // PendingIntent goes through a notification, and only one with a listener and no
        // PendingIntent starts the request activity. With neither, nothing happens.
        if (checkAllGranted(request)) {
            finishRequest(request);
        } else if (request.getPendingIntent() != null) {
            showPermissionNotification(request);
        } else if (request.getListener() != null) {
            // Marks the first run, so later PendingIntent requests may show notifications.
            storeFirstRun(request);

            final int requestId = storeRequest(request);
            startRequestActivity(requestId);
        }
    }

    /**
     * True if any permission already has a state other than Unknown; an empty list gives false.
     */
    static boolean hasResolvedPermission(PermissionRequest permissionRequest) {
        List<RuntimePermission> runtimePermissions = permissionRequest.getRuntimePermissions();
        for (RuntimePermission permission : runtimePermissions) {
            if (permission.getState() != RuntimePermission.PermissionState.Unknown) {
                return true;
            }
        }
        return false;
    }

    private static void storeFirstRun(PermissionRequest request) {
        // Persistent requests never set the has-been-run flag.
        if (!request.isPersistent()) {
            final SharedPreferences prefs = request.getContext().getSharedPreferences(
                    sharedPreferencesName, Context.MODE_PRIVATE);
            final boolean hasBeenRun = prefs.getBoolean(hasBeenRunKey, false);
            if (!hasBeenRun) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasBeenRunKey, true);
                editor.apply();
            }
        }
    }

    /**
     * When the request carries an Intent holding a stored request, that stored request is
     * delivered to the current listener and no new notification is posted.
     */
    private static void showPermissionNotification(PermissionRequest request) {
        final Context context = request.getContext();
        final Intent intent = request.getIntent();
        final PermissionListener listener = request.getListener();
        PermissionRequest oldRequest = null;

        // If we are resuming, get the PermissionRequest from the Intent
        if (intent != null) {
            // Only checked when an intent is present; a null intent needs no listener here.
            if (listener == null) {
                throw new IllegalArgumentException("Expect non-null listener");
            }

            if (intent.hasExtra(permissionRequestKey)) {
                final PermissionRequest retrievedRequestFromIntent =
                        intent.getParcelableExtra(permissionRequestKey);

                if (retrievedRequestFromIntent != null) {
                    oldRequest = retrievedRequestFromIntent;
                    final PermissionRequest readyPermissionRequest =
                            new PermissionRequest.Builder(retrievedRequestFromIntent)
                                                 .setListener(listener)
                                                 .setPendingIntent(null)
                                                 .build();

                    deliverResult(readyPermissionRequest);
                }
            }
        }

        // If the run bit has not been set, we do not show the notification.
        final SharedPreferences prefs = context.getSharedPreferences(
                sharedPreferencesName, Context.MODE_PRIVATE);
        final boolean hasBeenRun = prefs.getBoolean(hasBeenRunKey, false);
        // No notification before the first listener-driven request has run, and none when a
        // resumed request was just delivered.
        if (hasBeenRun && oldRequest == null) {
            final Intent resultIntent = new Intent(context, PermissionRequestActivity.class);
            resultIntent.putExtra(permissionRequestKey, request);

            final PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, REQUEST_CODE, resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // Gets an instance of the NotificationManager service
            final NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final String channelId = NotificationUtils.getGeneralChannelId(context);
            final String channelGroupId = NotificationUtils.getGeneralChannelId(context);
            // Channels exist only from API 26; the channel is created once and reused afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    manager.getNotificationChannel(channelId) == null) {
                final String channelName;
                final String channelDescription;

                if ("com.garrobex.contacts".equals(context.getPackageName()) ||
                    "com.garrobex.notes".equals(context.getPackageName())) {
                    final String appName = context.getApplicationInfo().name;
                    channelName = context.getString(R.string.common_general_channel_app_name_fmt,
                            appName);
                    channelDescription =
                            context.getString(R.string.common_general_channel_app_name_description_fmt,
                                    appName);
                } else {
                    channelName = context.getString(R.string.common_general_channel_name);
                    channelDescription = null;
                }

                final NotificationChannel channel =
                        new NotificationChannel(channelId, channelName,
                                NotificationManager.IMPORTANCE_DEFAULT);
                if (channelDescription != null) {
                    channel.setDescription(channelDescription);
                }

                manager.createNotificationChannel(channel);
            }

            // A resource id of 0 means none was set, so the default title is used; likewise for
            // the subtitle below.
            final int notificationTitle = (request.getTitleResId() == 0)
                    ? com.garrobex.concierge.R.string.apiconcierge_notification_default_title
                    : request.getTitleResId();

            final CharSequence text;
            if (request.getSubtitleResId() == 0) {
                final String appName = context.getString(context.getApplicationInfo().labelRes);
                text = context.getString(
                        com.garrobex.concierge.R.string.apiconcierge_notification_default_text, appName);
            } else {
                text = context.getString(request.getSubtitleResId());
            }

            // Same notification id every time, so one notification at most is shown and a newer
            // one replaces it.
            final Notification notification = new NotificationCompat.Builder(context, channelGroupId)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(request.getIconId())
                    .setContentTitle(context.getString(notificationTitle))
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(text))
                    .build();

            // Builds the notification and issues it.
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Builds and posts the same notification as showPermissionNotification, without the first-run
     * or resume checks.
     */
    private static void postNotification(Context context, PermissionRequest request) {
        final Intent resultIntent = new Intent(context, PermissionRequestActivity.class);
        resultIntent.putExtra(permissionRequestKey, request);

        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, REQUEST_CODE, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Gets an instance of the NotificationManager service
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String builderChannelId = NotificationUtils.getGeneralChannelId(context);
        final String channelId = NotificationUtils.getGeneralChannelId(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                manager.getNotificationChannel(channelId) == null) {
            final String channelName;
            String channelDescription = null;

            if ("com.garrobex.contacts".equals(context.getPackageName()) ||
                "com.garrobex.notes".equals(context.getPackageName())) {
                final String appName = context.getApplicationInfo().name;
                channelName = context.getString(R.string.common_general_channel_app_name_fmt,
                        appName);
                channelDescription =
                        context.getString(R.string.common_general_channel_app_name_description_fmt,
                                appName);
            } else {
                channelName = context.getString(R.string.common_general_channel_name);
            }

            final NotificationChannel channel =
                    new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
            if (channelDescription != null) {
                channel.setDescription(channelDescription);
            }

            manager.createNotificationChannel(channel);
        }

        final int notificationTitle = (request.getTitleResId() == 0)
                ? com.garrobex.concierge.R.string.apiconcierge_notification_default_title
                : request.getTitleResId();

        final CharSequence text;
        if (request.getSubtitleResId() == 0) {
            final String appName = context.getString(context.getApplicationInfo().labelRes);
            text = context.getString(
                    com.garrobex.concierge.R.string.apiconcierge_notification_default_text, appName);
        } else {
            text = context.getString(request.getSubtitleResId());
        }

        final Notification notification = new NotificationCompat.Builder(context, builderChannelId)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(request.getIconId())
                .setContentTitle(context.getString(notificationTitle))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .build();

        // Builds the notification and issues it.
        manager.notify(NOTIFICATION_ID, notification);
    }

    private static void finishRequest(PermissionRequest request) {
        cancelNotification(request);
        // Without a listener, the grant is delivered through the request's PendingIntent.
        if (request.getListener() != null) {
            request.getListener().onPermissionsGranted(request);
        } else {
            deliverResult(request);
        }
    }

    private static void cancelNotification(PermissionRequest request) {
        // Have to cancel any existing Notification
        final NotificationManager nMgr =
                (NotificationManager) request.getContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        nMgr.cancel(NOTIFICATION_ID);
    }

    private static boolean checkAllGranted(PermissionRequest request) {
        boolean allGranted = true;

        // Check for properly granted permissions.
        final List<RuntimePermission> permissions =
                new ArrayList<>(request.getRuntimePermissions());
        for (RuntimePermission permission : permissions) {
            final boolean isRuntimePermissionGranted =
                    isRuntimePermissionGranted(request.getContext(), permission);
            if (isRuntimePermissionGranted) {
                // Denied permissions keep their current state; only grants are recorded.
                permission.setState(RuntimePermission.PermissionState.Granted);
            } else {
                allGranted = false;
            }
        }

        return allGranted;
    }

    private static void startRequestActivity(int requestId) {
        final PermissionRequest readyPermissionRequest = pendingRequests.get(requestId);

        final Intent intent = new Intent(readyPermissionRequest.getContext(), PermissionRequestActivity.class);
        intent.putExtra(permissionRequestIdKey, requestId);

        // The context may be an activity or it may an application context
        // if it is an activity context then we want to launch the activity based
        if (!(readyPermissionRequest.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        readyPermissionRequest.getContext().startActivity(intent);
    }

    /**
     * Only the increment is synchronized; the put and the returned value read the shared counter
     * afterwards, outside the lock.
     */
    static int storeRequest(PermissionRequest request) {
        synchronized (PermissionManager.class) {
            requestIdCounter++;
        }

        pendingRequests.put(requestIdCounter, request);
        return requestIdCounter;
    }

    static PermissionRequest getRequest(int id) {
        return pendingRequests.get(id);
    }

    /**
     * Removing and delivering happen only for a known id; an unknown or already removed id does
     * nothing.
     */
    static void removeRequest(int id) {
        final PermissionRequest pendingRequest = getRequest(id);
        if (pendingRequest != null) {
            pendingRequests.remove(id);
            deliverResult(pendingRequest);
        }
    }

    public static boolean hasSystemPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isRuntimePermissionGranted(Context context,
                                                     RuntimePermission runtimePermission) {
        boolean isGranted = false;
        final String permission = runtimePermission.getName();
        final boolean systemGranted = hasSystemPermission(context, permission);

        // An overridable permission needs both the system grant and a stored grant. Without a
        // cached value it stays denied until a result was stored with reverify false;
        // "verify.again" defaults to true, so nothing stored means not granted.
        if (systemGranted && runtimePermission.isOverridable()) {
            // Overridable permissions count as granted only when a stored result says so
            final SharedPreferences preferences = context.getSharedPreferences(sharedPreferencesName,
                    Context.MODE_PRIVATE);
            if (permissionGrantCache.containsKey(permission)) {
                isGranted = permissionGrantCache.get(permission);
            } else if (!preferences.getBoolean(runtimePermission.getName() + ".verify.again", true)) {
                isGranted = preferences.getBoolean(runtimePermission.getName() + ".granted", false);
            }
        } else {
            isGranted = systemGranted;
        }

        return isGranted;
    }

    /**
     * Accepts a mix of plain permission names and RuntimePermission objects; an empty list gives
     * true, and any other element type throws.
     */
    public static boolean areAllGranted(Context context, List<?> permissions) {
        for (Object permission : permissions) {
            if (permission instanceof String) {
                if (!hasSystemPermission(context, (String) permission)) {
                    return false;
                }
            } else if (permission instanceof RuntimePermission) {
                if (!isRuntimePermissionGranted(context, (RuntimePermission) permission)) {
                    return false;
                }
            } else {
                throw new IllegalArgumentException("found object that was not instance of " +
                        "String or RuntimePermission");
            }
        }
        return true;
    }

    /**
     * Check to see if a permission was granted.
     *
     * @param context    context to use to check permission.
     * @param permission permission to check.
     * @return true if permission granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the returned request is null, the app should treat this as though permissions were denied,
     * and as the existing permission granting is done by user prompted actions, there isn't
     * anything to rerequest.
     *
     * @param intent   intent passed into the activity. The intent might be null, in which case
     *                 it should be treated like a denial, and the app should present a
     *                 degraded/error state to the user.
     * @param listener listener for updates on permissions grants.
     * @return request stored in the intent, may be null.
     */
    static PermissionRequest getRequestFromIntent(Intent intent, PermissionListener listener) {
        // A null intent returns null before the listener is checked.
        if (intent == null) {
            return null;
        }

        if (listener == null) {
            throw new IllegalArgumentException("Expect non-null listener");
        }

        if (intent.hasExtra(permissionRequestKey)) {
            final PermissionRequest retrievedRequestFromIntent =
                    intent.getParcelableExtra(permissionRequestKey);

            if (retrievedRequestFromIntent != null) {
                final PermissionRequest readyPermissionRequest =
                        new PermissionRequest.Builder(retrievedRequestFromIntent)
                                             .setListener(listener)
                                             .setPendingIntent(null)
                                             .build();

                deliverResult(readyPermissionRequest);
                // Returns the request as read from the intent, not the rebuilt copy with the
                // listener.
                return retrievedRequestFromIntent;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Essential denials take precedence over non-essential ones; the denied array holds both kinds
     * in list order.
     */
    private static void deliverResult(PermissionRequest request) {
        // Handle deliveries for different scenarios, and if we are able to return a result.
        boolean essentialDenied = false;
        boolean nonEssentialDenied = false;
        final List<RuntimePermission> deniedPermissions = new ArrayList<>();
        final Context context = request.getContext();

        final List<RuntimePermission> runtimePermissions = request.getRuntimePermissions();
        for (RuntimePermission permission : runtimePermissions) {
            if (!permission.isGranted()) {
                if (permission.isEssential()) {
                    // Mark essential denial.
                    essentialDenied = true;
                } else {
                    // Mark non-essential denial.
                    nonEssentialDenied = true;
                }

                deniedPermissions.add(permission);
            }
        }

        // If the request includes a PendingIntent, send the result and cancel the Notification.
        if (request.getPendingIntent() != null) {
            final Intent data = new Intent();
            data.putExtra(permissionRequestKey, request);

            // Send the result through the pending intent.
            try {
                // With a PendingIntent the listener is never called; the result goes out through
                // the PendingIntent, and a cancelled PendingIntent is only logged.
                request.getPendingIntent().send(context, REQUEST_CODE, data);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            // Only cancel the notification if all permissions are granted.
            if (!essentialDenied && !nonEssentialDenied) {
                cancelNotification(request);
            }
        } else {
            final int size = deniedPermissions.size();
            final RuntimePermission[] denied = new RuntimePermission[size];
            deniedPermissions.toArray(denied);

            // If any permissions are essentially denied, return an error.
            if (essentialDenied) {
                request.getListener().onPermissionsNeverAsk(request, denied);
            } else {
                // If any permissions are non-essentially denied, return the denials.
                if (nonEssentialDenied) {
                    request.getListener().onPermissionsDenied(request, denied);
                } else {
                    // If all permissions are granted, return and cancel the notification.
                    cancelNotification(request);
                    final Intent broadcastIntent = new Intent(RUNTIME_PERMISSIONS_GRANTED_ACTION);
                    broadcastIntent.setData(Uri.parse("package://" + context.getPackageName()));

                    //Send broadcast to all existing receivers.
                    final PackageManager pm = context.getPackageManager();
                    final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcastIntent, 0);
                    for (ResolveInfo receiver : receivers) {
                        // Each receiver found by the query is addressed explicitly by component,
                        // and the broadcast is sent once per receiver.
                        broadcastIntent.setComponent(new ComponentName(
                                receiver.activityInfo.packageName,
                                receiver.activityInfo.name));
                        context.sendBroadcast(broadcastIntent);
                    }
                    request.getListener().onPermissionsGranted(request);
                }
            }
        }
    }
}
