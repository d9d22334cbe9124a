package com.garrobex.concierge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

/**
 * <p>The {@code ConciergeSupport} class provides some static utility methods
 * to assist with checking, installing and enabling packages, and with showing
 * the related confirmation dialogs.
 * The {@code isPackageInstalled(Context, String)} checks if a package is
 * installed on the device.
 */
public final class ConciergeSupport {

    /**
     * The callback interface called when the user interacts with the confirmation dialog.
     * The callback includes a package name which was included in the original request.
     */
    public interface ActionCallback {
        /**
         * Called when the user taps the OK button
         *
         * @param packageName The name of the package for this action
         */
        public void onAccept(String packageName);

        /**
         * Called when the user declines the request
         */
        public void onDecline();

        /**
         * Called when the user taps the cancel button
         */
        public void onCancel();
    }

    private static final String TAG = "ConciergeSupport";
    private static final String linkFormat = "%s<p><a href=\"%s\">%s</a>";

    /**
     * This holds the one dialog this class last showed; each new confirmation dismisses it first,
     * so at most one of these dialogs is up at a time.
     */
    private static AlertDialog currentDialog = null;

    /**
     * Kinds of dialog shown by this class
     */
    private enum DialogType {
        STARTUP, INSTALL, UPDATE, ENABLE
    }

    /**
     * Callback implementation that does nothing
     */
    public static class EmptyCallback implements ConciergeSupport.ActionCallback {
        @Override
        public void onAccept(String packageName) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDecline() {
        }

    }

    /**
     * Checks to see if the specified package is installed on the device.
     *
     * @param context Application context to be used to check for the package
     * @param packageName The name of the package to check for
     * @return true if the package is found, false if not
     */
    public static boolean isPackageInstalled(@NonNull final Context context, @NonNull final String packageName) {

        boolean result = false;

        try {
            // Flag 0 asks for no extra package details; only the presence or absence of
            // NameNotFoundException matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            result= true;
        } catch (PackageManager.NameNotFoundException e) {
            result= false;
        }

        return result;
    }

    /**
     * Checks whether the user has disabled the specified package on the device.
     *
     * @param context Application context to be used to check for the package
     * @param packageName The name of the package to check for
     * @return true if the package's enabled setting is
     *         {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED_USER}; false otherwise,
     *         including when the package is not found
     */
    public static boolean isPackageDisabledByUser(@NonNull final Context context, @NonNull final String packageName) {

        boolean result;
        int enabledState;

        try {
            // PackageManager throws IllegalArgumentException for an unknown package, which is
            // caught below and reported as false.
            enabledState = context.getPackageManager().getApplicationEnabledSetting(packageName);
            // Only the user-disabled state yields true; the default, enabled and other disabled
            // states all return false.
            if(enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                result= true;
            }
            else {
                result= false;
            }
        } catch (IllegalArgumentException e) {
            result= false;
        }

        return result;
    }

    /**
     * This method displays the app installation page in whatever app provides
     * support for "market://" links.
     *
     * @param context used to launch the store activity
     * @param packageName The name of the package to install
     * @return True if the store activity was launched; false if there was an error
     */
    public static boolean installPackage(@NonNull final Context context, @NonNull final String packageName) {

        boolean result;

        try {
            // Any failure to start the activity, for example no app handling market links, is
            // logged and reported as false rather than thrown.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + packageName)));
            result= true;
        } catch (Exception e) {
            Log.e(TAG, "Error installing package " + packageName, e);
            result= false;
        }

        return result;
    }


    /**
     * Shows the startup dialog, whose message ends with a "learn more" link.
     * Nothing is shown if the developer chose to ignore these dialogs.
     *
     * @param context Context in which the dialog is displayed
     * @param packageName The name of the package passed back on acceptance
     * @param appName The name of the application, inserted into the title and message
     * @param actionCallback A callback to indicate the user action
     */
    static void showStartupDialog(final Context context, final String packageName, @NonNull final String appName, final ActionCallback actionCallback) {

        // Once the Dev Ignore button has set this flag, every show method returns early and no
        // callback is called.
        if (Concierge.getInstance().enabled) {return;}

        final Resources resources = context.getResources();
        final String title = String.format(resources.getString(R.string.apiconcierge_startup_dlg_title), appName);
        final String learnMoreText = resources.getString(R.string.apiconcierge_permission_dialog_learn_more);
        final String learnMoreUrl = resources.getString(R.string.apiconcierge_permission_dialog_kb_link);
        final String fullMsg = String.format(resources.getString(R.string.apiconcierge_startup_dlg_msg), appName);
        final String okText = resources.getString(R.string.apiconcierge_startup_dlg_ok_btn_lbl);
        final String cancelText = resources.getString(R.string.apiconcierge_dlg_cancel_btn_lbl);
        // The link is appended after the message as a new paragraph, in the form message<p><a
        // href=url>text</a>, before the HTML is parsed into styled text.
        final String linkHtml = String.format(linkFormat, fullMsg, learnMoreUrl, learnMoreText);
        final Spanned styledHtml = Html.fromHtml(linkHtml);

        showConfirmDialog(DialogType.STARTUP, context, packageName, actionCallback, title, styledHtml, okText, cancelText);
    }


