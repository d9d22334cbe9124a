/*
 * Stand-in for the certificate provider (authorities com.garrobex.cert.provider and
 * com.garrobex.unified.cert.provider) of the messaging app: its Certificates and Status tables on
 * SQLite. Sync results are notified on content://com.garrobex.cert.provider/Sync|SyncError/<QueryID>
 * by CertificateSyncStub.
 */
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CertificateProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.garrobex.cert.provider";
    public static final String UNIFIED_AUTHORITY = "com.garrobex.unified.cert.provider";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null name gives an in-memory database, so the Certificates and Status rows are lost
        // with this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Certificates (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT,"
                        + " description TEXT, certificate TEXT, origin INTEGER, issued_date INTEGER,"
                        + " expiry_date INTEGER, sha256 TEXT, sha1 TEXT, md5 TEXT, issuer_and_serial_number TEXT,"
                        + " subject_key TEXT, default2 INTEGER, timestamp INTEGER)");
                db.execSQL("CREATE TABLE Status (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT,"
                        + " cert_status INTEGER, response_status INTEGER, timestamp INTEGER, cert_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Certificates or Status; anything else is refused. */
    private static String table(Uri uri) {
        final String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!"Certificates".equals(table) && !"Status".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = table(uri);
        final long id = helper.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://" + AUTHORITY + "/" + table + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
