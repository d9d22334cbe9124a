package com.garrobex.attachment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.CertificateContract;
import com.garrobex.contract.EntityLinkContract;
import com.garrobex.contract.UriAuthorities;
import com.garrobex.provider.ProviderContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helpers that build requestSync extras for resolving and validating certificates, and observe a
 * resolve result by query id.
 */
public final class CertSyncUtils {
    /**
     * Extra key set to 1 to request that certificates for recipients be resolved
     * from the remote store.
     */
    public final static String KEY_RESOLVE_CERTS_EMAILS = "ResolveRecipientsCertificates";

    /**
     * The KEY_RESOLVE_CERTS_EMAILS_LIST is used along with KEY_RESOLVE_CERTS_EMAILS to
     * indicate the email addresses for certificates that should be requested from
     * the remote store. The value for this string extra is a string representing a
     * list of email addresses delimited by ";".
     */
    public final static String KEY_RESOLVE_CERTS_EMAILS_LIST = "ResolveRecipientsCertificatesEmailList";

    /**
     * The KEY_QUERY_ID extra carries a query ID identifying a request to be observed.
     * If successful, the content observer with the given URI will receive a call to
     * onChange with the URI Sync/&lt;queryID&gt;
     * If an error occurs, the observer will receive a call to onChange with the URI
     * SyncError/&lt;queryID&gt;
     */
    public final static String KEY_QUERY_ID = "QueryID";

    // =====================================================================
    // Constants used to send validateCert extra with certificate filtering.
    // =====================================================================

    /**
     * The KEY_VALIDATE_CERT extra value is used to trigger a Validate Certificate request when
     * calling ContentResolver.requestSync().
     */
    public final static String KEY_VALIDATE_CERT = "validateCert";

    /**
     * The KEY_VALIDATE_CERT_CHECK_CRL extra value is used when calling ContentResolver.requestSync()
     * and is set to 1 to request a CRL check.
     */
    public final static String KEY_VALIDATE_CERT_CHECK_CRL = "validateCertCheckCRL";

    /**
     * The KEY_VALIDATE_CERT_CERTIFICATE extra value is used when calling ContentResolver.requestSync()
     * to include the certificate to be validated.
     */
    public final static String KEY_VALIDATE_CERT_CERTIFICATE = "validateCertCertificate";

    /**
     * The KEY_VALIDATE_CERT_CHAIN extra value is used when calling ContentResolver.requestSync()
     * to include the certificate chain, delimited by ";".
     */
    public final static String KEY_VALIDATE_CERT_CHAIN = "validateCertCertificateChain";

    private CertSyncUtils() {

    }

    /**
     * Request that the Certificate Content Provider resolve and retrieve certificates for
     * one or more recipients. A content observer listening for the sync result is registered
     * on the passed handler.
     *
     * @param recipients Iterable list of email addresses to resolve and request certificates for
     * @param accountId Account ID to resolve on
     * @param resolver ContentResolver to sync on
     * @param callback SyncCallback kept by the observer
     * @param handler Handler for the observer
     */
    public static void requestResolveRecipients(Iterable<String> recipients, String accountId, ContentResolver resolver,
            SyncCallback callback, Handler handler) {
        if (recipients == null || accountId == null || resolver == null) {
            throw new NullPointerException();
        }

        // The observer is registered before the sync is requested, so a result notified right
        // after the sync starts is not missed.
        final SyncObserver observer = new SyncObserver(callback, handler);
        observer.registerObservers(resolver);

        final Bundle extras = new Bundle();
        extras.putInt(KEY_RESOLVE_CERTS_EMAILS, 1);
        // Recipients "a" and "b" join to "a;b". An empty iterable joins to an empty string.
        extras.putString(KEY_RESOLVE_CERTS_EMAILS_LIST, TextUtils.join(";", recipients));
        // This id is the last path segment the observer waits for on both URIs.
        extras.putString(KEY_QUERY_ID, observer.queryId);

        // Get the account provider and source
        try (Cursor accountCursor = resolver.query(EntityLinkContract.AccountTable.CONTENT_URI,
                                        new String[] {
                                            "name",
                                            "type"
                                        },
                                        "_id=?",
                                        new String[] {
                                            accountId
                                        }, null)) {
            // If we haven't gotten any results, throw an exception
            if (accountCursor == null || !accountCursor.moveToFirst()) {
                throw new IllegalArgumentException("Invalid Account ID");
            }

            // Setup a sync for the system to trigger at the appropriate times
            final Account account = new Account(accountCursor.getString(0), accountCursor.getString(1));

            ContentResolver.requestSync(account, ProviderContracts.AUTHORITY, extras);
        }
    }

