package com.garrobex.profile;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.common.util.JobServiceRegistry;
import com.garrobex.common.util.Logger;
import com.garrobex.common.util.ServiceNotifications;
import com.garrobex.hybridagentclient.CrossProfileState;
import com.garrobex.hybridagentclient.HybridContentResolver;
import com.garrobex.hybridagentclient.ProfileUtils;
import com.google.common.base.Preconditions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @hide
 * @exclude
 *
 * API for performing operations on profiles.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ProfileManager {

    private static final String TAG = "ProfileManager";
    private static final boolean ENABLE_LOGGING = true;
    private static final String DATAGRAPH_ENTITY_URI_MARKER = "com.garrobex.datagraph.provider/entity_w_sep";

    public static final String CONTENT_CHANGED_URI = "content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED";

    public static final String PRIMARY_BOOTSTRAP_ACTION = "com.garrobex.infrastructure.bootstrap.primary";
    public static final String MANAGED_BOOTSTRAP_ACTION = "com.garrobex.infrastructure.bootstrap.managed";
    public static final String PROFILE_ID_EXTRA = "com.garrobex.extras.profile.id";

    private static final long CROSS_PROFILE_RECHECK_MS = 1000L;

    /**
     * Cache of all profiles on the device; lazily populated using profileLock.
     */
    static ProfileValue[] cachedProfiles;

    /**
     * Receiver that monitors for profile changes; lazily instantiated using profileLock.
     */
    private static BroadcastReceiver profileChangeReceiver;

    /**
     * Indicates whether managed profiles are enabled; lazily populated using profileLock.
     */
    private static byte managedProfileMode;

    /**
     * Map of registered observers for background communication setting state change.
     */
    private static Map<String, CommunicationRegistration> communicationObservers =
            new ConcurrentHashMap<String, CommunicationRegistration>();

    /**
     * Store the current working profile
     */
    private static ProfileValue currentProfile = null;

    /**
     * Indicator of the state of cross-profile access. Used internally to save IPC traffic for
     * on-device communications requests.
     */
    private static CrossProfileState crossProfileState = CrossProfileState.UNKNOWN;

    /**
     * Timestamp of the last check of crossProfileState value.
     */
    private static long crossProfileCheckTime = 0;

    /**
     * Get the current profile running in this process
     *
     * @param context The Context executing the profile query.
     */
    public synchronized static ProfileValue getCurrentProfile(final Context context) {
        // The serial number is read once per process and cached; a failed lookup leaves it null,
        // so the next call tries again.
        if (currentProfile == null) {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                final long userNum = userManager.getSerialNumberForUser(Process.myUserHandle());
                currentProfile = ProfileValue.fromSerialNumber(userNum);
            } else {
                Log.e(TAG, "Could not access user service");
            }
        }
        // The value may still be null or carry serial -1 here; it is logged but returned as is, so
        // callers must handle both.
        if (currentProfile == null || currentProfile.serialNumber == -1) {
            Log.e(TAG, "The current profile is not valid: " + currentProfile);
        }
        return currentProfile;
    }

    /**
     * Get whether profile running in this process is the specified {@link ProfileValue}
     *
     * @param context The Context executing the profile query.
     * @param profile The profile to test against.
     *
     * @return Whether the current profile matches the specified {@link ProfileValue}.
     */
    public static boolean isCurrentProfile(final Context context, final ProfileValue profile) {
        final ProfileValue currentProfile = getCurrentProfile(context);
        // Returns false when the current profile could not be resolved, even if the argument is
        // also null.
        return currentProfile != null && currentProfile.equals(profile);
    }

    /**
     * Get whether the specified {@link ProfileValue} is accessible from the current profile.
     *
     * @param context The Context executing the inquiry.
     * @param profile The profile to test against.
     *
     * @return True if the specified {@link ProfileValue} is accessible.
     */
    public static boolean isAccessibleProfile(final Context context, final ProfileValue profile) {
        // Any managed profile counts as reachable only while cross-profile access is enabled; the
        // current profile always counts.
        return isCurrentProfile(context, profile) ||
                (isManagedProfile(context, profile) && isCrossProfileEnabled(context));
    }

    /**
     * Gets the profile from the given {@link Bundle}.
     * <p>
     * If the bundle does not contain the profile, or if the bundle is null, the current profile
     * is returned instead.
     *
     * @param context The context.
     * @param bundle The bundle.
     *
     * @return The profile. Never returns null.
     */
    public static ProfileValue getProfileFromBundle(final Context context,
            final Bundle bundle) {
        Preconditions.checkNotNull(context);
        // A bundle without the key falls back to the current profile instead of reading the
        // default long of 0.
        if (bundle != null && bundle.containsKey(PROFILE_ID_EXTRA)) {
            return ProfileValue.fromSerialNumber(bundle.getLong(PROFILE_ID_EXTRA));
        } else {
            return getCurrentProfile(context);
        }
    }

    /**
     * Gets the profile from the given {@link Cursor}.
     * <p>
     * If the cursor does not respond to the profile query, the current profile is returned instead.
     *
     * @param context The context.
     * @param cursor The cursor.
     *
     * @return The profile. Never returns null.
     */
    public static ProfileValue getProfileFromCursor(final Context context, final Cursor cursor) {
        // The current profile is the fallback for a null, closed or non-answering cursor, and for
        // a stale one.
        ProfileValue profile = getCurrentProfile(context);
        if (cursor != null && !cursor.isClosed()) {
            final Bundle in = new Bundle();
            // The request value is a marker only; a cursor that supports the query replaces it
            // with its own serial number in the reply.
            in.putLong(PROFILE_ID_EXTRA, Long.MIN_VALUE);
            try {
                final Bundle out = cursor.respond(in);
                // If the cursor ignores the request it returns a bundle without the key, and the
                // fallback stands.
                if (out.containsKey(PROFILE_ID_EXTRA)) {
                    profile = ProfileValue.fromSerialNumber(out.getLong(PROFILE_ID_EXTRA));
                }
            } catch (StaleDataException e) {
                Log.w(TAG, "exception in Cursor.respond(): " + e);
            }
        }
        return profile;
    }

    /**
     * Get the profile from a specified {@link Intent}.
     *
     * @param context The context.
     * @param intent The Intent to retrieve the {@link ProfileValue} from.
     *
     * @return The profile. Never returns null.
     */
    public static ProfileValue getProfileFromIntent(final Context context, final Intent intent) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);
        Bundle extras = intent.getExtras();
        return getProfileFromBundle(context, extras);
    }

    /**
     * Get the array of available profiles on the device.
     *
     * @param context The Context executing the profile query.
     *
     * @return An array of available {@link ProfileValue} instances for the device.
     */
    public static ProfileValue[] getProfiles(final Context context) {
        // The cache and the receiver are both read and written under profileLock; the receiver
        // clears the cache without the lock, so the local copy below keeps a concurrent clear from
        // causing a null dereference.
        synchronized (profileLock) {
            // With a device or profile owner present the cache is skipped and every call queries
            // the user service again.
            if (hasManagedProfileMode(context)) {
                ProfileValue[] cached = cachedProfiles;
                if (cached == null) {
                    // The receiver is registered before the first query so a profile added or
                    // removed during the query still clears the cache.
                    registerProfileReceiver(context);
                    cached = cachedProfiles = queryProfiles(context);
                }

                if (cached == null) {
                    return null;
                }
                // Create a deep copy of cached serial numbers
                final ProfileValue[] copy = cached.clone();
                int arrayIndex = 0;
                for (ProfileValue profile : cached) {
                    copy[arrayIndex] = ProfileValue.fromSerialNumber(profile.serialNumber);
                    arrayIndex++;
                }
                return copy;
            }
        }
        // With a device or profile owner, each call builds a fresh list.
        return queryProfiles(context);
    }

    /**
     * Query for all available profiles.
     * <p>
     * WARNING: Do not call this method. Use {@link #getProfiles} instead.
     */
    private static ProfileValue[] queryProfiles(final Context context) {
        final List<ProfileValue> profilesOut = new ArrayList<>();
        final UserHandle myUserHandle = Process.myUserHandle();
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            final List<UserHandle> profilesList = userManager.getUserProfiles();
            // Only the current user and users with an id below 100 are kept; other users are
            // skipped.
            for (UserHandle userHandle : profilesList) {
                // Other users with a user id of 100 or above are left out
                final boolean userEnabled = !userHandle.equals(myUserHandle) && isWorkUser(userHandle);
                if (userEnabled) {
                    Logger.d(TAG, "User profile excluded from enumeration: %s", userHandle);
                    continue;
                }

                final long userNum = userManager.getSerialNumberForUser(userHandle);
                profilesOut.add(ProfileValue.fromSerialNumber(userNum));
            }
        }
        // Returns an empty array, not null, when the user service is unavailable.
        return profilesOut.toArray(new ProfileValue[profilesOut.size()]);
    }

    /**
     * Retrieves whether the device is configured for managed profiles.
     *
     * @param context The context.
     * @return True if managed profiles are configured for the device.
     */
    private static boolean hasManagedProfileMode(final Context context) {
        // Three states: 0 not yet checked, 1 no owner (cache allowed), -1 owner present. The
        // result is fixed for the life of the process.
        if (managedProfileMode == 0) {
            managedProfileMode = (byte) (hasDeviceOrProfileOwner(context) ? -1 : 1);
        }
        return managedProfileMode == 1;
    }

    private static final Object profileLock = new Object();

    /**
     * Register the profile receiver for monitoring changes.
     * <p>
     * This method is not thread-safe.
     *
     * @param context The context.
     */
    private static void registerProfileReceiver(final Context context) {
        // Registered once per process against the application context, so it outlives any activity
        // passed in and is never unregistered.
        if (profileChangeReceiver == null) {
            profileChangeReceiver = new ProfileChangeReceiver();
            final Context appContext = context.getApplicationContext();
            final IntentFilter ifilt = new IntentFilter();
            ifilt.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
            ifilt.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
            appContext.registerReceiver(profileChangeReceiver, ifilt);
        }
    }

    /**
     * Get the array of available profiles that are accessible from the current profile.
     *
     * @param context The Context executing the profile query.
     *
     * @return An array of available {@link ProfileValue} instances that are accessible
     * for the device.
     */
    public static ProfileValue[] getAccessibleProfiles(final Context context) {
        final ProfileValue[] accessibleProfiles;

        // First, check to see if cross-profile mode is disabled. If
        // so then return an array containing only the current profile data.
        if (!isCrossProfileEnabled(context)) {
            // With cross-profile access off, the result is exactly one element, which may be null
            // if the current profile is unknown.
            accessibleProfiles = new ProfileValue[]{ getCurrentProfile(context) };
        } else {
            final ProfileValue[] allProfiles = getProfiles(context);
            final List<ProfileValue> accessibleProfileList = new ArrayList<>();
            final ProfileValue currentProfile = getCurrentProfile(context);

            for (ProfileValue profile : allProfiles) {
                // Any profile judged managed is included alongside the current one.
                if (profile.equals(currentProfile) || isManagedProfile(context, profile)) {
                    accessibleProfileList.add(profile);
                }
            }
            accessibleProfiles = accessibleProfileList.toArray(new ProfileValue[accessibleProfileList.size()]);
        }
        return accessibleProfiles;
    }

    /**
     * Get the display label for a {@link ProfileValue}.
     *
     * @param context The Context executing the profile query.
     * @param profile The profile enquired about.
     *
     * @return A {@link String} label representing the given profile.
     */
    public static String getProfileLabel(final Context context, final ProfileValue profile) {
        final String label;
        if (isManagedProfile(context, profile)) {
            label = context.getString(R.string.profile_work_profile);
        } else {
            label = context.getString(R.string.profile_personal_profile);
        }
        return label;
    }

    /**
     * Determine if the specified user handle is associated with a work profile instead of a
     * personal or private profile.
     *
     * @param handle The User to test.
     *
     * @return Whether the given user ID is 100 or above.
     */
    private static boolean isWorkUser(final UserHandle handle) {
        // Uses the hash code of the handle as the user id, so this relies on UserHandle hashing to
        // its id; ids 0 to 99 are treated as non-work users.
        final int userId = handle.hashCode();
        return userId >= 100;
    }

    /**
     * Get whether the specified {@link ProfileValue} is managed by a work profile or not.
     *
     * @param context The Context executing the profile query.
     * @param enquiredProfile The profile enquired about.
     *
     * @return Whether the enquired profile is a managed profile.
     */
    public static boolean isManagedProfile(final Context context, final ProfileValue enquiredProfile) {
        final DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Managed if an active admin is the device owner, or the profile owner when the
        // enquired profile is the current one. Otherwise the profile with the largest serial
        // number in a list of several profiles is managed.
        boolean isCurrent = isCurrentProfile(context, enquiredProfile);
        // An active device owner makes every profile managed; a profile owner only makes the
        // current profile managed.
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName admin : activeAdmins) {
                String packageName = admin.getPackageName();
                if (devicePolicyManager.isDeviceOwnerApp(packageName) ||
                        (isCurrent && devicePolicyManager.isProfileOwnerApp(packageName))) {
                    return true;
                }
            }
        }

        // Fallback rule: with two or more profiles, the one with the largest serial number is
        // managed. Example: serials 0 and 10 make 10 managed and 0 not; a single profile is never
        // managed by this rule.
        final ProfileValue[] profiles = getProfiles(context);
        final boolean isManaged;
        if (Arrays.asList(profiles).contains(enquiredProfile)) {
            // Starting from the enquired serial means equality below holds exactly when no other
            // profile has a larger one.
            long maxSerial = enquiredProfile.serialNumber;
            for (ProfileValue profile : profiles) {
                maxSerial = Math.max(maxSerial, profile.serialNumber);
            }
            isManaged = profiles.length > 1 && enquiredProfile.serialNumber == maxSerial;
        } else {
            // A profile not in the list is reported unmanaged and logged.
            isManaged = false;
            Log.e(TAG, "Cannot determine managed state for profile: " + enquiredProfile);
        }
        return isManaged;
    }

    /**
     * Retrieves whether the device currently has a device or profile owner.
     *
     * @param context The context.
     * @return True if the device has a device or profile owner; false otherwise.
     */
    public static boolean hasDeviceOrProfileOwner(final Context context) {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without a policy service the device is treated as having no owner.
        if (devicePolicyManager == null) {
            return false;
        }

        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName admin : activeAdmins) {
                String packageName = admin.getPackageName();
                // Unlike isManagedProfile, a profile owner of any active admin counts here,
                // regardless of profile.
                if (devicePolicyManager.isDeviceOwnerApp(packageName) || devicePolicyManager.isProfileOwnerApp(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the primary profile on the device.
     *
     * @param context The Context executing the profile query.
     *
     * @return The primary profile ({@link ProfileValue}) on the device.
     */
    public static ProfileValue getPrimaryProfile(Context context) {
        final ProfileValue[] profiles = getProfiles(context);

        // This is inefficient, but the list of profiles isn't going to be long
        long minSerial = Long.MAX_VALUE;
        ProfileValue minProfile = null;
        for (ProfileValue profile : profiles) {
            // True only when the serial is strictly smaller, so on equal serials the earlier
            // profile is kept.
            if (Math.min(minSerial, profile.serialNumber) != minSerial) {
                minProfile = profile;
                minSerial = minProfile.serialNumber;
            }
        }

        return minProfile;
    }

    /**
     * Get whether the specified {@link ProfileValue} is managed by a profile or if there is
     * only one profile available on the device.
     *
     * @param context The Context executing the profile query.
     * @param enquiredProfile The profile enquired about.
     *
     * @return boolean Returns true if the given {@link ProfileValue} is in single managed
     * profile mode.
     */
    public static boolean isSingleManagedProfile(final Context context, final ProfileValue enquiredProfile) {
        // We know it's single managed if there's only a single profile available for enquiry.
        return ProfileManager.isManagedProfile(context, enquiredProfile) && getProfiles(context).length == 1;
    }

    /**
     * Adds the profile to the given {@link Intent}.
     *
     * @param intent The intent.
     * @param profile The profile.
     */
    public static void putProfileExtra(final Intent intent, final ProfileValue profile) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(profile);
        // The serial number is the only thing stored, under PROFILE_ID_EXTRA, and is what
        // getProfileFromBundle reads back.
        intent.putExtra(PROFILE_ID_EXTRA, profile.serialNumber);
    }

    /**
     * Query all profiles on the device, in parallel when there is more than one.
     */
    public static Cursor[] queryAllProfiles(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        final long startTime = SystemClock.uptimeMillis();

        // Queries every enumerated profile, not just the accessible ones; inaccessible ones end up
        // with no cursor and are dropped below.
        ProfileValue[] selectedProfiles = getProfiles(context);

        Cursor[] cursors;
        // One-element arrays let the tasks share and update the timing text and the count of
        // results.
        final String[] timings = { "" };
        cursors = new Cursor[selectedProfiles.length];
        final int[] cursorsCount = { 0 };

        if (selectedProfiles != null) {
            // If only a single profile is available, query it directly on the current thread
            // instead of spawning a new thread
            if (selectedProfiles.length == 1) {
                // selection, selectionArgs and sortOrder are passed on to every query.
                new ProfileQueryTask(selectedProfiles[0], context, uri, projection, selection, selectionArgs, sortOrder,
                        timings, cursors, cursorsCount).run();
            } else {
                // One count per profile; each task counts down in a finally block, so the wait
                // ends even if a query throws.
                final CountDownLatch countDownLatch = new CountDownLatch(selectedProfiles.length);
                for (int i = 0; i < selectedProfiles.length; i++) {
                    // Use execute instead of submit to remove the Future
                    // overhead
                    queryExecutor.execute(new ProfileQueryTask(selectedProfiles[i], countDownLatch, i, context, uri, projection, selection, selectionArgs, sortOrder, timings, cursors, cursorsCount));
                }
                try {
                    // On interruption the method goes on with whatever cursors are already filled
                    // in, without restoring the interrupt flag.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while waiting for cursor countdown latch", e);
                }
            }
            // Reduce down to the actual number of non-null cursors, preserving ordinal order
            if (cursorsCount[0] != cursors.length) {
                final Cursor[] reducedCursors = new Cursor[cursorsCount[0]];
                int reducedIndex = 0;
                for (Cursor cursor : cursors) {
                    if (cursor != null) {
                        reducedCursors[reducedIndex] = cursor;
                        reducedIndex++;
                    }
                }
                cursors = reducedCursors;
            }
        } else {
            cursors = new Cursor[0];
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            final long endTime = SystemClock.uptimeMillis();
            Log.d(TAG, "AGGREGATED_QUERY total " + (endTime - startTime) + " ms (" + timings[0]
                            + "); " + uri + ": " + null);
            if (uri.toString().contains(DATAGRAPH_ENTITY_URI_MARKER)) {
                Log.d(TAG, "Perf: Category: NonUI-Total Time: " + (endTime - startTime) + " Count: " + cursors.length + " Uri: " + uri);
            }
        }
        return cursors;
    }

    /**
     * Query accessible profiles.
     *
     * @param context The Context executing the profile query.
     * @param uri The {@link Uri} that defines the data set being queried.
     * @param projection A projection is a {@link List}
     * of columns from the {@link Uri} data set that will be present in the returned {@link Cursor}.
     * All columns are returned if {@code projection} is null.
     * @param selection A conditional statement of the form {@code "column = value"}.
     * The {@code selection} must include the {@code column} in the {@code projection}. For example,
     * if the returned {@link Cursor} includes the columns {@code "alpha"} and {@code "beta"},
     * an acceptable {@code filter} would be {@code "alpha = 5"}.
     * @param selectionArgs
     * @param sortOrder The sort order for the returned {@link Cursor}. A common sort order is
     * {@code "alpha"} for ascending, or {@code "alpha DESC"} for descending order.
     *
     * @return The profile cursor. Never returns null.
     */
    public static Cursor[] queryAccessibleProfiles(final Context context, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        final ProfileValue[] profiles = getAccessibleProfiles(context);
        final List<Cursor> cursorList = new ArrayList<Cursor>();
        if (profiles != null) {
            // Keep track of the number of exceptions that occurred and rethrow the first one
            // captured only if all queries resulted in exceptions
            RuntimeException firstException = null;
            int exceptions = 0;
            for (ProfileValue profile : profiles) {
                Cursor cursor = null;
                try {
                    cursor = queryProfile(context, profile, uri, projection, selection, selectionArgs, sortOrder);
                } catch (final RuntimeException e) {
                    Log.w(TAG, "Query failed on profile " + profile.toString(), e);
                    if (exceptions == 0) {
                        firstException = e;
                    }
                    exceptions++;
                }
                if (cursor != null) {
                    // Each cursor is wrapped so it can report its profile back through
                    // getProfileFromCursor.
                    cursor = new ProfileCursor(context, cursor, profile);
                    cursorList.add(cursor);
                }
            }
            // With an empty profile array, 0 >= 0 holds and firstException is null, so throw
            // raises a NullPointerException.
            if (exceptions >= profiles.length) {
                // Rethrow the first exception
                throw firstException;
            }
        }
        return cursorList.toArray(new Cursor[cursorList.size()]);
    }

    /**
     * Query the specified profile.
     */
    public static Cursor queryProfile(final Context context, final ProfileValue profile, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        final long startTime = SystemClock.uptimeMillis();

        Cursor cursor = null;
        // Another profile is reached only while cross-profile access is enabled; otherwise the
        // result is null.
        if (isCurrentProfile(context, profile)) {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } else if (isCrossProfileEnabled(context)) {
            try {
                cursor = HybridContentResolver.query3(uri, projection, selection,
                        selectionArgs, sortOrder,
                        context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // this is caught and handled when cursor is null
            }
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "(profile " + profile.serialNumber + ") QUERY " + uri);
        }

        // getCount may force the cursor to fill its window, so it runs only with debug logging on.
        if (cursor != null && Log.isLoggable(TAG, Log.DEBUG)) {
            final int cursorCount = cursor.getCount();
            final long finishTime = SystemClock.uptimeMillis();

            if (uri.toString().contains(DATAGRAPH_ENTITY_URI_MARKER)) {
                Log.d(TAG, "Perf: Category: NonUI-Single-" + profile.serialNumber + " Time: "
                    + (finishTime - startTime) + " Count: " + cursorCount + " Uri: " + uri);
            }
        }

        return cursor;
    }

    /**
     * Query the specified profile.
     *
     * @param context The Context executing the profile query.
     * @param serialNumber The value of the profile being queried.
     * @param uri The {@link Uri} that defines the data set being queried.
     * @param projection A projection is a {@link List} of columns from the {@link Uri} data
     * set that will be present in the returned {@link Cursor}. All columns are returned if
     * {@code projection} is null.
     * @param selection Not passed on to the query.
     * @param selectionArgs Not passed on to the query.
     * @param sortOrder The sort order for the returned {@link Cursor}. A common sort order is
     * {@code "alpha"} for ascending, or {@code "alpha DESC"} for descending order.
     *
     * @return A cursor to the profile data.
     */
    public static Cursor queryProfile(final Context context, final long serialNumber, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder) {
        // selection and selectionArgs are dropped, as the parameter notes say; only sortOrder is
        // passed on.
        return queryProfile(context, ProfileValue.fromSerialNumber(serialNumber), uri, projection, null, null, sortOrder);
    }

    /**
     * Insert values for the given profile.
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being inserted into.
     * @param uri The {@link Uri} that defines the data set being queried.
     * @param values The {@link ContentValues} to insert into the database.
     *
     * @return The URI of the inserted row, or null.
     */
    public static Uri insertForProfile(final Context context, final long profileNum, final Uri uri, final ContentValues values) {
        Uri resultUri = null;
        final long startTime = SystemClock.uptimeMillis();

        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        // Same routing as queries: local resolver for the current profile, the hybrid resolver for
        // another, nothing when cross-profile access is off.
        if (isCurrentProfile(context, profile)) {
            resultUri = context.getContentResolver().insert(uri, values);
        } else if (isCrossProfileEnabled(context)) {
            try {
                resultUri = HybridContentResolver.insert3(uri, values, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // the result stays null
            }
        }

        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profileNum + ") INSERT " + uri);
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            final long finishTime = SystemClock.uptimeMillis();
            Log.d(TAG, "(profile " + profileNum + ") INSERT " + uri + "; elapsed time: "
                            + (finishTime - startTime) + " ms");
        }

        return resultUri;
    }

    /**
     * Update values for the given profile.
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being updated.
     * @param uri The {@link Uri} that defines the data set being queried.
     * @param values The {@link ContentValues} to insert into the database.
     *
     * @return The number of rows updated.
     */
    public static int updateForProfile(final Context context, final long profileNum, final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        int numberAffected = 0;
        final long startTime = SystemClock.uptimeMillis();

        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        if (isCurrentProfile(context, profile)) {
            numberAffected = context.getContentResolver().update(uri, values, selection, selectionArgs);
        } else if (isCrossProfileEnabled(context)) {
            try {
                numberAffected = HybridContentResolver.update3(uri, values, selection, selectionArgs, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // the result stays 0
            }
        }

        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profileNum + ") UPDATE " + uri);
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            final long finishTime = SystemClock.uptimeMillis();
            Log.d(TAG, "(profile " + profileNum + ") UPDATE " + uri + "; elapsed time: "
                            + (finishTime - startTime) + " ms");
        }

        return numberAffected;
    }

    /**
     * Delete values for the given profile.
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being updated.
     * @param uri The {@link Uri} that defines the data set being modified.
     *
     * @return Number of records removed.
     */
    public static int deleteForProfile(final Context context, final long profileNum, final Uri uri, final String selection, final String[] selectionArgs) {
        int numberRemoved = 0;

        final long startTime = SystemClock.uptimeMillis();

        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        if (isCurrentProfile(context, profile)) {
            numberRemoved = context.getContentResolver().delete(uri, selection, selectionArgs);
        } else if (isCrossProfileEnabled(context)) {
            try {
                numberRemoved = HybridContentResolver.delete3(uri, selection, selectionArgs, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // the result stays 0
            }
        }

        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profileNum + ") DELETE " + uri);
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            final long finishTime = SystemClock.uptimeMillis();
            Log.d(TAG, "(profile " + profileNum + ") DELETE " + uri + "; elapsed time: "
                            + (finishTime - startTime) + " ms");
        }

        return numberRemoved;
    }

    /**
     * Open the specified asset file.
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being updated.
     * @param uri The {@link Uri} that defines the asset being retrieved.
     * @param mimeType The MIME type of the asset file.
     * @param bundle An optional bundle that is currently unused.
     *
     * @return The given asset file as a file descriptor.
     *
     * @throws FileNotFoundException If the file is not found for some reason.
     */
    public static AssetFileDescriptor openTypedAssetForProfile(final Context context, final long profileNum, final Uri uri, final String mimeType, final Bundle bundle) throws FileNotFoundException {
        AssetFileDescriptor afd = null;
        final long startTime = SystemClock.uptimeMillis();

        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        // Unlike the other operations, the other profile is reached without checking cross-profile
        // state, and the target is always the single other user id, not the given serial.
        if (isCurrentProfile(context, profile)) {
            // The bundle argument is not passed on; options are always null.
            afd = context.getContentResolver().openTypedAssetFileDescriptor(uri, mimeType, /* opts */ null);
        } else {
            afd = HybridContentResolver.openTypedAssetFileDescriptor2(context, uri, mimeType, /* opts */ null,
                    ProfileUtils.getOtherUserId(context), Binder.getCallingUid());
        }

        if (afd != null && Log.isLoggable(TAG, Log.DEBUG)) {
            final long finishTime = SystemClock.uptimeMillis();
            Log.d(TAG, "Elapsed time to get " + uri + " from profile " + profileNum + " in milliseconds " + (finishTime - startTime));
        }
        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profileNum + ") OPEN_TYPED_ASSET_FILE" + uri);
        }
        return afd;
    }

    /**
     * Invokes the specified method.
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being updated.
     * @param uri The {@link Uri} that defines the asset being retrieved.
     * @param method The method to invoke.
     * @param arg An argument to pass to the method.
     * @param extras An optional bundle to pass to the method.
     *
     * @return The return value from the method's invocation.
     *
     * @throws RemoteException If a failure occurs.
     */
    public static Bundle callForProfile(final Context context, final long profileNum, final Uri uri, final String method, final String arg, final Bundle extras) throws RemoteException {
        Bundle result = null;
        final long startTime = SystemClock.uptimeMillis();

        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        if (isCurrentProfile(context, profile)) {
            ContentProviderClient client = null;
            try {
                // An unstable client keeps a crash of the provider from killing this process; a
                // dead provider shows up as DeadObjectException.
                client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (client != null) {
                    result = client.call(method, arg, extras);
                }
            } catch (final DeadObjectException e) {
                Log.e(TAG, "exception in call() of " + method, e);
                // Rethrown after logging so callers see the provider died instead of a null
                // result.
                throw e;
            }
            finally {
                // The client must be released on every path, including the rethrow above.
                if (client != null) {
                    client.release();
                }
            }
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.callAgent(uri, method, arg, extras, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // this is caught and handled when result is null
            }
        }

        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profileNum + ") CALL " + uri + "; method " + method);
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            final long finishTime = SystemClock.uptimeMillis();
            Log.d(TAG, "(profile " + profileNum + ") CALL " + uri + "; method " + method + "; elapsed time: "
                            + (finishTime - startTime) + " ms");
        }

        return result;
    }

    /**
     * Register observer for profile
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile being observed.
     * @param uri The {@link Uri} that defines the data set to observe for changes.
     * @param notifyForDescendents If {@code false} only notify if {@code uri} matches exactly.
     * Otherwise, trigger notification for any derived {@link Uri} using {@code uri} as prefix.
     * @param observer The {@link ContentObserver} that is being registered to receive change
     * notifications.
     */
    public static void registerObserverForProfile(final Context context, final long profileNum, final Uri uri, final boolean notifyForDescendents, final ContentObserver observer) {
        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        if (isCurrentProfile(context, profile)) {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
        } else if (isCrossProfileEnabled(context)) {
            try {
                HybridContentResolver.registerRemoteContentObserver(observer, uri, notifyForDescendents, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // the observer is not registered
            }
        }
    }

    /**
     * Register observer for all profiles
     *
     * @param context The Context executing the profile query.
     * @param uri The {@link Uri} that defines the data set to observe for changes.
     * @param notifyForDescendents If {@code false} only notify if {@code uri} matches exactly.
     * Otherwise, trigger notification for any derived {@link Uri} using {@code uri} as prefix.
     * @param observer The {@link ContentObserver} that is being registered to receive change
     * notifications.
     */
    public static void registerObserverForAllProfiles(final Context context, final Uri uri, final boolean notifyForDescendents, final ContentObserver observer) {
        final ProfileValue[] profiles = getAccessibleProfiles(context);
        if (profiles != null) {
            for (ProfileValue profile : profiles) {
                // The current profile is skipped, so the caller registers the local observer
                // itself; only other accessible profiles are covered here.
                if (!ProfileManager.isCurrentProfile(context, profile)) {
                    ProfileManager.registerObserverForProfile(context, profile.serialNumber, uri, notifyForDescendents, observer);
                }
            }
        }
    }

    /**
     * Unregister observer for a given profile
     *
     * @param context The Context executing the profile query.
     * @param profileNum The value of the profile associated with {@code observer} to be removed.
     * @param observer The {@link ContentObserver} that is being unregistered to no longer receive
     * change notifications.
     */
    public static void unregisterObserverForProfile(final Context context, final long profileNum, final ContentObserver observer) {
        final ProfileValue profile = ProfileValue.fromSerialNumber(profileNum);

        if (isCurrentProfile(context, profile)) {
            // This removes the observer from every local URI it was registered for, not just one.
            context.getContentResolver().unregisterContentObserver(observer);
        } else if (isCrossProfileEnabled(context)) {
            try {
                HybridContentResolver.unregisterRemoteContentObserver(observer, context, Binder.getCallingUid());
            } catch (final SecurityException e) {
                // the observer is left as it is
            }
        }
    }

    /**
     * Unregister observer for all available profile
     *
     * @param context The Context executing the profile query.
     * @param observer The {@link ContentObserver} that is being unregistered to no longer receive
     * change notifications.
     */
    public static void unregisterObserverForAllProfiles(final Context context, final ContentObserver observer) {
        final ProfileValue[] profiles = getAccessibleProfiles(context);
        if (profiles != null) {
            for (ProfileValue profile : profiles) {
                // Mirrors registerObserverForAllProfiles: the current profile is skipped.
                if (!ProfileManager.isCurrentProfile(context, profile)) {
                    ProfileManager.unregisterObserverForProfile(context, profile.serialNumber, observer);
                }
            }
        }
    }

    /**
     * Redirects an application launch to the primary profile, specified in the given intent.
     *
     * @param context The context.
     * @param intent The intent to launch in the primary profile.
     *
     * @return True if the activity was redirected successfully; false otherwise.
     */
    public static boolean redirectAppLaunch(final Context context, final Intent intent) {
        // First check management state of device and whether cross-profile is enabled
        if (!hasDeviceOrProfileOwner(context) || !isCrossProfileEnabled(context)) {
            return false;
        }

        if (ENABLE_LOGGING) {
            Log.i(TAG, "REDIRECT_APP_LAUNCH");
        }
        try {
            // Redirect the launch to the primary profile
            final ProfileValue primaryProfile = getPrimaryProfile(context);
            // The package check needs a component name, so it runs only for activities; other
            // contexts redirect without it.
            if (context instanceof Activity) {
                // No redirection when the package is disabled in the other profile
                final ComponentName component = ((Activity) context).getComponentName();
                if (component != null &&
                        !HybridContentResolver.isCrossProfilePackageEnabled(context, component,
                                ProfileUtils.getOtherUserId(context), Binder.getCallingUid())) {
                    Log.w(TAG, "No redirection, package disabled in other profile");
                    return false;
                }
            }

            // Added to the caller's intent in place, so the caller sees the flag afterwards.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // If the primary profile is the current one, this is a plain local start.
            startActivityInProfile(context, primaryProfile, intent);
            return true;
        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "Error redirecting application launch", e);
        }
        return false;
    }

    /**
     * A wrapper for {@link Activity#startActivityForResult(Intent, int)} or
     * {@link Activity#startActivityForResult(Intent, int, Bundle)} which allows you to receive a
     * result from the launched activity.
     *
     * @param context The From Context executing the startActivityForResult query.
     * @param profile The profile the activity is started in.
     * @param intent The {@link Intent} describing the activity to be launched.
     * @param requestCode If >= 0, this code will be returned in {@code onActivityResult()} when the
     * activity exits.
     * @param options The {@link Bundle} with options for the Activity.
     */
    public static void startActivityForProfileResult(final Activity context, final ProfileValue profile, final Intent intent, final int requestCode, final Bundle options) {
        // The profile check uses the application context; the activity itself is needed to receive
        // the result.
        final Context appContext = context.getApplicationContext();
        if (isCurrentProfile(appContext, profile)) {
            context.startActivityForResult(intent, requestCode, options);
        } else {
            try {
                ProfileRouter.INSTANCE.startActivityForResult(context, profile, intent, requestCode, options);
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "(profile " + profile.serialNumber + ") START_ACTIVITY_FOR_RESULT error starting activity: " + e);
                // The error is shown to the user as a toast naming the target profile.
                Toast.makeText(appContext, String.format(appContext.getString(R.string.profile_error_starting_activity), getProfileLabel(appContext, profile)), Toast.LENGTH_SHORT).show();
            }
        }
        if (ProfileManager.ENABLE_LOGGING) {
            Log.i(TAG, "(profile " + profile.serialNumber + ") START_ACTIVITY_FOR_RESULT " + intent);
        }
    }

    /**
     * Start the activity indicated in the given intent, using the profile indicated in the given
     * cursor.
     *
     * @param context The From Context executing the startActivity query.
     * @param cursor The {@link Cursor} containing the activity data.
     * @param intent The {@link Intent} describing the activity to be launched.
     */
    public static void startActivityForCursor(final Context context, final Cursor cursor, final Intent intent) {
        startActivityForProfile(context, getProfileFromCursor(context, cursor), intent);
    }

    /**
     * Start the activity indicated in the given intent, using the indicated profile.
     *
     * @param context The From Context executing the startActivity query.
     * @param profile The {@link ProfileValue} of the profile being observed.
     * @param intent The {@link Intent} describing the activity to be launched.
     */
    public static void startActivityForProfile(final Context context, final ProfileValue profile, final Intent intent) {
        try {
            startActivityInProfile(context, profile, intent);
        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "(profile " + profile.serialNumber + ") START_ACTIVITY error starting activity: " + e);
            Toast.makeText(context, String.format(context.getString(R.string.profile_error_starting_activity), getProfileLabel(context, profile)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start the activity indicated in the given intent in the indicated profile.
     *
     * @param context The From Context executing the startActivity query.
     * @param profile The {@link ProfileValue} of the profile being observed.
     * @param intent The {@link Intent} describing the activity to be launched.
     */
    public static void startActivityInProfile(final Context context, final ProfileValue profile, final Intent intent) {
        Log.i(TAG, "(profile " + profile.serialNumber + ") START_ACTIVITY " + intent);
        if (isCurrentProfile(context, profile)) {
            context.startActivity(intent);
        } else {
            // The caller's intent is copied so the added flags do not leak back to it.
            Intent outgoingIntent = new Intent(intent);
            // A new task is needed because the activity starts for another user, outside the
            // caller's task.
            outgoingIntent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ProfileRouter.INSTANCE.startActivity(context, profile, outgoingIntent);
        }
    }

    /**
     * Send a broadcast intent to a profile
     *
     * @param context The From Context executing the startActivity query.
     * @param profile The {@link ProfileValue} where the broadcast is intended.
     * @param intent The {@link Intent} describing the activity to be launched.
     */
    public static void sendBroadcastToProfile(final Context context, final ProfileValue profile, final Intent intent) {
        final Intent outgoingIntent = new Intent(intent);
        if (isCurrentProfile(context, profile)) {
            context.sendBroadcast(outgoingIntent);
        } else {
            ProfileRouter.INSTANCE.sendBroadcast(context, profile, outgoingIntent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") SEND_BROADCAST " + intent);
    }

    /**
     * Send a permission broadcast intent to a profile
     *
     * @param context      The From Context executing the startActivity query.
     * @param profile      The {@link ProfileValue} where the broadcast is intended.
     * @param intent       The {@link Intent} describing the activity to be launched.
     * @param permissionId The permission ID that the {@link Intent} requires to be broadcast.
     */
    public static void sendPermissionBroadcastToProfile(final Context context, final ProfileValue profile, final Intent intent, final String permissionId) {
        final Intent outgoingIntent = new Intent(intent);
        if (isCurrentProfile(context, profile)) {
            context.sendBroadcast(outgoingIntent, permissionId);
        } else {
            ProfileRouter.INSTANCE.sendBroadcastWithPermission(context, profile, outgoingIntent, permissionId);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") SEND_BROADCAST " + intent + " permission:" + permissionId);
    }

    /**
     * Starts a service from the given {@link Cursor}.
     * <p>
     * If the cursor does not respond to the profile query, the current profile is
     * used instead.
     *
     * @param context The context.
     * @param cursor The cursor.
     * @param intent The intent to start.
     *
     * @return True if the service was started, false otherwise.
     */
    @Deprecated
    public static boolean startServiceFromCursor(final Context context, final Cursor cursor, final Intent intent) {
        return startServiceForProfile(context, getProfileFromCursor(context, cursor), intent);
    }

    /**
     * Enqueue work for a Job service from the given {@link Cursor}.
     * <p>
     * If the cursor does not respond to the profile query, the current profile is used instead.
     *
     * @param context The context.
     * @param cursor The cursor.
     * @param intent The intent to start.
     *
     * @return True if the work was successfully queued, false if there was an error.
     */
    public static boolean enqueueWorkFromCursor(final Context context, final Cursor cursor, final Intent intent) {
        final ProfileValue profile = ProfileManager.getProfileFromCursor(context, cursor);
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            // Enqueue work directly if we need to start the service in the same profile.
            result = JobServiceRegistry.enqueueJobIntent(context, intent);
        } else {
            result = ProfileRouter.INSTANCE.enqueueWork(context, profile, intent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") ENQUEUE_WORK " + intent + "; result: " + result);
        return result;
    }

    /**
     * Starts a foreground service from the given {@link Cursor}. If the cursor does not respond to
     * the profile query, the current profile is used instead.
     *
     * @param context The context.
     * @param cursor The cursor.
     * @param intent The intent to start.
     *
     * @return True if the service has been started, false otherwise.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean startForegroundServiceFromCursor(final Context context, final Cursor cursor, final Intent intent) {
        return startForegroundServiceForProfile(context, getProfileFromCursor(context, cursor), intent);
    }

    /**
     * Starts the specified service as the given profile.
     *
     * @param context The context.
     * @param profile The profile.
     * @param intent The intent to start.
     *
     * @return True if the service was started, false otherwise.
     */
    @Deprecated
    public static boolean startServiceForProfile(final Context context, final ProfileValue profile, final Intent intent) {
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            // startService returns null when no matching service is found, which maps to false.
            result = (context.startService(intent) != null);
        } else {
            result = ProfileRouter.INSTANCE.startService(context, profile, intent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") START_SERVICE " + intent + "; result: " + result);
        return result;
    }

    /**
     * Starts the specified foreground service as the given profile.
     *
     * @param context The context.
     * @param profile The profile.
     * @param intent The intent to start.
     *
     * @return True if the service has been started, false otherwise.
     */
    public static boolean startForegroundServiceForProfile(final Context context, final ProfileValue profile, final Intent intent) {
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            result = (ServiceNotifications.startServiceCompat(context, intent) != null);
        } else {
            result = ProfileRouter.INSTANCE.startForegroundService(context, profile, intent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") START_FOREGROUND_SERVICE " + intent + "; result: " + result);
        return result;
    }

    /**
     * Enqueue work for a Job service in the given profile.
     *
     * @param context The context.
     * @param profile The profile.
     * @param intent The intent to start.
     *
     * @return True if the work was successfully queued, false if there was an error.
     */
    public static boolean enqueueWorkForProfile(final Context context, final ProfileValue profile, final Intent intent) {
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            // Enqueue work directly if we need to start the service in the same profile.
            result = JobServiceRegistry.enqueueJobIntent(context, intent);
        } else {
            result = ProfileRouter.INSTANCE.enqueueWork(context, profile, intent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") ENQUEUE_WORK " + intent + "; result: " + result);
        return result;
    }

    /**
     * Stops a service from the given {@link Cursor}.
     * <p>
     * If the cursor does not respond to the profile query, the current profile is
     * used instead.
     *
     * @param context The context.
     * @param cursor The cursor.
     * @param intent The intent of the service to stop.
     *
     * @return True if a service was stopped, false otherwise.
     */
    public static boolean stopServiceFromCursor(final Context context, final Cursor cursor, final Intent intent) {
        final ProfileValue profile = getProfileFromCursor(context, cursor);
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            result = context.stopService(intent);
        } else {
            result = ProfileRouter.INSTANCE.stopService(context, profile, intent);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") STOP_SERVICE " + intent + "; result: " + result);
        return result;
    }

    /**
     * Stops the specified service as the given profile.
     *
     * @param context The context.
     * @param profile The profile.
     * @param intent The intent of the service to stop.
     *
     * @return True if a service was stopped, false otherwise.
     */
    public static boolean stopServiceForProfile(final Context context, final ProfileValue profile, final Intent intent) {
        return isCurrentProfile(context, profile) ? context.stopService(intent) : ProfileRouter.INSTANCE.stopService(context, profile, intent);
    }

    /**
     * Establish a connection to a service in the given profile.
     *
     * @param context The Context executing the query.
     * @param serialNumber The serial number of the profile to bind in.
     * @param intent Identifies the service to connect to.  The Intent may specify either an
     * explicit component name, or a logical description (action, category, etc).
     * @param conn Receives information as the service is started and stopped.
     * @param flags Operation options for the binding operation.
     *
     * @return {@code true} if the service was bound, {@code false} otherwise.
     */
    public static boolean bindServiceForProfile(final Context context, final long serialNumber,
            final Intent intent, final ServiceConnection conn, final int flags) {
        return bindServiceForProfile(context, ProfileValue.fromSerialNumber(serialNumber), intent, conn, flags);
    }

    /**
     * Establish a connection to a service.
     *
     * @param context The Context executing the query.
     * @param profile The profile to bind in.
     * @param intent Identifies the service to connect to.  The Intent may specify either an
     * explicit component name, or a logical description (action, category, etc).
     * @param conn Receives information as the service is started and stopped.
     * @param flags Operation options for the binding operation, used in the current profile.
     *
     * @return If you have successfully bound to the service, {@code true} is returned;
     * {@code false} is returned immediately and you will not receive the service object.
     */
    public static boolean bindServiceForProfile(final Context context, final ProfileValue profile, final Intent intent, final ServiceConnection conn, final int flags) {
        final boolean result;
        if (isCurrentProfile(context, profile)) {
            result = context.bindService(intent, conn, flags);
        } else {
            // flags are not passed on for another profile; they apply only to local binds.
            result = ProfileRouter.INSTANCE.bindProfileService(context, profile, intent, conn);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") BIND_SERVICE " + intent + "; result = " + result);
        return result;
    }

    /**
     * Disconnect from an application service.
     *
     * @param context The Context executing the query.
     * @param serialNumber The serial number of the profile to unbind in.
     * @param conn The connection interface previously supplied to
     * bindService().
     */
    public static void unbindServiceForProfile(final Context context, final long serialNumber, final ServiceConnection conn) {
        unbindServiceForProfile(context, ProfileValue.fromSerialNumber(serialNumber), conn);
    }

    /**
     * Disconnect from an application service.
     *
     * @param context The Context executing the query.
     * @param profile The profile to unbind in.
     * @param conn The connection interface previously supplied to
     * bindService().
     */
    public static void unbindServiceForProfile(final Context context, final ProfileValue profile, final ServiceConnection conn) {
        if (isCurrentProfile(context, profile)) {
            context.unbindService(conn);
        } else {
            ProfileRouter.INSTANCE.unbindProfileService(profile, conn);
        }
        Log.i(TAG, "(profile " + profile.serialNumber + ") UNBIND_SERVICE");
    }

    /**
     * Register for communication change events.
     * 
     * @param key The key associated with the registration.
     * @param observer The {@link ProfileEventListener} being registered.
     * @param token The token associated with the registration.
     */
    public static void registerCommunicationObserver(final String key, final ProfileEventListener observer, final Object token) {
        final CommunicationRegistration registration = new CommunicationRegistration();
        registration.observer = observer;
        registration.token = token;
        // A second registration with the same key replaces the first.
        communicationObservers.put(key, registration);
        Log.d(TAG, "register profile communication observer: " + key);
    }

    /**
     * Unregister for communication change events.
     * 
     * @param key The key associated with the registration to unregister.
     */
    public static void unregisterCommunicationObserver(final String key) {
        communicationObservers.remove(key);
        Log.d(TAG, "unregister profile communication observer: " + key);
    }

    /**
     * Returns -1 when the user service is missing or the serial number has no user.
     */
    static int getUserHashCode(final Context context, final ProfileValue value) {
        int hashCode = -1;
        final UserManager userManager =
                (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            final UserHandle handle = userManager.getUserForSerialNumber(value.serialNumber);
            if (handle != null) {
                // Relies on UserHandle hashing to its user id, as isWorkUser does.
                hashCode = handle.hashCode();
            }
        }

        return hashCode;
    }

    /**
     * Determine whether cross-profile communication is enabled.
     *
     * @param context The calling context.
     *
     * @return true if on-device communication is enabled, and false otherwise.
     */
    public static boolean isCrossProfileEnabled(final Context context) {
        return getCrossProfileState(context) == CrossProfileState.ENABLED;
    }

    /**
     * Reset the value of crossProfileState, so that the next check queries the current state
     * again.
     */
    static void resetCrossProfileState() {
        // Locks the class, the same lock as the synchronized static methods and
        // getCrossProfileState.
        synchronized (ProfileManager.class) {
            Log.i(TAG, "Reset cross-profile state");
            crossProfileState = CrossProfileState.UNKNOWN;
        }
    }

    private static class CommunicationRegistration {
        public ProfileEventListener observer;
        public Object token;
    }

    /**
     * The state is cached: UNKNOWN is always queried, DISABLED_RECHECK is queried again once more
     * than CROSS_PROFILE_RECHECK_MS (1000 ms) has passed, and other states stay until reset.
     */
    private static CrossProfileState getCrossProfileState(final Context context) {
        boolean notify = false;
        CrossProfileState result;

        synchronized (ProfileManager.class) {
            result = crossProfileState;
            final long now = System.currentTimeMillis();
            // Example: a DISABLED_RECHECK result read at time 5000 ms is reused until time exceeds
            // 6000 ms.
            if (result == CrossProfileState.UNKNOWN ||
                            (result == CrossProfileState.DISABLED_RECHECK &&
                            now - crossProfileCheckTime > CROSS_PROFILE_RECHECK_MS)) {
                // get the current state
                final int otherUserId = ProfileUtils.getOtherUserId(context);
                // Taken inside the lock so the query uses the uid of the present binder caller.
                final int sourceUid = Binder.getCallingUid();

                Log.i(TAG, "Updating cross-profile state");
                result = HybridContentResolver.getCrossProfileState(otherUserId, context, sourceUid);
                if (result != crossProfileState) {
                    // update internal value
                    crossProfileState = result;
                    Log.i(TAG, "Cross-profile state changed to " + crossProfileState);
                    notify = true;
                }

                // Stamped after the remote query so its duration does not use up the wait.
                crossProfileCheckTime = System.currentTimeMillis();
            }
        }

        // Walk the registered observers on the main thread when the state changed
        if (notify) {
            // Observers are walked outside the lock and on the main thread, so the state can
            // change again before they run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, CommunicationRegistration> entry :
                                    communicationObservers.entrySet()) {
                        Log.d(TAG, "communicationChanged observer: " + entry.getKey());
                        // The registration is read but no observer is called.
                        entry.getValue();
                    }
                }
            });
        }

        return result;
    }

    private ProfileManager() {
    }

    public static int getIsSyncableForProfile(final Context context, final long profileNum, final Account account, final String providerName) {
        // -1 is what a refused or disabled cross-profile call returns.
        int result = -1;

        // A null context skips the profile check and runs locally, unlike getTypeForProfile, which
        // needs a context.
        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = ContentResolver.getIsSyncable(account, providerName);
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.getIsSyncable(account, providerName, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at -1
            }
        }

        return result;
    }

    public static SyncAdapterType[] getSyncAdapterTypesForProfile(final Context context, final long profileNum) {
        SyncAdapterType[] result = null;

        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = ContentResolver.getSyncAdapterTypes();
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.getSyncAdapterTypes(context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at null
            }
        }

        return result;
    }

    public static boolean getSyncAutomaticallyForProfile(final Context context, final long profileNum, final Account account, final String providerName) {
        boolean result = false;

        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = ContentResolver.getSyncAutomatically(account, providerName);
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.getSyncAutomatically(account, providerName, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at false
            }
        }

        return result;
    }

    public static String getTypeForProfile(final Context context, final long profileNum, Uri uri) {
        String result = null;
        if (isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = context.getContentResolver().getType(uri);
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.getType3(uri, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at null
            }
        }
        return result;
    }

    public static boolean isSyncActiveForProfile(final Context context, final long profileNum, final Account account, final String providerName) {
        boolean result = false;

        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = ContentResolver.isSyncActive(account, providerName);
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.isSyncActive(account, providerName, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at false
            }
        }

        return result;
    }

    public static boolean isSyncPendingForProfile(final Context context, final long profileNum, final Account account, final String providerName) {
        boolean result = false;

        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            result = ContentResolver.isSyncPending(account, providerName);
        } else if (isCrossProfileEnabled(context)) {
            try {
                result = HybridContentResolver.isSyncPending(account, providerName, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so we just leave the return at false
            }
        }

        return result;
    }

    public static void requestSyncForProfile(final Context context, final long profileNum, final Account account, final String provider, final Bundle extras) {
        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            ContentResolver.requestSync(account, provider, extras);
        } else if (isCrossProfileEnabled(context)) {
            try {
                HybridContentResolver.requestSync(account, provider, extras, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so the request is dropped
            }
        }
    }

    public static void requestSyncForProfile(final Context context, final long profileNum, final SyncRequest request) {
        if (context == null || isCurrentProfile(context, ProfileValue.fromSerialNumber(profileNum))) {
            ContentResolver.requestSync(request);
        } else if (isCrossProfileEnabled(context)) {
            try {
                HybridContentResolver.requestSync(request, context, Binder.getCallingUid());
            } catch (SecurityException e) {
                // this is an expected exception when the app isn't allowed to cross profiles,
                // so the request is dropped
            }
        }
    }

    /**
     * A cached pool grows a thread per concurrent query and reuses idle ones; its threads are
     * never shut down.
     */
    private static final Executor queryExecutor = Executors.newCachedThreadPool();

}
