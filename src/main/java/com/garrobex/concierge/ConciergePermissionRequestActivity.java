/*
 * Runs a two-stage permission flow and then finishes itself. onCreate finds or adds a retained,
 * UI-less listener fragment under a fixed tag, and onResume registers it with the Concierge
 * singleton, which reports the essential permission check through onPermissionCheckResult.
 * Depending on launch extras, the fragment either ends at once or goes on to request the app
 * permissions listed in the intent through PermissionManager, with itself as the listener. Every
 * ending goes through finishWithResult, which on success starts the callback intent from the
 * extras before finishing.
 */
package com.garrobex.concierge;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;

/**
 * An activity which requests specified permissions. If the permissions are granted, the
 * caller activity is launched; in any case the activity finishes afterwards.
 */
public final class ConciergePermissionRequestActivity extends Activity {

    /**
     * A {@link String} key for an extra containing an {@link Intent}, which is then launched if the
     * permissions are granted.
     */
    public static final String EXTRA_CALLBACK_ACTIVITY = "EXTRA_CALLBACK_ACTIVITY";

    /**
     * A key for a boolean extra indicating whether only BBCI permissions are required.
     */
    public static final String EXTRA_BBCI_ONLY = "EXTRA_BBCI_ONLY";

    /**
     * A {@link String} key for an extra containing an array list of {@link RuntimePermission} to
     * request.
     */
    public static final String EXTRA_PERMISSION_LIST = "EXTRA_PERMISSION_LIST";

    /**
     * An optional key for a boolean extra indicating if the upgrade rationale should be displayed.
     */
    public static final String EXTRA_SHOW_UPGRADE_RATIONALE = "EXTRA_SHOW_UPGRADE_RATIONALE";

    private static final String LOG_TAG = "PermReqBaseActivity";
    /**
     * The same tag is used for lookup and for adding, which is how the retained fragment is found
     * again after the activity is recreated.
     */
    private static final String PERMISSION_LISTENER_TAG = "permission_listener";
    private PermissionListenerFragment permissionListener;

    /**
     * Sets up the retained listener fragment.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from finishing the activity while a request is under
        // way.
        this.setFinishOnTouchOutside(false);

        final FragmentManager fragmentManager = getFragmentManager();
        permissionListener = (PermissionListenerFragment)
            fragmentManager.findFragmentByTag(PERMISSION_LISTENER_TAG);
        // After a configuration change the retained fragment is found by tag, so a new one is
        // added only on first creation and the same instance keeps receiving callbacks.
        if (permissionListener == null) {
            // Fragment does not exist yet.
            permissionListener = new PermissionListenerFragment();
            fragmentManager.beginTransaction().add(permissionListener, PERMISSION_LISTENER_TAG)
                .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, passing the application context rather than the activity; the
        // check result arrives later through the fragment's onPermissionCheckResult.
        Concierge.getInstance().registerListener(this.getApplicationContext(), permissionListener);
    }

    /**
     * A listener fragment which attaches to the Concierge instance in this activity.
     * Retained across configuration changes.
     */
    public static class PermissionListenerFragment extends Fragment
        implements PermissionCheckCallback, PermissionListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeping the instance across recreation means getActivity() in the callbacks returns
            // the new activity after a rotation.
            setRetainInstance(true);
        }

        @Override
        public void onPermissionCheckResult(final ConciergePermissionCheckResult result) {
            final Activity activity = getActivity();
            // Results that arrive while no activity is attached, or while it is already finishing,
            // are only logged.
            if (activity != null && !activity.isFinishing()) {
                final Intent intent = activity.getIntent();
                if (result.isAllPermissionsGranted()) {
                    // Goes on to app permissions unless the launch asked for essential permissions
                    // only, and the upgrade rationale flag forces the second stage even then.
                    // Example: EXTRA_BBCI_ONLY true with EXTRA_SHOW_UPGRADE_RATIONALE false
                    // finishes as granted; EXTRA_BBCI_ONLY false, or both flags true, leads to
                    // requestAppPermissions.
                    if (!intent.getBooleanExtra(ConciergePermissionRequestActivity.EXTRA_BBCI_ONLY,
                        false)
                        || intent.getBooleanExtra(EXTRA_SHOW_UPGRADE_RATIONALE, false)) {
                        Log.i(LOG_TAG, "BBCI essential permissions are granted." +
                            " Continue to request app permissions");
                        requestAppPermissions();
                    } else {
                        Log.i(LOG_TAG, "BBCI essential permissions are granted.");
                        // No PermissionRequest exists on this path, so null is passed;
                        // onPermissionsGranted ignores its argument.
                        onPermissionsGranted(null);
                    }
                } else {
                    // A failed essential check reuses the never-ask path, so the activity finishes
                    // without starting the callback intent.
                    Log.w(LOG_TAG, "BBCI essential permissions are not granted.");
                    // Consider this as "disabled".
                    onPermissionsNeverAsk(null, null);
                }
            } else {
                // Activity is not valid anymore.
                Log.w(LOG_TAG, "Activity is not valid");
            }
        }

        @Override
        public void onPermissionsGranted(final PermissionRequest request) {
            final ConciergePermissionRequestActivity activity =
                (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(true);
            }
        }

        /**
         * Never-ask and denied end the same way: the activity finishes with a false result and the
         * callback intent is not started.
         */
        @Override
        public void onPermissionsNeverAsk(final PermissionRequest request,
                                          final RuntimePermission[] deniedFurtherPermissions) {
            final ConciergePermissionRequestActivity activity =
                (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(false);
            }
        }

        @Override
        public void onPermissionsDenied(final PermissionRequest request,
                                        final RuntimePermission[] deniedFurtherPermissions) {
            final ConciergePermissionRequestActivity activity =
                (ConciergePermissionRequestActivity) getActivity();
            if (activity != null) {
                activity.finishWithResult(false);
            }
        }

        /**
         * The outcome of this request comes back to this fragment's PermissionListener methods,
         * which finish the activity.
         */
        private void requestAppPermissions() {
            final ConciergePermissionRequestActivity activity =
                (ConciergePermissionRequestActivity) getActivity();
            // Only called from onPermissionCheckResult after it checked that the activity is
            // attached and not finishing, so getActivity() is non-null here.
            final Intent activityLaunchInfo = activity.getIntent();
            ArrayList<RuntimePermission> permissions =
                activityLaunchInfo.getParcelableArrayListExtra(EXTRA_PERMISSION_LIST);
            final boolean showUpgradeRationale =
                activityLaunchInfo.getBooleanExtra(EXTRA_SHOW_UPGRADE_RATIONALE, false);
            // setAllowSkip takes the upgrade-rationale flag, so a request launched without that
            // extra offers no skip.
            PermissionManager.request(
                new PermissionRequest.Builder(activity, permissions, this)
                    .setImplicit(true)
                    .setAllowSkip(showUpgradeRationale)
                    .build());
        }
    }

    /**
     * Common ending for every outcome: finish() runs whether or not permissions were granted.
     */
    private void finishWithResult(boolean granted) {
        if (granted) {
            Log.i(LOG_TAG, "Permissions are granted, launching the caller activity.");
            Intent callbackActivity =
                getIntent().getParcelableExtra(EXTRA_CALLBACK_ACTIVITY);
            // A missing callback extra still counts as granted; the activity just finishes without
            // launching anything.
            if (callbackActivity != null) {
                startActivity(callbackActivity);
            }
        } else {
            Log.w(LOG_TAG, "Permissions are not granted, finish.");
        }
        finish();
    }
}
