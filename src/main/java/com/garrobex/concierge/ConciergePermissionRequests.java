package com.garrobex.concierge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;

/**
 * This class checks whether an app has all the runtime permissions necessary to run and, if
 * not, starts the permission request activity to help the user resolve them.
 */
public final class ConciergePermissionRequests {
    /**
     * Check if a set of permissions are granted to an Activity.
     *
     * @param activity The activity that will be used to request the runtime permissions from.
     * @param permissions The list of permissions to check against.
     * @return True if all permissions are already granted.
     */
    public static boolean hasAllPermissions(Activity activity,
            ArrayList<RuntimePermission> permissions) {
        // Both the service-wide result and every listed system permission must pass. The second
        // check is skipped when the first fails.
        return Concierge.getInstance().getPermissionCheckResult(activity)
                .isAllPermissionsGranted() && allPermissionsGranted(activity, permissions);
    }

    /**
     * This function checks whether runtime permissions are granted or not, and shows a UI to
     * request for them if necessary.
     *
     * @param activity The activity that will be used to request the runtime permissions from.
     * @param permissions The list of permissions to check against.
     * @return true if all permissions are already granted, false if the request UI was started.
     * @throws IllegalStateException if the activity's intent carries a URI read or write grant.
     */
    public static boolean checkOrRequestPermissions(Activity activity,
            ArrayList<RuntimePermission> permissions) {
        // Returns early with no UI when everything is already granted.
        if (Concierge.getInstance().getPermissionCheckResult(activity).isAllPermissionsGranted() &&
                allPermissionsGranted(activity, permissions)) {
            return true;
        }

        // Access to a content URI is granted on a temporary basis to a specific other
        // activity, regardless of the component selection or intent filters.
        // Temporary access is revoked when the current activity ends, regardless of whether
        // the grant is cleared. So if we are about to start a new activity that was passed an
        // access grant, revoking the access grant will cause the new activity to be unable to
        // access the URI.
        if ((activity.getIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ||
                (activity.getIntent().getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
            throw new IllegalStateException("intent has granted URI read "
                    + "or write permission but that won't be valid when activity is restarted");
        }

        Intent intent = new Intent();
        intent.setClass(activity, ConciergePermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // A copy of the caller's intent lets the request activity relaunch the caller afterwards.
        // FORWARD_RESULT passes any result back to the original requester. NEW_TASK,
        // BROUGHT_TO_FRONT and LAUNCHED_FROM_HISTORY are cleared so the relaunch stays in the
        // current task and is not treated as a history launch.
        Intent callintent = new Intent(activity.getIntent());
        callintent.setFlags((activity.getIntent().getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT) &
                ~(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        intent.putExtra("EXTRA_CALLBACK_ACTIVITY", callintent);
        // False means the request activity checks the listed permissions as well as the service.
        intent.putExtra("EXTRA_BBCI_ONLY", false);
        intent.putParcelableArrayListExtra("EXTRA_PERMISSION_LIST", permissions);
        // This variant always turns off the upgrade rationale.
        intent.putExtra("EXTRA_SHOW_UPGRADE_RATIONALE", false);
        activity.startActivity(intent);
        return false;
    }

    /**
     * Returns true if all permissions are already granted, false if the request UI was started.
     *
     * @param activity The activity that will be used to request the runtime permissions from.
     * @param permissions The list of permissions to check against.
     * @param showIgnoreRationale not used
     * @return boolean whether all permissions are already granted.
     */
    public static boolean checkOrRequestPermissionsIgnoringRationale(Activity activity,
            ArrayList<RuntimePermission> permissions, boolean showIgnoreRationale) {
        // Same flow as checkOrRequestPermissions; showIgnoreRationale has no effect.
        if (Concierge.getInstance().getPermissionCheckResult(activity).isAllPermissionsGranted() &&
                allPermissionsGranted(activity, permissions)) {
            return true;
        }

        // Access to a content URI is granted on a temporary basis to a specific other
        // activity, regardless of the component selection or intent filters.
        // Temporary access is revoked when the current activity ends, regardless of whether
        // the grant is cleared. So if we are about to start a new activity that was passed an
        // access grant, revoking the access grant will cause the new activity to be unable to
        // access the URI.
        if ((activity.getIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ||
                (activity.getIntent().getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
            throw new IllegalStateException("intent has granted URI read "
                    + "or write permission but that won't be valid when activity is restarted");
        }

        Intent intent = new Intent();
        intent.setClass(activity, ConciergePermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        Intent callintent = new Intent(activity.getIntent());
        callintent.setFlags((activity.getIntent().getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT) &
                ~(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        intent.putExtra("EXTRA_CALLBACK_ACTIVITY", callintent);
        intent.putExtra("EXTRA_BBCI_ONLY", false);
        intent.putParcelableArrayListExtra("EXTRA_PERMISSION_LIST", permissions);
        intent.putExtra("EXTRA_SHOW_UPGRADE_RATIONALE", false);
        activity.startActivity(intent);
        return false;
    }

    /**
     * Returns true if all permissions are already granted, false if the request UI was started.
     *
     * @param activity The activity that will be used to request the runtime permissions from.
     * @param permissions The list of permissions to check against.
     * @param showIgnoreRationale not used
     * @param showUpgradeRationale whether the turn on notification screen is being used for upgrade
     *                             or for existing user.
     * @return boolean whether all permissions are already granted.
     */
    public static boolean checkOrRequestPermissionsWithUpgradeRationale(Activity activity,
            ArrayList<RuntimePermission> permissions, boolean showIgnoreRationale,
            boolean showUpgradeRationale) {
        // Same flow as checkOrRequestPermissions, except that showUpgradeRationale is passed
        // through to the request activity.
        if (Concierge.getInstance().getPermissionCheckResult(activity).isAllPermissionsGranted() &&
                allPermissionsGranted(activity, permissions)) {
            return true;
        }

        // Access to a content URI is granted on a temporary basis to a specific other
        // activity, regardless of the component selection or intent filters.
        // Temporary access is revoked when the current activity ends, regardless of whether
        // the grant is cleared. So if we are about to start a new activity that was passed an
        // access grant, revoking the access grant will cause the new activity to be unable to
        // access the URI.
        if ((activity.getIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ||
                (activity.getIntent().getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
            throw new IllegalStateException("intent has granted URI read "
                    + "or write permission but that won't be valid when activity is restarted");
        }

        Intent intent = new Intent();
        intent.setClass(activity, ConciergePermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        Intent callintent = new Intent(activity.getIntent());
        callintent.setFlags((activity.getIntent().getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT) &
                ~(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        intent.putExtra("EXTRA_CALLBACK_ACTIVITY", callintent);
        intent.putExtra("EXTRA_BBCI_ONLY", false);
        intent.putParcelableArrayListExtra("EXTRA_PERMISSION_LIST", permissions);
        intent.putExtra("EXTRA_SHOW_UPGRADE_RATIONALE", showUpgradeRationale);
        activity.startActivity(intent);
        return false;
    }

    /**
     * Verify the BBCI service state for an app. If the check does not pass, the
     * ConciergePermissionRequestActivity is started and false is returned.
     *
     * @param activity The activity that will be used to request the runtime permissions from.
     * @return true if the check already passed.
     */
    public static boolean requireBbciService(Activity activity) {
        // Checks only the service-wide result; no runtime permission list is consulted.
        if (Concierge.getInstance().getPermissionCheckResult(activity).isAllPermissionsGranted()) {
            return true;
        }

        Intent intent = new Intent();
        intent.setClass(activity, ConciergePermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // Unlike the permission variants, there is no URI-grant check before the caller's intent
        // is relaunched.
        Intent callintent = new Intent(activity.getIntent());
        callintent.setFlags((activity.getIntent().getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT) &
                ~(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        intent.putExtra("EXTRA_CALLBACK_ACTIVITY", callintent);
        // True restricts the request activity to the service check; no permission list is sent.
        intent.putExtra("EXTRA_BBCI_ONLY", true);
        activity.startActivity(intent);
        return false;
    }

    /**
     * Returns true if all required RuntimePermissions are already granted.
     */
    private static boolean allPermissionsGranted(Context context,
            ArrayList<RuntimePermission> permissions) {
        // An empty list counts as all granted. The loop stops at the first missing permission.
        for(RuntimePermission permission : permissions) {
            if (!PermissionManager.hasSystemPermission(context, permission.getName())) {
                return false;
            }
        }
        return true;
    }
}