    /**
     * Request certificates from server related to the given certificate.
     * @param resolver ContentResolver to sync on
     * @param accountId Account ID to resolve on
     * @param cert String representation of validated cert
     * @param chain Chain of certificates, if available
     * @param checkCrl Whether or not to check a CRL for this certificate
     */
    public static void requestValidateCert(ContentResolver resolver, String accountId, String cert, ArrayList<String> chain, boolean checkCrl) {
        // Unlike requestResolveRecipients, bad input throws IllegalArgumentException, and empty
        // strings also count as bad.
        if (resolver == null || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(cert)) {
            throw new IllegalArgumentException(); // Invalid parameters, throw an exception
        }

        Bundle extras = new Bundle();
        extras.putInt(KEY_VALIDATE_CERT, 1);
        // The CRL key is left out when false. Its absence means no CRL check is requested.
        if (checkCrl) {
            extras.putInt(KEY_VALIDATE_CERT_CHECK_CRL, 1);
        }
        extras.putString(KEY_VALIDATE_CERT_CERTIFICATE, cert);
        // A null or empty chain omits the chain key. Certificates are joined with ";".
        if (chain != null && chain.size() > 0) {
            extras.putString(KEY_VALIDATE_CERT_CHAIN, TextUtils.join(";", chain));
        }

        // Get the account provider and source
        try (Cursor accountCursor = resolver.query(
                    EntityLinkContract.AccountTable.CONTENT_URI,
                    new String[] {
                        "name",
                        "type"
                    },
                    "_id=?",
                    new String[] {
                        accountId
                    }, null)) {
            // If we haven't gotten any results, throw an exception
            if (accountCursor == null || accountCursor.moveToFirst() == false) {
                throw new IllegalArgumentException("Invalid Account ID");
            } else {
                // Setup a sync for the system to trigger at the appropriate times
                final Account account = new Account(accountCursor.getString(0),
                                accountCursor.getString(1));
                // No query id or observer is attached here, so completion is not reported back to
                // the caller.
                ContentResolver.requestSync(account, ProviderContracts.AUTHORITY, extras);
            }
        }
    }

    /**
     * Check for the existence of a certificate for an email address.
     *
     * @param resolver ContentResolver to lookup details with
     * @param email Email address to check certificates for
     * @return true if a certificate exists, otherwise false
     */
    public static boolean hasCertificate(ContentResolver resolver, String email) {
        if (resolver == null || email == null) {
            throw new NullPointerException();
        }

        final Uri certUri = UriAuthorities.withAuthority(CertificateContract.CertificateColumns.CONTENT_URI, "com.garrobex.unified.cert.provider");
        try(Cursor cursor = resolver.query(certUri, new String[] {
                "_id"
            }, "email=?", new String[] {
                email
            }, null)) {

            // If result is null, check failed. Log and return false.
            if (cursor == null) {
                Logger.e(Logger.TAG, "Failed to query Certificate Content Provider");
                return false;
            }

            // Any number of matching rows above zero counts as having a certificate.
            return cursor.getCount() > 0;
        }
    }

    /**
     * Returns the email addresses from the list that do not appear in the cursor's email column.
     *
     * @param emails List of emails to check
     * @param cursor Cursor with an email column
     * @return ArrayList of email addresses not found in the cursor
     */
    public static ArrayList<String> filterUnknownEmails(List<String> emails, Cursor cursor) {
        if (emails == null || cursor == null) {
            throw new NullPointerException();
        }

        // Matching uses List.contains, so it is exact and case-sensitive. The result keeps the
        // input order and any duplicates.
        final ArrayList<String> knownEmails = readStringColumn(cursor, "email");
        final ArrayList<String> unknownEmails = new ArrayList<>(emails.size());

        for (final String email : emails) {
            if (!knownEmails.contains(email)) {
                unknownEmails.add(email);
            }
        }

        return unknownEmails;
    }

