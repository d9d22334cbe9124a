/*
 * Base for message-intercepting broadcast receivers. onReceive runs a permission check, stores the
 * intent and hands it to the subclass's onIntercept. Helpers read the message, body and attachment
 * URIs from that intent, and read or write ContentValues in the broadcast's result extras,
 * recording each written key in a dirty list that is passed on with the extras. The update and
 * delete helpers go through the ContentResolver; when they change the intercepted message's own
 * URI they clear the result extras, and delete also aborts the broadcast. The intent getters
 * return null until a permitted intent has arrived, because currentIntent is set only then.
 */
package com.garrobex.message.interceptor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garrobex.concierge.Concierge;

import java.util.ArrayList;

public abstract class InterceptorReceiver extends BroadcastReceiver {

    private static final String TAG = "InterceptorReceiver";
    /**
     * Set only when the permission check passes, and left in place after onIntercept returns; read
     * by the URI getters and matchesCurrentUri.
     */
    private Intent currentIntent = null;

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, this.getClass().getSimpleName() + "::OnReceive()->begin");
        Concierge concierge = Concierge.getInstance();
        // Targets the intent at this receiver class before it is wrapped in a broadcast
        // PendingIntent for the permission check.
        intent.setClass(context, getClass());
        // onIntercept runs only after this check passes; the getters below serve it the intent.
        if (concierge.checkPermissionsFromIntent(context, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE), intent).isAllPermissionsGranted()) {
            // Stored before onIntercept so the getters work inside the callback.
            currentIntent = intent;
            onIntercept(context, intent);
            Log.i(TAG, this.getClass().getSimpleName() + "::OnReceive()->end");
        } else {
            Log.w(TAG, "missing BBCI essential permissions, skipping");
        }
    }

    /**
     * Handles an intercepted intent.
     * 
     * @param context the context
     * @param intent the intercepted intent
     */
    public abstract void onIntercept(Context context, Intent intent);

    /**
     * Aborts the ordered broadcast so that later receivers in the sequence do not get the
     * intercepted intent.
     */
    public final void stopInterception() {
        Log.i(TAG, this.getClass().getSimpleName() + "::stopInterceptionChain()");
        abortBroadcast();
    }

    public static Cursor queryResolver(Context context, Uri messageUri, String[] projection, String selection, String[] selectionArgs, String sort) {
        return context.getContentResolver().query(messageUri, projection, selection, selectionArgs, sort);
    }

    public static Uri insertResolver(Context context, Uri messageUri, ContentValues cv) {
        return context.getContentResolver().insert(messageUri, cv);
    }

    public final int updateResolver(Context context, Uri messageUri, ContentValues cv, String selection, String[] selectionArgs) {
        Log.i(TAG, this.getClass().getSimpleName() + "::cpUpdate()");
        final int affectedRows = context.getContentResolver().update(messageUri, cv, selection, selectionArgs);

        // Clears the result extras only if at least one row changed and the URI equals the
        // intercepted intent's data URI, so saved values and the dirty list are not passed on for
        // that message.
        if (affectedRows > 0 && matchesCurrentUri(messageUri)) {
            setResultExtras(null);
        }

        return affectedRows;
    }

    public final int deleteResolver(Context context, Uri messageUri, String selection, String[] selectionArgs) {
        Log.i(TAG, this.getClass().getSimpleName() + "::cpDelete()");
        final int affectedRows = context.getContentResolver().delete(messageUri, selection, selectionArgs);

        if (affectedRows > 0 && matchesCurrentUri(messageUri)) {
            // Clears the extras, aborts the broadcast, then sets the result code to RESULT_ABORTED
            // (1001) for the deleted message.
            setResultExtras(null);
            abortBroadcast();
            setResultCode(MessageInterceptExtras.RESULT_ABORTED);
        }

        return affectedRows;
    }

    public final Uri getMessageBodyUri() {
        return currentIntent != null ? currentIntent.getParcelableExtra(MessageInterceptExtras.EXTRA_MESSAGE_BODY_URI) : null;
    }

    public final Uri[] getAttachmentUris() {
        Uri[] attachmentUris = null;
        if (currentIntent != null) {
            Parcelable[] uris = currentIntent.getParcelableArrayExtra(MessageInterceptExtras.EXTRA_ATTACHMENT_URIS);

            // A missing or zero-length extra gives null, not an empty array.
            if (uris != null && uris.length > 0) {
                attachmentUris = new Uri[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    attachmentUris[i] = (Uri) uris[i];
                }
            }
        }

        return attachmentUris;
    }

    public final Uri getMessageUri() {
        return currentIntent != null ? currentIntent.getData() : null;
    }

    /**
     * If this returns null, then how you deal with modifying the object is up to you. If you still
     * have the URI, you can make changes normally.
     * 
     * @return the message values from the result extras, or null if there are none
     */
    public final ContentValues getMessageValues() {
        return getContentValues(MessageInterceptExtras.EXTRA_MESSAGE_VALUES);
    }

    public final ContentValues getMessageExtras() {
        return getContentValues(MessageInterceptExtras.EXTRA_MESSAGE_EXTRAS);
    }

    public final boolean saveMessageValues(ContentValues cv) {
        Log.i(TAG, this.getClass().getSimpleName() + "::saveMessageValues()");
        final boolean success = saveValues(MessageInterceptExtras.EXTRA_MESSAGE_VALUES, cv);
        if (success) {
            // RESULT_SAVED (1000) is set only when the values were stored.
            setResultCode(MessageInterceptExtras.RESULT_SAVED);
        }
        return success;
    }

    public final boolean saveExtraMessageValues(ContentValues cv) {
        Log.i(TAG, this.getClass().getSimpleName() + "::saveExtraMessageValues()");
        final boolean success = saveValues(MessageInterceptExtras.EXTRA_MESSAGE_EXTRAS, cv);
        if (success) {
            setResultCode(MessageInterceptExtras.RESULT_SAVED);
        }
        return success;
    }

    public final ContentValues getContentValues(String key) {
        ContentValues cv = null;
        // Passing false returns null when there are no result extras instead of creating an empty
        // bundle.
        Bundle b = getResultExtras(false);

        if (b != null) {
            cv = b.getParcelable(key);
        }

        return cv;
    }

    public final boolean saveValues(String key, ContentValues cv) {
        boolean success = true;
        // Passing true creates an empty result bundle if none exists, so values can be saved even
        // when no earlier receiver set extras.
        Bundle b = getResultExtras(true);

        if (b != null) {
            b.putParcelable(key, cv);
            // Records the key in the dirty list before the bundle is set back as the broadcast's
            // result extras.
            markDirty(b, key);
            setResultExtras(b);
        } else {
            success = false;
        }

        return success;
    }

    public ArrayList<String> getDirtyObjects() {
        ArrayList<String> dirtyObjects = new ArrayList<String>();
        // Without result extras this returns a new empty list.
        Bundle b = getResultExtras(false);

        if (b != null) {
            dirtyObjects = getDirtyList(b); // the returned list is the same object as the internal collection.
        }

        return dirtyObjects;
    }

    /* Internal utility methods */
    private boolean matchesCurrentUri(Uri messageUri) {
        // False before any permitted intent; otherwise compares the stored intent's data URI with
        // the given one.
        return currentIntent != null ? currentIntent.getData().equals(messageUri) : false;
    }

    private static void markDirty(Bundle b, String key) {
        ArrayList<String> toModify = getDirtyList(b);

        // A key already in the list is written back at its own index, so it is never duplicated; a
        // new key is appended. With [MESSAGE_VALUES], saving extras gives [MESSAGE_VALUES,
        // MESSAGE_EXTRAS], and saving values again leaves that list unchanged.
        int index = toModify.indexOf(key);
        if (index > -1 && index < toModify.size()) {
            toModify.set(index, key);
        } else {
            toModify.add(key);
        }

        b.putStringArrayList(MessageInterceptExtras.EXTRA_DIRTY_OBJECTS, toModify);
    }

    private static ArrayList<String> getDirtyList(Bundle b) {
        ArrayList<String> dirtyObjs = b.getStringArrayList(MessageInterceptExtras.EXTRA_DIRTY_OBJECTS);
        // A missing list yields a fresh empty list that reaches the bundle only when markDirty
        // puts it back.
        return dirtyObjs == null ? new ArrayList<String>() : dirtyObjs;
    }
}
