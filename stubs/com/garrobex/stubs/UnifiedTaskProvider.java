/*
 * Stand-in for the unified tasks app's provider (com.garrobex.unified.task.provider): a query on
 * content://…/list_item/filter/&lt;term&gt; answers the tasks whose text has a word starting with
 * the term, in the caller's projection and order. Rows go in through insert(content://…/list_item).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedTaskProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.task.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE list_item (_id INTEGER PRIMARY KEY, primary_text TEXT, secondary_text TEXT, due_date INTEGER,"
                        + " viewinfo TEXT, profile_value INTEGER DEFAULT 0)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return "list_item";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String match = wordMatch(uri.getLastPathSegment(), new String[] {"primary_text", "secondary_text"}, args);
        return select("list_item", projection, selection, selectionArgs, match, args.toArray(new String[0]),
                sortOrder, null);
    }
}
