/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), as far as the
 * phone-number lookup (ContactsContract.PhoneLookup) that UrlPrefixes.getContactName makes.
 * Phone rows are inserted through ContactsContract.CommonDataKinds.Phone.CONTENT_URI with NUMBER
 * and DISPLAY_NAME and kept in an in-memory SQLite database.
 */
package com.garrobex.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsPhoneLookupProvider extends EmptyProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, display_name TEXT)");
        return true;
    }

    private static boolean isPhoneLookup(Uri uri) {
        return uri.getPathSegments().size() == 2
                && uri.getPathSegments().get(0).equals(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isPhoneLookup(uri)) {
            // Any URI other than a phone-number lookup gives null in this stub, unlike the
            // device's contacts provider, which also serves its contacts, raw contacts and data
            // tables.
            return null;
        }
        final String wanted = uri.getLastPathSegment();
        final String[] columns = projection != null ? projection
                : new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.NUMBER};
        final MatrixCursor result = new MatrixCursor(columns);
        try (Cursor rows = db.rawQuery("SELECT _id, display_name, number FROM phones ORDER BY _id", null)) {
            while (rows.moveToNext()) {
                if (!PhoneNumberUtils.compare(rows.getString(2), wanted)) {
                    continue;
                }
                final Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        // Here _ID is the inserted phone row's own id, where the device's
                        // PhoneLookup gives the matching contact's id.
                        case ContactsContract.PhoneLookup._ID: row[i] = rows.getLong(0); break;
                        case ContactsContract.PhoneLookup.DISPLAY_NAME: row[i] = rows.getString(1); break;
                        case ContactsContract.PhoneLookup.NUMBER: row[i] = rows.getString(2); break;
                        default: row[i] = null;
                    }
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            return null;
        }
        final ContentValues row = new ContentValues();
        row.put("number", values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        row.put("display_name", values.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        return ContentUris.withAppendedId(uri, db.insert("phones", null, row));
    }
}
