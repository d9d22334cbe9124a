/*
 * Stand-in for the two chat apps' providers (com.garrobex.unified.bbm.provider and
 * com.garrobex.unified.bbme.provider, one instance each): /SearchConversations?searchText=&amp;
 * suggestedMaxResults= answers the conversations whose title or preview has a word starting with
 * the text, newest first, timestamps in seconds. Rows go in through insert(content://…/Conversations).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchProvider extends SqliteSourceProvider {

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE Conversations (_id INTEGER PRIMARY KEY, title TEXT, timestamp INTEGER, avatarIcon TEXT,"
                        + " conversation_read INTEGER DEFAULT 0, preview TEXT, preview_icon TEXT, subtitle TEXT)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return "Conversations";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String match = wordMatch(uri.getQueryParameter("searchText"), new String[] {"title", "preview"}, args);
        return select("Conversations", projection, selection, selectionArgs, match, args.toArray(new String[0]),
                "timestamp DESC", uri.getQueryParameter("suggestedMaxResults"));
    }
}
