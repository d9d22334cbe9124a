/*
 * Stand-in for the remote contacts directory search provider (a corporate directory reached by
 * directory id), authority com.garrobex.unified.directory.provider, as the remote contact search
 * of the assistant app (RemoteContactAdapter, res/xml/remote_contact_searchables.xml) asks it:
 * contacts/filter/<term>?directory=<id>&deferred_snippeting=1&limit=<n>, sorted as asked.
 * Rows go in through insert(content://…/contacts), each with its "directory".
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class RemoteDirectoryProvider extends SqliteSourceProvider {
    public static final String AUTHORITY = "com.garrobex.unified.directory.provider";
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, directory TEXT,"
                        + " display_name TEXT, company TEXT, title TEXT, lookup TEXT, photo_thumb_uri TEXT,"
                        + " account_name TEXT, mimetype TEXT, profile_value INTEGER DEFAULT 0,"
                        + " display_name_alt TEXT, phone_number TEXT, email TEXT, is_enterprise TEXT,"
                        + " account_type TEXT)"
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"filter".equals(segments.get(1))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String directory = uri.getQueryParameter("directory");
        List<String> args = new ArrayList<>();
        args.add(directory == null ? "" : directory);
        String match = "directory = ? AND (" + wordMatch(segments.get(2), new String[] {"display_name"}, args) + ")";
        return select("contacts", projection, selection, selectionArgs, match, args.toArray(new String[0]),
                sortOrder, uri.getQueryParameter("limit"));
    }
}
