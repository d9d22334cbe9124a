/*
 * An activity whose only job is to show a non-cancelable SkullAndCrossbones PermissionDialog. The
 * dialog's message names the hard-coded infrastructure package by its installed label, or by a
 * fixed fallback label if that package is missing. The dialog reports button presses back through
 * PermissionDialogListener. Both buttons end the whole task: positive simply exits, and negative
 * first opens that package's settings page. Leaving the activity, for example by pressing Home,
 * also finishes and removes the task, so the dialog never lingers in the background.
 */
package com.garrobex.runtimepermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garrobex.concierge.R;

/**
 * Shows the skull and crossbones permission dialog for the infrastructure package.
 **/
public class BbciSkullAndCrossbonesActivity extends Activity implements PermissionDialog.PermissionDialogListener {
    private static final String TAG = "BbciSkAndCrAct";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One transaction both removes any earlier copy of the dialog and shows the new one. When
        // the activity is recreated, the framework restores the old fragment, and without the
        // removal two dialogs would stack.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        final Fragment prev = getFragmentManager().findFragmentByTag(PermissionDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final PermissionDialog permissionDialog = PermissionDialog.newInstance(PermissionDialog.Type.SkullAndCrossbones);

        String permissionOwner;
        PackageManager packageManager = getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which selects the fallback label
            // below.
            ApplicationInfo secureApp = packageManager.getApplicationInfo("com.garrobex.infrastructure", PackageManager.GET_META_DATA);
            permissionOwner = String.valueOf(packageManager.getApplicationLabel(secureApp));
        } catch (PackageManager.NameNotFoundException e) {
            permissionOwner = "BlackBerry Services";
        }

        // The message resource is a format string with one placeholder, which receives the owner
        // label. PermissionDialog later parses the result as HTML.
        permissionDialog.setMessage(String.format(getString(R.string.apiconcierge_skull_and_crossbones_message), permissionOwner));
        // The positive button is "exit" and the negative button is "settings";
        // onPermissionDialogButton relies on this mapping.
        permissionDialog.setPositiveButtonStringId(R.string.apiconcierge_permission_dialog_exit);
        permissionDialog.setNegativeButtonStringId(R.string.apiconcierge_permission_dialog_settings);

        permissionDialog.show(ft, PermissionDialog.TAG);
    }

    @Override
    public void onPermissionDialogButton(final DialogInterface dialog, final int button, final PermissionDialog permissionDialog) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                Log.d(TAG, "positive button pressed");
                finishTask();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Log.d(TAG, "negative button pressed");
                openAppSettingsAndFinish();
                break;
            default:
                Log.d(TAG, "unknown button pressed");
                break;
        }
        Log.d(TAG, "dialog.cancel()");
        // This cancel runs after either action. It reaches PermissionDialog.onCancel and then
        // onPermissionDialogCancelled, which is empty here.
        dialog.cancel();
    }

    @Override
    public void onPermissionDialogCancelled(DialogInterface dialog) {
    }

    /**
     * This is not reached from this activity, because it never calls setShowLearnMore.
     */
    @Override
    public void onLearnMoreClicked() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onUserLeaveHint() {
        finishTask();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishTask() {
        // finishAndRemoveTask needs API 21, hence the TargetApi annotations.
        finishAndRemoveTask();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openAppSettingsAndFinish() {
        PermissionUtils.openAppSettings(Uri.parse("package:com.garrobex.infrastructure"), this);
        finishAndRemoveTask();
    }
}
