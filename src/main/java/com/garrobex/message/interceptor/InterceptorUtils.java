package com.garrobex.message.interceptor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public final class InterceptorUtils {

    private static final String TAG = "InterceptorUtilities";

    /**
     * This class should never be instantiated
     */
    private InterceptorUtils() {
        // do nothing
    }

    public static Intent createInterceptIntent(String actionType, long messageId, Uri messageUri, Uri bodyUri, Uri[] attachmentUris) {
        Intent tempIntent = new Intent(actionType);
        // Setting data and type together clears any type; a null type matches only filters that
        // declare no MIME type.
        tempIntent.setDataAndType(messageUri, null);
        // These are EXTRA
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_ACCOUNT_ID, messageId);
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_MESSAGE_BODY_URI, bodyUri);
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_ATTACHMENT_URIS, attachmentUris);
        return tempIntent;
    }

    public static Intent createInterceptIntentWithType(String actionType, long messageId, Uri messageUri, String mimeType, Uri bodyUri, Uri[] attachmentUris) {
        Intent tempIntent = new Intent(actionType);
        // The supplied mimeType is set together with the message URI.
        tempIntent.setDataAndType(messageUri, mimeType);
        // These are EXTRA
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_ACCOUNT_ID, messageId);
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_MESSAGE_BODY_URI, bodyUri);
        tempIntent.putExtra(MessageInterceptExtras.EXTRA_ATTACHMENT_URIS, attachmentUris);
        return tempIntent;
    }

    /**
     * Either argument may be null; its key is then absent, not stored as null, so getContentValues
     * returns null for it.
     */
    public static Bundle buildResultExtras(ContentValues cv, ContentValues extraCv) {
        Bundle resultExtras = new Bundle();

        if (cv != null) {
            resultExtras.putParcelable(MessageInterceptExtras.EXTRA_MESSAGE_VALUES, cv);
        }

        if (extraCv != null) {
            resultExtras.putParcelable(MessageInterceptExtras.EXTRA_MESSAGE_EXTRAS, extraCv);
        }

        return resultExtras;
    }

    /**
     * Converts a flag to an action string for intercepting a Message.
     * 
     * @param flags the message state flags
     * @return the string for the action type
     */
    public static String actionForFlags(long flags) {
        String action;
        // the incoming bit is checked first, then the outgoing bit
        if ((flags & 2L) != 0) {
            action = MessageInterceptExtras.ACTION_INTERCEPT_INCOMING_MESSAGE;
        } else if ((flags & 0x40000000000L) != 0) {
            action = MessageInterceptExtras.ACTION_INTERCEPT_OUTGOING_MESSAGE;
        } else {
            action = MessageInterceptExtras.ACTION_INTERCEPT_ATL_STATE_MESSAGE;
        }

        return action;
    }

    /**
     * Returns true if there is at least one Receiver with the supplied intent action
     */
    public static boolean hasReceiverForUri(final Context context, final String intentAction, final Uri messageUri) {
        Intent intent = new Intent(intentAction);
        intent.setData(messageUri);

        return hasReceivers(context, intent);
    }

    /**
     * Returns true if there is at least one Receiver with the supplied intent action
     */
    public static boolean hasReceiverForUriAndType(final Context context, final String intentAction, final Uri messageUri, final String type) {
        Intent intent = new Intent(intentAction);
        intent.setDataAndType(messageUri, type);

        return hasReceivers(context, intent);
    }

    private static boolean hasReceivers(final Context context, Intent intent) {
        /* Check is resolvable */
        PackageManager packageManager = context.getPackageManager();
        // GET_RESOLVED_FILTER only adds the matched filter to each result; the size check counts
        // receivers whatever that flag returns.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);

        return receivers.size() > 0;
    }
}