    /**
     * @param recipients Email addresses to include in the bundle
     * @return  Bundle with appropriate extras for requesting resolution of recipient certificate
     */
    public static Bundle buildResolveBundle(Iterable<String> recipients) {
        // These are the same resolve extras as requestResolveRecipients but without a query id, so
        // no SyncObserver can match the result.
        final Bundle extras = new Bundle();

        extras.putInt(KEY_RESOLVE_CERTS_EMAILS, 1);
        extras.putString(KEY_RESOLVE_CERTS_EMAILS_LIST, TextUtils.join(";", recipients));

        return extras;
    }

    private static ArrayList<String> readStringColumn(Cursor cursor, String columnName) {
        final int count = cursor.getCount();
        final int index = cursor.getColumnIndex(columnName);
        final ArrayList<String> values = new ArrayList<>(count);
        // A missing column yields an empty list, which makes every email unknown to
        // filterUnknownEmails.
        if (index != -1) {
            // The position is saved and restored so the caller's cursor is left where it was.
            final int pos = cursor.getPosition();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                values.add(cursor.getString(index));
            }
            cursor.moveToPosition(pos);
        }

        return values;
    }

    /**
     * The SyncCallback interface declares callbacks for Sync events
     */
    public interface SyncCallback {
        /**
         * Callback for a successful sync completion
         */
        void onSyncComplete();

        /**
         * Callback for a failed sync result
         */
        void onSyncFailed();
    }

    /**
     * SyncObserver provides an extension of ContentObserver that listens for changes on
     * Sync and SyncError URIs with the same query ID.
     */
    private static class SyncObserver extends ContentObserver {
        private final static int MATCH_SYNC = 0;
        private final static int MATCH_SYNC_ERROR = 1;

        private final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        static {
            // "*" matches any single segment, so onChange still has to check that the id is this
            // observer's.
            URI_MATCHER.addURI("com.garrobex.cert.provider", "Sync/*", MATCH_SYNC);
            URI_MATCHER.addURI("com.garrobex.cert.provider", "SyncError/*", MATCH_SYNC_ERROR);
        }

        private ContentResolver resolver;
        private final SyncCallback callback;
        private final String queryId;

        SyncObserver(SyncCallback callback, Handler handler) {
            super(handler);
            this.callback = callback;
            // A fresh random id per request keeps concurrent requests from completing each other.
            queryId = UUID.randomUUID().toString();
        }

        /**
         * With notifyForDescendants false, only these exact URIs notify. One observer instance is
         * registered on both.
         */
        public void registerObservers(ContentResolver resolver) {
            this.resolver = resolver;

            // Register on the Sync URI
            this.resolver.registerContentObserver(CertificateContract.SYNC_URI.buildUpon().appendPath(queryId).build(),
                    false, this);
            // Register on the Sync Error URI
            this.resolver.registerContentObserver(CertificateContract.SYNC_ERROR_URI.buildUpon().appendPath(queryId).build(),
                    false, this);
        }

        /**
         * A single unregister call detaches the observer from both URIs.
         */
        private void unregister() {
            if (this.resolver != null) {
                try {
                    this.resolver.unregisterContentObserver(this);
                } catch (IllegalStateException e) {
                    // The observer may already have been unregistered after a change on the other URI.
                    Logger.d(Logger.TAG, "CCP unregister");
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Unmatched URIs and changes for other query ids are ignored.
            final int uriType = URI_MATCHER.match(uri);
            switch (uriType) {
                case MATCH_SYNC:
                    if (queryId.equals(uri.getLastPathSegment())) {
                        handleSyncDone();
                    }
                    break;
                case MATCH_SYNC_ERROR:
                    if (queryId.equals(uri.getLastPathSegment())) {
                        handleSyncFailed();
                    }
                    break;
            }
        }

        /**
         * Success and failure both end observation of both URIs.
         */
        private void handleSyncDone() {
            unregister();
            callback.onSyncComplete();
        }

        private void handleSyncFailed() {
            unregister();
            callback.onSyncFailed();
        }
    }
}
