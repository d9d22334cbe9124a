/*
 * Stand-in for the unified notes app's provider (com.garrobex.unified.note.provider): a query on
 * content://…/&lt;term&gt; answers the notes whose text has a word starting with the term, in the
 * caller's projection and order. Rows go in through insert(content://…/note).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNoteProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.note.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE note (_id INTEGER PRIMARY KEY, primary_text TEXT, secondary_text TEXT, timestamp INTEGER,"
                        + " viewinfo TEXT, profile_value INTEGER DEFAULT 0)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return "note";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String match = wordMatch(uri.getLastPathSegment(), new String[] {"primary_text", "secondary_text"}, args);
        return select("note", projection, selection, selectionArgs, match, args.toArray(new String[0]), sortOrder, null);
    }
}
