/*
 * Stand-in for the search providers that answer the generic form content://&lt;authority&gt;/search
 * ?search=&amp;limit= (extended results, settings, help; one instance per authority): the rows
 * whose primary or secondary text has a word starting with the term. Rows go in through
 * insert(content://&lt;authority&gt;/search).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class GenericSearchProvider extends SqliteSourceProvider {

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE search (_id INTEGER PRIMARY KEY, primary_text TEXT, secondary_text TEXT, viewinfo TEXT,"
                        + " imageuri TEXT)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return "search";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String match = wordMatch(uri.getQueryParameter("search"), new String[] {"primary_text", "secondary_text"}, args);
        return select("search", projection, selection, selectionArgs, match, args.toArray(new String[0]), sortOrder,
                uri.getQueryParameter("limit"));
    }
}
