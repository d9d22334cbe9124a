package com.garrobex.runtimepermissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Utility class for runtime permission functions
 */
abstract class PermissionUtils {

    /**
     * Utility method for verifying permission request has been granted.
     *
     * @param grantResults - array of permission results
     * @return true if all values in list are {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     */
    static boolean allGranted(@NonNull int[] grantResults) {
        // Throws NullPointerException for a null array.
        Preconditions.checkNotNull(grantResults);

        //empty array indicates interruption
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Utility method for getting list of {@link RuntimePermission RuntimePermissions}
     *
     * @param permissions - list of {@link RuntimePermission RuntimePermissions}
     * @return array of permission names.
     */
    static String[] getPermissionNames(@NonNull List<RuntimePermission> permissions) {
        Preconditions.checkNotNull(permissions);

        // Names keep the order of the input list; an empty list gives an empty array.
        final String[] permissionNames = new String[permissions.size()];

        for (int i = 0; i < permissionNames.length; i++) {
            permissionNames[i] = permissions.get(i).getName();
        }

        return permissionNames;
    }

    /**
     * Utility for finding requested {@link RuntimePermission} in list of RuntimePermissions by name
     *
     * @param runtimePermissions - list of {@link RuntimePermission RuntimePermissions}
     * @param permission         - permission name, ex: {@link android.Manifest.permission#CALL_PHONE}, not null.
     * @return found {@link RuntimePermission} by permission name, or null if doesn't exist
     */
    static RuntimePermission findPermissionByName(@NonNull List<RuntimePermission> runtimePermissions,
                                                  @NonNull String permission) {
        Preconditions.checkNotNull(runtimePermissions);
        Preconditions.checkNotNull(permission);

        // Returns the first match by exact, case-sensitive name; later duplicates are never
        // returned.
        for (int i = 0; i < runtimePermissions.size(); i++) {
            final RuntimePermission _currentRuntimePermission = runtimePermissions.get(i);

            if (_currentRuntimePermission.getName().equals(permission)) {
                return _currentRuntimePermission;
            }
        }

        return null;
    }

    static void openAppSettings(Uri uri, @NonNull Context context) {
        Preconditions.checkNotNull(context);

        try {
            // Try to open to the settings screen for this particular application
            final Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            appSettings.addCategory(Intent.CATEGORY_DEFAULT);
            // CLEAR_TASK with NEW_TASK starts settings in a fresh task kept out of recents, so any
            // context can be used.
            appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(appSettings);
        } catch (ActivityNotFoundException ignored) {
            // Falls back to the general app list when no activity handles the app-specific details
            // screen; this second start is not guarded.
            final Intent settings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            settings.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(settings);
        }
    }
}
