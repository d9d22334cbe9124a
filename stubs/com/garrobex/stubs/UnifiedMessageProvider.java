/*
 * Stand-in for the unified message app's search (com.garrobex.unified.message.provider, the URI of
 * the "message.searchables" XML): message/search?ALL_COLUMN=&amp;limit= answers the messages (e-mail,
 * SMS, tweets) whose texts have a word starting with the term, within the caller's selection
 * (account ids, types) and order. Rows go in through insert(content://…/message).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedMessageProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.message.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE message (_id INTEGER PRIMARY KEY, account_id INTEGER, type INTEGER DEFAULT 0, mime_type TEXT,"
                        + " duid TEXT, primary_text TEXT, secondary_text TEXT, tertiary_text TEXT, timestamp INTEGER,"
                        + " state INTEGER DEFAULT 0, viewinfo TEXT, profile_value INTEGER DEFAULT 0)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return "message";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String match = wordMatch(uri.getQueryParameter("ALL_COLUMN"),
                new String[] {"primary_text", "secondary_text", "tertiary_text"}, args);
        return select("message", projection, selection, selectionArgs, match, args.toArray(new String[0]), sortOrder,
                uri.getQueryParameter("limit"));
    }
}
