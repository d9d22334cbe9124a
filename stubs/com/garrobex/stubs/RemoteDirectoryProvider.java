/*
 * Stand-in for the remote contacts directory search provider (a corporate directory reached by
 * directory id), authority com.garrobex.unified.directory.provider, as the remote contact search
 * of the assistant app (RemoteContactAdapter, res/xml/remote_contact_searchables.xml) asks it:
 * contacts/filter/<term>?directory=<id>&deferred_snippeting=1&limit=<n>, sorted as asked.
 * Rows live in an in-memory SQLite table; insert on "contacts" adds one (with its "directory").
 */
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class RemoteDirectoryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garrobex.unified.directory.provider";
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, directory TEXT,"
                + " display_name TEXT, company TEXT, title TEXT, lookup TEXT, photo_thumb_uri TEXT,"
                + " account_name TEXT, mimetype TEXT, profile_value INTEGER DEFAULT 0,"
                + " display_name_alt TEXT, phone_number TEXT, email TEXT, is_enterprise TEXT,"
                + " account_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"contacts".equals(segments.get(0)) || !"filter".equals(segments.get(1))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String term = segments.get(2);
        String directory = uri.getQueryParameter("directory");
        String limit = uri.getQueryParameter("limit");
        return db.query("contacts", projection,
                "directory = ? AND (display_name LIKE ? OR display_name LIKE ?)",
                new String[]{directory == null ? "" : directory, term + "%", "% " + term + "%"},
                null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CONTACTS_URI, db.insert("contacts", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, selection, selectionArgs);
    }
}