    /**
     * Prompts the user to install the package on the device.
     * Nothing is shown if the developer chose to ignore these dialogs.
     *
     * @param context Context in which the dialog is displayed
     * @param packageName The name of the package to install
     * @param appName The name of the application, inserted into the title and message
     * @param actionCallback A callback to indicate the user action
     */
    static void showInstallDialog(final Context context, final String packageName, @NonNull final String appName, final ActionCallback actionCallback) {

        if (Concierge.getInstance().enabled) {return;}

        final Resources resources = context.getResources();
        final String title = String.format(resources.getString(R.string.apiconcierge_install_dlg_title), appName);
        final String msg = String.format(resources.getString(R.string.apiconcierge_install_dlg_msg), appName);
        final String okText = resources.getString(R.string.apiconcierge_install_dlg_ok_btn_lbl);
        final String cancelText = resources.getString(R.string.apiconcierge_dlg_cancel_btn_lbl);

        showConfirmDialog(DialogType.INSTALL, context, packageName, actionCallback, title, msg, okText, cancelText);
    }


    /**
     * Prompts the user to update the package on the device.
     * Nothing is shown if the developer chose to ignore these dialogs.
     *
     * @param context Context in which the dialog is displayed
     * @param packageName The name of the package to update
     * @param appName The name of the application, inserted into the title and message
     * @param actionCallback A callback to indicate the user action
     */
    static void showUpdateDialog(final Context context, final String packageName, @NonNull final String appName, final ActionCallback actionCallback) {

        if (Concierge.getInstance().enabled) {return;}

        final Resources resources = context.getResources();
        final String title = String.format(resources.getString(R.string.apiconcierge_update_dlg_title), appName);
        final String msg = String.format(resources.getString(R.string.apiconcierge_update_dlg_msg), appName);
        final String okText = resources.getString(R.string.apiconcierge_update_dlg_ok_btn_lbl);
        final String cancelText = resources.getString(R.string.apiconcierge_dlg_cancel_btn_lbl);

        showConfirmDialog(DialogType.UPDATE, context, packageName, actionCallback, title, msg, okText, cancelText);
    }


    /**
     * Prompts the user to enable the package. This dialog has no secondary button.
     * Nothing is shown if the developer chose to ignore these dialogs.
     *
     * @param context Context in which the dialog is displayed
     * @param packageName The name of the package to enable
     * @param appName The name of the application, inserted into the title and message
     * @param actionCallback A callback to indicate the user action
     */
    static void showEnableDialog(final Context context, final String packageName, @NonNull final String appName, final ActionCallback actionCallback) {

        if (Concierge.getInstance().enabled) {return;}

        final Resources resources = context.getResources();
        final String title = String.format(resources.getString(R.string.apiconcierge_enable_dlg_title), appName);
        final String msg = String.format(resources.getString(R.string.apiconcierge_enable_dlg_msg), appName);
        final String okText = resources.getString(R.string.apiconcierge_dlg_ok_btn_lbl);

        // Passing null for the cancel label leaves the enable dialog with only the accept button
        // and the optional developer button.
        showConfirmDialog(DialogType.ENABLE, context, packageName, actionCallback, title, msg, okText, null);
    }


