/*
 * Stand-in base for the search source apps' content providers (no outside app is here): an
 * in-memory SQLite database whose rows a test or run inserts through insert(uri, values); each
 * subclass answers its app's search URIs with the rows matching the term.
 */
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class SqliteSourceProvider extends ContentProvider {

    protected SQLiteDatabase db;

    /** CREATE TABLE statements of this source. */
    protected abstract String[] schema();

    /** The table that the URI inserts into; by default the first path segment. */
    protected String tableFor(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(tableFor(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(tableFor(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(tableFor(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** SELECT over one table: the caller's selection ANDed with the source's own term match. */
    protected Cursor select(String table, String[] projection, String selection, String[] selectionArgs,
            String match, String[] matchArgs, String sortOrder, String limit) {
        String where = selection;
        String[] args = selectionArgs;
        if (match != null) {
            where = selection == null ? match : "(" + selection + ") AND (" + match + ")";
            args = concat(selectionArgs, matchArgs);
        }
        return db.query(table, projection, where, args, null, null, sortOrder, limit);
    }

    /** Patterns for a "word starts with the term" match over the given columns. */
    protected static String wordMatch(String term, String[] columns, java.util.List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (String column : columns) {
            if (sql.length() > 0) {
                sql.append(" OR ");
            }
            sql.append(column).append(" LIKE ? OR ").append(column).append(" LIKE ?");
            args.add(term + "%");
            args.add("% " + term + "%");
        }
        return sql.toString();
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
