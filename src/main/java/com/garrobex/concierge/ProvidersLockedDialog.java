package com.garrobex.concierge;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

/**
 * Shows a one-button alert while the queried provider reports itself locked. Subclasses handle the
 * click callbacks.
 */
public abstract class ProvidersLockedDialog implements AlertDialogs.ClickCallback {

    private Uri mContentUri;
    private String authority;
    private Context mContext;
    private String logTag;
    private String appName;


    /**
     * Constructor for the providers locked dialog.
     * @param context the activity in which the dialog should be displayed.
     * @param logTag the log tag of the app.
     * @param appName the name of the app that holds the context, used for dialog text generation.
     * @param contentUri the Uri that is queried for the lock state.
     * @param authority the provider authority that is queried for the lock state.
     */
    public ProvidersLockedDialog(Context context, String logTag, String appName,
                                 Uri contentUri, String authority) {
        // appName, contentUri and authority may be null. A null appName is formatted as the text
        // "null" in the dialog.
        if(context == null || logTag == null){
            throw new IllegalArgumentException("context, logTag and callback cannot be null.");
        }

        this.mContext = context;
        this.logTag = logTag;
        this.appName = appName;
        this.mContentUri = contentUri;
        this.authority = authority;
    }

    /**
     * Creates and shows the alert dialog if the providers are locked.
     *
     * @return a valid Dialog object if Providers are Locked, otherwise it returns null.
     */
    public final Dialog createLockedProvidersDialog() {
        final Concierge concierge = Concierge.getInstance();

        Dialog lockedProvidersDialog = null;

        // Nothing is shown or returned when the provider is unlocked.
        if (!concierge.queryContentProvider(mContext, mContentUri, authority).isLocked()) {
            Log.i(logTag, "Providers are unlocked.");
        } else {
            final Resources resources = mContext.getResources();
            final String title = String.format(resources.getString(
                    R.string.apiconcierge_bbci_providers_locked_title), appName);
            final String message = String.format(resources.getString(
                    R.string.apiconcierge_bbci_providers_locked), appName);
            final String okLabel = resources.getString(R.string.apiconcierge_dlg_ok_btn_lbl);

            // The dialog offers only the OK button and is shown by showAlert. This object
            // receives the clicks.
            lockedProvidersDialog = AlertDialogs.showAlert(mContext, this, title, message, okLabel);
        }
        // The dialog is already showing when returned. The caller must not show it again.
        return lockedProvidersDialog;
    }
}
