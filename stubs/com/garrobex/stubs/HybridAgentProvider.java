/*
 * Stand-in for the hybrid agent's content provider (authority "hybridclientcontentprovider") of
 * the infrastructure app com.garrobex.infrastructure. It answers the cross-profile state calls and
 * carries proxied provider operations and commands over to the "other profile", which under
 * Robolectric is this same process.
 */
package com.garrobex.stubs;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.garrobex.hybridagentclient.CrossProfileState;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HybridAgentProvider extends ContentProvider {

    public static final String AUTHORITY = "hybridclientcontentprovider";

    private static final String STATE_METHOD = "com.garrobex.HybridAgent.getCrossProfileState";
    private static final String PACKAGE_ENABLED_METHOD = "com.garrobex.HybridAgent.getCrossProfilePackageEnabled";
    private static final String CALL_COMMAND = "com.garrobex.hybridagent.callCommand";
    private static final String PREFIX = "com.garrobex.hybridagent.";
    private static final String RESULT = PREFIX + "method.result";

    /**
     * The device policy's answer: whether work and personal profile may talk to each other.
     */
    public volatile boolean crossProfileEnabled = true;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final Bundle result = new Bundle();
        if (STATE_METHOD.equals(method)) {
            result.putSerializable(method + ".result",
                    crossProfileEnabled ? CrossProfileState.ENABLED : CrossProfileState.DISABLED);
        } else if (PACKAGE_ENABLED_METHOD.equals(method)) {
            result.putBoolean(method + ".result", crossProfileEnabled);
        } else if (CALL_COMMAND.equals(method)) {
            if (!crossProfileEnabled) {
                throw new SecurityException("cross-profile access is disabled");
            }
            return command(extras);
        }
        return result;
    }

    /**
     * Runs a command in the other profile: the sync manager's methods, else the named provider's
     * call().
     */
    private Bundle command(Bundle args) {
        final String method = args.getString(PREFIX + "method");
        final String authority = args.getString(PREFIX + "authority");
        final Bundle extras = args.getBundle(PREFIX + "extras");
        final Account account = extras != null ? extras.getParcelable(PREFIX + "account") : null;
        final Bundle result = new Bundle();
        switch (method) {
            case PREFIX + "method.getIsSyncable":
                result.putInt(RESULT, ContentResolver.getIsSyncable(account, authority));
                return result;
            case PREFIX + "method.getSyncAutomatically":
                result.putBoolean(RESULT, ContentResolver.getSyncAutomatically(account, authority));
                return result;
            case PREFIX + "method.isSyncActive":
                result.putBoolean(RESULT, ContentResolver.isSyncActive(account, authority));
                return result;
            case PREFIX + "method.isSyncPending":
                result.putBoolean(RESULT, ContentResolver.isSyncPending(account, authority));
                return result;
            case PREFIX + "method.getSyncAdapterTypes":
                result.putParcelableArray(RESULT, ContentResolver.getSyncAdapterTypes());
                return result;
            case PREFIX + "method.requestSync":
                if (account != null) {
                    ContentResolver.requestSync(account, authority, extras.getBundle(PREFIX + "extras"));
                } else {
                    ContentResolver.requestSync(extras.getParcelable(PREFIX + "syncrequest"));
                }
                return result;
            default:
                return getContext().getContentResolver().call(Uri.parse(authority), method,
                        args.getString(PREFIX + "arg"), extras);
        }
    }

    /**
     * content://hybridclientcontentprovider/query?content://USER@ENCODED_URI#UID -> ENCODED_URI
     */
    private Uri target(Uri proxyUri) {
        if (!crossProfileEnabled) {
            throw new SecurityException("cross-profile access is disabled");
        }
        final String query = proxyUri.getEncodedQuery();
        try {
            return Uri.parse(URLDecoder.decode(query.substring(query.indexOf('@') + 1), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getContext().getContentResolver().query(target(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return getContext().getContentResolver().getType(target(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return getContext().getContentResolver().insert(target(uri), values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return getContext().getContentResolver().bulkInsert(target(uri), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getContext().getContentResolver().delete(target(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getContext().getContentResolver().update(target(uri), values, selection, selectionArgs);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        return getContext().getContentResolver().openTypedAssetFileDescriptor(target(uri), mimeTypeFilter, opts);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return getContext().getContentResolver().openFileDescriptor(target(uri), mode);
    }
}
