package com.garrobex.concierge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * This class provides a slightly more convenient method of creating alert
 * dialogs where all you want is the user to acknowledge a message.<br><br>
 *
 * <h2>Usage</h2>
 * The {@code showAlert(Context, ClickCallback, String, String, String)}
 * function displays an alert dialog with the title, the message and the
 * text to be displayed on the button.  When the button is pressed, the passed
 * {@code ClickCallback} will be called back.
 */
public class AlertDialogs {

    /**
     * The callback interface called when the user acknowledges the displayed
     * alert.
     */
    public interface ClickCallback {

        /**
         * Called when the user acknowledges the displayed alert.
         */
        void onConfirm();
    }

    /**
     * Show a non-cancelable dialog with an optional title and a single button
     *
     * @param context The application context
     * @param callback The callback called when the the button is pressed
     * @param title The title, or null for no title
     * @param message Text displayed by the dialog
     * @param okButtonLabel Text displayed on the button
     * @return The displayed dialog
     * @throws IllegalArgumentException if context, callback, message or okButtonLabel is null
     */
    public static Dialog showAlert(final Context context, final ClickCallback callback, final String title, final String message, final String okButtonLabel) {
        // Null checks run before any dialog is built, so a bad argument throws without anything
        // being shown.
        if (context == null || callback == null) {
            throw new IllegalArgumentException("context and callback cannot be null");
        }
        if (message == null || okButtonLabel == null) {
            throw new IllegalArgumentException("message and okButtonLabel cannot be null.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            // When title is null no title is set, so the dialog has no title area rather than an
            // empty one.
            builder = builder.setTitle(title);
        }
        // Because it is non-cancelable, back or an outside tap never closes the dialog; the single
        // button is the only way out, so onConfirm is the only exit path.
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // The builder's default button handling dismisses the dialog around this click, so
                // the callback need not dismiss it.
                callback.onConfirm();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is shown before it is returned, so the caller gets a live dialog it can
        // dismiss itself.
        dialog.show();
        return dialog;
    }
}
