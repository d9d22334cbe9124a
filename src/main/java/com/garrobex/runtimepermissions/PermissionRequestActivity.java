package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionRequestActivity manages the flow to request runtime permissions.
 */
public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,
        PermissionDialog.PermissionDialogListener {
    /**
     * Debug logging tag
     */
    public static final String TAG = "PermReqActivity";

    // Request code passed to the runtime permission request.
    private static final int REQUEST_CODE = 0;

    // Fully-populated object that defines the permissions we want to ask for
    private PermissionRequest permissionRequest;

    // List of permissions that we have yet to ask for.  When the activity starts it contains
    // all requested permissions that the user has not yet granted.  As we get responses to the
    // requests we update the state accordingly and remove the responded permissions from the list.
    private List<RuntimePermission> pendingPermissions;

    // Holder for permissions to request from user in list dialog
    private List<RuntimePermission> dialogPermissions;

    // Holder for persisting whether user has denied a permission
    private boolean userDenied;

    /**
     * -1 means no request is held in PermissionManager; it is also the default read from the
     * "permissionRequestId" extra, so that extra can never select a stored request with ID -1.
     */
    private int requestId = -1;


    /**
     * onCreate()
     * @param savedInstanceState state saved from previous invocation of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate() is called.");

        handleIntent();
    }

    /**
     * Two ways in: a parcelled PermissionRequest with a PendingIntent, which is rebuilt with this
     * activity as its context and stored, or an ID for a request already held by
     * PermissionManager. Anything else finishes the activity at once.
     */
    void handleIntent() {
        Log.i(TAG, "handleOnCreate() is called.");

        // Handle the intent to start the activity
        Intent intent = getIntent();
        if(intent.getParcelableExtra("permissionRequest") != null) {

            permissionRequest = intent.getParcelableExtra("permissionRequest");

            if(permissionRequest != null && permissionRequest.getPendingIntent() != null) {
                // The parcelled request has no context, so it is rebuilt with this activity before
                // being stored and given an ID.
                permissionRequest = new PermissionRequest.Builder(permissionRequest)
                        .setContext(this)
                        .build();
                requestId = PermissionManager.storeRequest(permissionRequest);
            }
            else {
                Log.e(TAG, "Expect valid permission request and pending intent");
                finish();
                return;
            }
        }
        else if((requestId = intent.getIntExtra("permissionRequestId", -1)) != -1) {
            permissionRequest = PermissionManager.getRequest(requestId);
            if(permissionRequest == null) {
                Log.e(TAG, "no request found for request ID");
                finish();
                return;
            }
        }
        else {
            Log.e(TAG, "started PermissionRequestActivity with no request ID");
            finish();
            return;
        }

        // Filter out permissions that have already been granted
        pendingPermissions = new ArrayList<>();
        // Only permissions not yet in the Granted state are asked for; if all are granted the list
        // is empty and requestNextPermissions does nothing.
        for (RuntimePermission permission : permissionRequest.getRuntimePermissions()) {
            if(!permission.isGranted()) {
                pendingPermissions.add(permission);
            }
        }

        // Start requesting permissions
        requestNextPermissions(pendingPermissions);
    }

    /**
     * onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Make this activity visible to manage our permission requests
        setVisible(true);
    }

    /**
     * onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // By now every normal exit path should already have removed the request, so finding it
        // still stored means a path finished without calling releaseRequest.
        PermissionRequest pendingRequest = permissionRequest != null ? PermissionManager.getRequest(requestId) : null;

        // if at this point we still have a pending request, we've got a problem
        if(pendingRequest != null) {
            Log.e(TAG, "PermissionManager should have been notified request was complete before onDestroy()");
            releaseRequest();
        }
    }

    void releaseRequest() {
        PermissionManager.removeRequest(requestId);
    }

    /**
     * requestNextPermissions() sorts a list of permissions, and requests for them
     * @param permissions a list of permissions to request from the user
     */
    protected void requestNextPermissions(List<RuntimePermission> permissions) {
        List<RuntimePermission> allowed = new ArrayList<>();
        List<RuntimePermission> showRationale = new ArrayList<>();
        List<RuntimePermission> protectionOverrides = new ArrayList<>();

        // Filter permissions into lists - protection overrides, those that are allowed, and those
        // that we think we should show a dialog explaining. If all are empty, do nothing
        for(RuntimePermission permission : permissions) {
            // Because && binds tighter than ||, a permission whose rationale is not done always
            // gets the rationale when the request allows skipping, even if Android would not show
            // one and no message is set.
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission.getName())
                    && (!permission.isRationaleDone() &&
                    (permission.getMessageResId() != 0 || !TextUtils.isEmpty(permission.getMessageText())))
                    || (!permission.isRationaleDone() && permissionRequest.isAllowSkip());

            if(permission.isOverridable()) {
                protectionOverrides.add(permission);
            }
            else if(shouldShowRationale) {
                Log.i(TAG, "showRationale true for: " + permission);
                showRationale.add(permission);
            } else if (permission.getState() != RuntimePermission.PermissionState.Blocked) {
                allowed.add(permission);
            }
        }

        if(protectionOverrides.size() > 0) {
            showPermissionDialog(PermissionDialog.Type.ProtectionOverride, protectionOverrides);
        }
        else if (allowed.size() > 0) {

            // If there are permissions to show, add them to the complete permission request
            if(showRationale.size() > 0) {
                // When at least one permission can be asked for directly, the ones due a rationale
                // are asked in the same system prompt rather than behind a dialog.
                allowed.addAll(showRationale);
            }

            // Request permissions from Android
            ActivityCompat.requestPermissions(this, PermissionUtils.getPermissionNames(allowed), REQUEST_CODE);
        }
        else if (showRationale.size() > 0) {
            // If we have permissions with an explanation, and none that we can go and get immediately
            // then show a dialog requesting the user to change their mind

            showPermissionDialog(PermissionDialog.Type.Rationale, showRationale);
        }
    }

    /**
     * Only the single permission passed in is described, though the caller may have collected
     * several overridable ones.
     */
    private PermissionDialog createProtectionOverrideDialog(RuntimePermission permission) {
        PermissionDialog dialog = PermissionDialog.newInstance(PermissionDialog.Type.ProtectionOverride);
        dialog.setShowDontAskAgain(true);

        // Provide the permission's specific message
        String message = permission.getMessageResId() != 0 ? getString(permission.getMessageResId()) : permission.getMessageText();

        dialog.setShowLearnMore(false);
        dialog.setMessage(message);
        dialog.setPositiveButtonStringId(R.string.apiconcierge_dlg_ok_btn_lbl);
        dialog.setNegativeButtonStringId(R.string.apiconcierge_dlg_cancel_btn_lbl);
        return dialog;
    }

    private PermissionDialog createRationaleDialog(List<RuntimePermission> permissions) {
        PermissionDialog dialog = PermissionDialog.newInstance(PermissionDialog.Type.Rationale);

        // Show 'Learn More' option if any permission has a rationale message
        boolean showLearnMoreButton = false;
        for(RuntimePermission permission : permissions) {
            // Each pass overwrites the flag, so the break is what keeps a true value once a
            // message is found.
            showLearnMoreButton = permission.getMessageResId() != 0 || !TextUtils.isEmpty(permission.getMessageText());
            if(showLearnMoreButton) {
                break;
            }
        }

        dialog.setShowLearnMore(showLearnMoreButton);

        // Check for any essential permissions, and update permission statuses
        boolean hasEssential = false;
        for(RuntimePermission permission : permissions) {
            // Marking the rationale as shown here stops requestNextPermissions from routing these
            // permissions to the rationale dialog again.
            permission.markRationaleShown(true);

            if(permission.isEssential()) {
                hasEssential = true;
            }
        }

        int applicationNameResId = getApplicationInfo().labelRes;
        String message;
        // 0 leaves the positive button unset in every branch except the two userDenied branches.
        int positiveButtonStringId = 0;
        int negativeButtonStringId = android.R.string.ok;

        if(permissionRequest.isAllowSkip()) {
            message =
                    String.format(
                            hasEssential ?
                                    getResources().getQuantityString(R.plurals.apiconcierge_rationale_upgrade_essential_permission_message, permissions.size()) :
                                    getResources().getQuantityString(R.plurals.apiconcierge_rationale_upgrade_optional_permission_message, permissions.size()),
                            getString(applicationNameResId));

            // Add some inline rationale text if there is just one permission
            if(permissions.size() == 1) {
                RuntimePermission permission = permissions.get(0);
                if(permission != null) {
                    int msgResId = permission.getMessageResId();
                    String msgText = msgResId != 0 ? getString(msgResId) : permission.getMessageText();
                    if(!TextUtils.isEmpty(msgText)) {
                        dialog.setShowLearnMore(false);
                        dialog.setInlineRationale(msgText);
                    }
                }
            }
        }
        else {
            if(permissionRequest.isImplicit()) {
                if(userDenied) {
                    message =
                            hasEssential ?
                            getResources().getQuantityString(R.plurals.apiconcierge_rationale_implicit_essential_permission_message,permissions.size()) :
                            getResources().getQuantityString(R.plurals.apiconcierge_rationale_implicit_optional_permission_message,permissions.size());
                    negativeButtonStringId = R.string.apiconcierge_permission_dialog_back;
                    positiveButtonStringId = hasEssential ? R.string.apiconcierge_permission_dialog_exit : android.R.string.ok;
                } else {
                    message =
                            hasEssential ?
                                    getString(R.string.apiconcierge_rationale_implicit_essential_permission_new_request_message) :
                                    getString(R.string.apiconcierge_rationale_implicit_optional_permission_new_request_message);
                }
                // Only the implicit branch formats in the application name; the explicit messages
                // are used as they are.
                message = String.format(message, getString(applicationNameResId));
            } else {
                if(userDenied) {
                    message =
                            hasEssential ?
                                    getResources().getQuantityString(R.plurals.apiconcierge_rationale_explicit_essential_permission_denied_message,permissions.size()) :
                                    getResources().getQuantityString(R.plurals.apiconcierge_rationale_explicit_optional_permission_denied_message,permissions.size());
                    negativeButtonStringId = R.string.apiconcierge_permission_dialog_back;
                    positiveButtonStringId = android.R.string.ok;
                } else {
                    message =
                            hasEssential ?
                                    getString(R.string.apiconcierge_rationale_explicit_essential_permission_denied_new_request_message) :
                                    getString(R.string.apiconcierge_rationale_explicit_optional_permission_denied_new_request_message);
                }
            }
        }

        dialog.setMessage(message);
        dialog.setPositiveButtonStringId(positiveButtonStringId);
        dialog.setNegativeButtonStringId(negativeButtonStringId);
        return dialog;
    }

    private PermissionDialog createSkullAndCrossbonesDialog() {
        PermissionDialog dialog = PermissionDialog.newInstance(PermissionDialog.Type.SkullAndCrossbones);

        dialog.setShowLearnMore(false);
        String message = String.format(
                getString(R.string.apiconcierge_skull_and_crossbones_message),
                getString(getApplicationInfo().labelRes));
        int postitiveButtonStringId = R.string.apiconcierge_permission_dialog_exit;
        int negativeButtonStringId = R.string.apiconcierge_permission_dialog_settings;
        dialog.setMessage(message);
        dialog.setPositiveButtonStringId(postitiveButtonStringId);
        dialog.setNegativeButtonStringId(negativeButtonStringId);
        return dialog;
    }

    /**
     * showPermissionDialog()
     * @param dialogType one of Rationale, SkullAndCrossbones and ProtectionOverride
     * @param permissions a list of permissions to show the dialog for
     */
    private void showPermissionDialog(PermissionDialog.Type dialogType, List<RuntimePermission> permissions) {
        Log.i(TAG, "showPermissionDialog: " + dialogType + " " + permissions);

        // Set the dialogPermissions in the acitivity so that we can use them when the user taps
        // positive button
        dialogPermissions = permissions;

        // Show the dialog
        PermissionDialog dialog = null;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment currentDialog = getFragmentManager().findFragmentByTag("permission_dialog");
        if(currentDialog != null) {
            // remove other instances of dialog, in case - let's not have 2 on top of each other
            fragmentTransaction.remove(currentDialog);
        }
        fragmentTransaction.addToBackStack(null);

        // Select the dialog from our generator
        switch(dialogType) {
            // Only the first permission of the list is shown; the rest wait for the next pass
            // through requestNextPermissions.
            case ProtectionOverride: dialog = createProtectionOverrideDialog(dialogPermissions.get(0)); break;
            case Rationale: dialog = createRationaleDialog(permissions); break;
            case SkullAndCrossbones: dialog = createSkullAndCrossbonesDialog(); break;
            default: return;
        }

        dialog.show(fragmentTransaction, "permission_dialog");
    }

    /**
     * For implicit requests, confirming a rationale that covers an essential permission ends the
     * whole request. Otherwise the permissions are dropped from the pending list, and nothing
     * further happens until the dialog is cancelled.
     */
    private void handleRationalePositive(List<RuntimePermission> permissions) {
        Log.d(TAG, "Positive button pressed");
        if (permissionRequest.isImplicit()) {

            boolean hasEssential = false;
            for(RuntimePermission permission : permissions) {
                if(permission.isEssential()) {
                    hasEssential = true;
                    break;
                }
            }

            if(hasEssential) {
                releaseRequest();
                finish();
            } else {
                // Optional permissions do not do anything on positive and should just be removed from the
                // list of permissions to request
                for(RuntimePermission permission : permissions) {
                    pendingPermissions.remove(permission);
                }
            }
        } else {
            // Remove the permissions from the pending permissions
            for(RuntimePermission permission : permissions) {
                pendingPermissions.remove(permission);
            }
        }
    }

    private void handleProtectionOverrideResult(boolean itemOverriden, boolean askQuestionAgain) {
        // Only the first overridable pending permission is handled per dialog. The break right
        // after remove() is what keeps the loop from throwing ConcurrentModificationException.
        for(RuntimePermission permission : pendingPermissions) {
            if(permission.isOverridable()) {
                if(itemOverriden) {
                    PermissionManager.storeGrantResult(this, permission.getName(), true, askQuestionAgain);
                    permission.setState(RuntimePermission.PermissionState.Granted);
                    pendingPermissions.remove(permission);
                }
                else {
                    PermissionManager.storeGrantResult(this, permission.getName(), false, askQuestionAgain);
                }
                break;
            }
        }

        // Declining an override ends the whole request, even if other permissions are still
        // pending.
        if(!itemOverriden || pendingPermissions.size() == 0) {
            releaseRequest();
            finish();
        } else {
            requestNextPermissions(pendingPermissions);
        }
    }

    private void finishWithoutResult() {
        releaseRequest();
        finish();
    }

    private void openAppSettings() {
        releaseRequest();
        PermissionUtils.openAppSettings(Uri.fromParts("package", getApplication().getPackageName(), null), this);
        finish();
    }

    /**
     * startLearnMoreActivity()
     */
    private void startLearnMoreActivity() {
        Log.i(TAG, "startLearnMoreActivity");

        // Extract the permission messages, and launch the learn more activity
        ArrayList<String> rationale = new ArrayList<>();
        ArrayList<LearnMoreActivity.RationaleIcon> icons = new ArrayList<>(rationale.size());
        for(RuntimePermission permission : permissionRequest.getRuntimePermissions()) {
            if(!permission.isGranted()) {
                String msg = permission.getMessageResId() != 0 ? getString(permission.getMessageResId()) : permission.getMessageText();
                // The getMessageResId check keeps an entry whose resource id is set, so rationale
                // and icons stay aligned one to one.
                if(permission.getMessageResId() != 0 || !TextUtils.isEmpty(msg)) {
                    rationale.add(msg);
                    icons.add(permission.getLearnMore());
                }
            }
        }

        startActivity(LearnMoreActivity.buildIntent(this, rationale, icons), null);
    }

    /**
     * onRequestPermissionsResult()
     * @param requestCode the id passed in the request to ActivityCompat.requestPermissions
     * @param permissions the name of permissions requested
     * @param grantResults the results corresponding to the requested permissions in the permissions array
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_CODE) {
            Log.i(TAG, "Received response for permission request: " + requestCode);

            // Permission requests are cancellable which means the arrays can be empty when callback is received
            if(permissions.length == 0) {
                releaseRequest();
                finish();
            }
            else {
                List<RuntimePermission> blockedPermissions = new ArrayList<>();

                // Check whether all permissions were granted
                if (PermissionUtils.allGranted(grantResults)) {
                    List<RuntimePermission> permissionObjects = permissionRequest.getRuntimePermissions();
                    if(permissionObjects == null) {
                        Log.w(TAG, "Permission request has a null permissions list");
                    }
                    else {
                        for (String permission : permissions) {
                            // This looks up the full request list, not pendingPermissions, so
                            // every name returned by the system is expected to be one this request
                            // asked for.
                            RuntimePermission runtimePermission = PermissionUtils.findPermissionByName(permissionObjects, permission);
                            runtimePermission.setState(RuntimePermission.PermissionState.Granted);
                        }
                    }

                    // We're done here
                    releaseRequest();
                    finish();
                }
                else {
                    boolean anyEssentialButDenied = false;
                    boolean anyEssentialAreBlocked = false;
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        RuntimePermission runtimePermission = PermissionUtils.findPermissionByName(pendingPermissions, permission);

                        if (runtimePermission == null) {
                            Log.w(TAG, "Ungranted permission not found for name: " + permission);
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            runtimePermission.setState(RuntimePermission.PermissionState.Granted);
                            pendingPermissions.remove(runtimePermission);

                            // if we've got a successful grant, this setting is somewhat disingenuous,
                            // but whatevs - if there's an error, we wont be asking a question with it
                            // anyway, so let's keep all our "denied" UI consistent.
                            userDenied = true;
                        } else {

                            if (runtimePermission.isEssential()) {
                                anyEssentialButDenied = true;
                                blockedPermissions.add(runtimePermission);
                            }

                            // Still asking for a rationale, with none yet shown, means Android
                            // will prompt again; otherwise the denial is treated as final.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, runtimePermission.getName()) &&
                                    !runtimePermission.isRationaleDone()) {

                                // User can still ask again
                                runtimePermission.setState(RuntimePermission.PermissionState.Denied);

                                // if for some reason, we have no explanation, then pretend this is *really* blocked
                                if (runtimePermission.getMessageResId() == 0 && TextUtils.isEmpty(runtimePermission.getMessageText())) {
                                    pendingPermissions.remove(runtimePermission);
                                }

                                userDenied = true;
                            } else {
                                // Cannot ask again, so just remove this from the list
                                runtimePermission.setState(RuntimePermission.PermissionState.Blocked);
                                pendingPermissions.remove(runtimePermission);

                                if(runtimePermission.isEssential() && permissionRequest.isImplicit()) {
                                    anyEssentialAreBlocked = true;
                                }
                            }
                        }
                    }

                    // Now we've gone through all permissions, show the skull dialog, or just carry on - whatever's approrpriate
                    if (anyEssentialAreBlocked && permissionRequest.isShowAsDialog()) {
                        showPermissionDialog(PermissionDialog.Type.SkullAndCrossbones, blockedPermissions);
                    } else if (pendingPermissions.size() > 0) {
                        requestNextPermissions(pendingPermissions);
                    } else if (anyEssentialButDenied && permissionRequest.isImplicit() && permissionRequest.isShowAsDialog()) {
                        showPermissionDialog(PermissionDialog.Type.SkullAndCrossbones, blockedPermissions);
                    } else {
                        releaseRequest();
                        finish();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onPermissionDialogButton() handles the clicks on ok/cancel buttons on the dialog
     * @param dialogInterface dialog interface that received the click
     * @param which what was clicked by the user
     * @param dialog dialog instance
     */
    @Override
    public void onPermissionDialogButton(DialogInterface dialogInterface, int which, PermissionDialog dialog) {
        PermissionDialog.Type dialogType = dialog.getType();

        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            Log.d(TAG, "positive button pressed");
            if (dialogType == PermissionDialog.Type.SkullAndCrossbones) {
                finishWithoutResult();
            } else if (dialogType == PermissionDialog.Type.Rationale) {
                handleRationalePositive(dialogPermissions);
            } else if (dialogType == PermissionDialog.Type.ProtectionOverride) {
                // Returning here skips cancel() below; handleProtectionOverrideResult has already
                // finished or moved on.
                handleProtectionOverrideResult(true, !dialog.isDontAskAgain());
                return;
            }
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            Log.d(TAG, "negative button pressed");
            if (dialogType == PermissionDialog.Type.SkullAndCrossbones) {
                openAppSettings();
            }
            else if (dialogType == PermissionDialog.Type.ProtectionOverride) {
                handleProtectionOverrideResult(false, !dialog.isDontAskAgain());
            }
            break;
        default:
            Log.d(TAG, "unknown button pressed");
            break;
        }

        Log.d(TAG, "dialog.cancel()");
        // Cancelling fires onPermissionDialogCancelled, which either finishes or, unless a button
        // above already finished the activity, continues with the pending permissions.
        dialogInterface.cancel();
    }

    @Override
    public void onPermissionDialogCancelled(DialogInterface dialogInterface) {
        Log.d(TAG, "onCancel() happened from the Dialog");
        if (pendingPermissions == null || pendingPermissions.size() <= 0) {
            // If we had no requests left to process - we can finish the activity
            Log.d(TAG, "finish() the activity");
            dialogInterface.dismiss();
            releaseRequest();
            finish();
        } else {
            dialogPermissions = null;
            dialogInterface.dismiss();

            // If we still have requests left, and no button has finished us, we should attempt them
            if (!isFinishing()) {
                requestNextPermissions(pendingPermissions);
            }
        }
    }

    @Override
    public void onLearnMoreClicked() {
        startLearnMoreActivity();
    }
}
