/*
 * Stand-in for the unified contacts app's provider (com.garrobex.unified.contacts.provider):
 * contacts/filter/&lt;term&gt; answers the contacts whose name has a word starting with the term,
 * data answers Data rows (phones, e-mails) by the caller's selection; both honour ?limit=.
 * Rows go in through insert(content://…/contacts) and insert(content://…/data).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedContactsProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.contacts.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT,"
                        + " lookup TEXT, contact_status TEXT, account_name TEXT, profile_id INTEGER DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT, mimetype TEXT,"
                        + " data1 TEXT, data2 INTEGER, data3 TEXT, has_phone_number INTEGER DEFAULT 0,"
                        + " profile_id INTEGER DEFAULT 0)"
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String limit = uri.getQueryParameter("limit");
        if ("data".equals(segments.get(0))) {
            return select("data", projection, selection, selectionArgs, null, null, sortOrder, limit);
        }
        String term = segments.size() > 2 ? segments.get(2) : "";
        List<String> args = new ArrayList<>();
        String match = wordMatch(term, new String[] {"display_name"}, args);
        return select("contacts", projection, selection, selectionArgs, match, args.toArray(new String[0]),
                sortOrder, limit);
    }
}
