/*
 * Stand-in for the messaging app's sync adapter on the message provider's authority, as far as it
 * serves certificate requests (CertSyncUtils): a recipient resolve writes one Status row per address
 * (cert_status 1 when the certificate provider holds a certificate for it, else 0) and notifies
 * content://com.garrobex.cert.provider/Sync/<QueryID>; a request without addresses notifies
 * SyncError/<QueryID>. Robolectric only records requestSync, so performSync plays the sync manager.
 */
package com.garrobex.stubs;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.provider.ProviderContracts;

import org.robolectric.shadows.ShadowContentResolver;

public final class CertificateSyncStub {

    private static final Uri CONTENT_URI = Uri.parse("content://" + CertificateProviderStub.AUTHORITY);

    private CertificateSyncStub() {
    }

    /**
     * Runs the last sync requested for the account on the message provider's authority.
     */
    public static void performSync(Context context, Account account) {
        final Bundle extras = ShadowContentResolver.getStatus(account, ProviderContracts.AUTHORITY, true).syncExtras;
        if (extras == null || extras.getInt("ResolveRecipientsCertificates") != 1) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        final String queryId = extras.getString("QueryID");
        final String list = extras.getString("ResolveRecipientsCertificatesEmailList");
        if (TextUtils.isEmpty(list)) {
            resolver.notifyChange(Uri.withAppendedPath(CONTENT_URI, "SyncError/" + queryId), null);
            return;
        }
        for (String email : list.split(";")) {
            final ContentValues status = new ContentValues();
            status.put("email", email);
            try (Cursor cursor = resolver.query(Uri.withAppendedPath(CONTENT_URI, "Certificates"),
                    new String[]{"_id"}, "email=?", new String[]{email}, null)) {
                final boolean found = cursor != null && cursor.moveToFirst();
                status.put("cert_status", found ? 1 : 0);
                if (found) {
                    status.put("cert_id", cursor.getLong(0));
                }
            }
            status.put("response_status", 1);
            status.put("timestamp", System.currentTimeMillis());
            resolver.insert(Uri.withAppendedPath(CONTENT_URI, "Status"), status);
        }
        resolver.notifyChange(Uri.withAppendedPath(CONTENT_URI, "Sync/" + queryId), null);
    }
}