    /**
     * Dismisses any dialog currently shown by this class and shows a new confirmation dialog.
     *
     * @param dialogType Kind of dialog to show
     * @param context Context in which the dialog is displayed
     * @param packageName The name of the package passed back on acceptance
     * @param actionCallback A callback to indicate the user action
     * @param title The title of the dialog
     * @param message The message to be displayed in the dialog
     * @param okButtonText The button text for an accepting action
     * @param cancelButtonText The button text for a cancelling action, or null for no such button
     */
    private static void showConfirmDialog(final DialogType dialogType, @NonNull final Context context, @NonNull final String packageName, @NonNull final ActionCallback actionCallback,
            final String title, @NonNull final CharSequence message,
            @NonNull final String okButtonText, final String cancelButtonText) {

        AlertDialog dialog;

        if (currentDialog != null) {
            try {
                // dismiss can throw IllegalArgumentException when the old dialog's window is gone;
                // that is ignored so the new dialog still shows.
                currentDialog.dismiss();
            } catch (IllegalArgumentException ex) {
            }
        }

        // Only install and update dialogs get a package receiver, since only those can be answered
        // by the package appearing or being replaced.
        if(dialogType == DialogType.INSTALL || dialogType == DialogType.UPDATE) {
            // Auto-dismiss does not apply to STARTUP or ENABLE
            // Use a package receiver to signal replacement/installation as an event for dialog auto dismissal
            final PackageChangeReceiver receiver = new PackageChangeReceiver(packageName);
            dialog = buildDialog(context, packageName, actionCallback, title, message, okButtonText, cancelButtonText, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    try {
                        // The receiver is unregistered on every dismissal, whether by a button, by
                        // a package event or by a newer dialog replacing this one.
                        context.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException ex) {
                        // The receiver was already unregistered
                    } finally {
                        // Only clear currentDialog if it is the dialog being dismissed;
                        // it may already refer to a newly created dialog
                        if (currentDialog == dialog) {
                            // A newer dialog may already have replaced currentDialog; clearing it
                            // unconditionally would lose track of that dialog.
                            currentDialog = null;
                        }
                    }
                }
            });
            // Set a listener that dismisses the dialog on receiving a broadcast
            receiver.addListener(new PackageChangeReceiver.PackageChangeListener() {
                @Override
                public void onPackageChanged(final String event) {
                    // This dismisses whatever dialog is current when the event arrives; the
                    // resulting dismissal unregisters this receiver.
                    currentDialog.dismiss();
                }
            });
            // Register the receiver to listen to system package add/replace events
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            intentFilter.addDataScheme("package");
            // Registration happens before the dialog is shown, so a package event arriving while
            // it is visible is received.
            context.registerReceiver(receiver, intentFilter);
        }
        else {
            // Do not use an OnDismissListener; these dialogs are not auto-dismissed
            dialog = buildDialog(context, packageName, actionCallback, title, message, okButtonText, cancelButtonText, null);
        }

        // currentDialog is set before show, so the receiver listener and the next call can see
        // this dialog.
        currentDialog = dialog;
        dialog.show();

        if ((dialogType == DialogType.STARTUP) && (message instanceof Spanned)) {
            // The message view exists only after show, so link clicks can be enabled only at this
            // point; without a movement method the learn-more link is not clickable.
            TextView tv = (TextView)currentDialog.findViewById(android.R.id.message);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Assemble the alert dialog with the passed settings and parameters
     *
     * @param context The target application context
     * @param packageName The name of the package passed back on acceptance
     * @param actionCallback A callback to indicate the user action
     * @param title The title of the dialog
     * @param message The message to be displayed in the dialog
     * @param okButtonText The button text for an accepting action
     * @param cancelButtonText The button text for a cancelling action
     * @param listener Extended listener for dialog dismissal (auto-dismiss), null to disable
     * @return The built {@link AlertDialog}
     */
    private static AlertDialog
    buildDialog(final Context context, final String packageName, final ActionCallback actionCallback, final String title, final CharSequence message, final String okButtonText, final String cancelButtonText, final DialogInterface.OnDismissListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) { builder.setTitle(title); }
        builder.setMessage(message);
        // The dialog is not cancelable, so the user has to pick a button.
        builder.setCancelable(false);
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Only acceptance passes the package name back; onCancel takes no arguments.
                actionCallback.onAccept(packageName);
            }
        });

        if (cancelButtonText != null) {
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    actionCallback.onCancel();
                }
            });
        }

        // Developer option to stop showing these dialogs
        if(Concierge.getInstance().checkIgnoredAllowed(context)) {
            // Pressing this button turns on the flag checked by the show methods, so later dialogs
            // are skipped for as long as that flag stays set.
            builder.setNeutralButton("Dev Ignore", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Concierge.getInstance().enabled = true;
                }
            });
        }

        // dismiss listener not specified for STARTUP and ENABLE
        if(listener != null) {
            builder.setOnDismissListener(listener);
        }

        return builder.create();
    }

    /**
     * Constructor
     */
    private ConciergeSupport() {
        // Don't allow instantiation
    }
}
