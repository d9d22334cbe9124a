/*
 * Stand-in for the Menu Service's registry provider (authority com.garrobex.menu.service), an
 * outside app on the device. /providers holds the registered menu providers per MIME type, on
 * SQLite; /resources holds the infrastructure's action resources (empty here).
 */
package com.garrobex.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garrobex.menu.contract.MenuContract;

/**
 * Keeps registered menu providers in an in-memory SQLite table, since the helper has no database
 * name. /providers queries filter by the first selection argument as MIME type, inserts add the
 * calling package (or this one), deletes match provider URI and MIME type, and changes notify the
 * providers content URI; /resources returns its rows, and other URIs give null or zero.
 */
public class MenuServiceRegistryProvider extends EmptyProvider {

    private static final int PROVIDERS = 1;
    private static final int RESOURCES = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MenuContract.AUTHORITY, MenuContract.ProvidersTable.PATH, PROVIDERS);
        MATCHER.addURI(MenuContract.AUTHORITY, MenuContract.ResourcesTable.PATH, RESOURCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE providers (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, "
                        + "provideruri TEXT, mimetype TEXT, isowner INTEGER)");
                db.execSQL("CREATE TABLE resources (action INTEGER, icon INTEGER, label INTEGER, "
                        + "shortcut INTEGER, secondary_label INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** /providers: selection args [mimetype]; /resources: every row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case PROVIDERS:
                Cursor c = (selectionArgs != null && selectionArgs.length > 0)
                        ? db.query("providers", projection, "mimetype = ?", new String[]{selectionArgs[0]}, null, null, "_id")
                        : db.query("providers", projection, null, null, null, null, "_id");
                c.setNotificationUri(getContext().getContentResolver(), MenuContract.ProvidersTable.CONTENT_URI);
                return c;
            case RESOURCES:
                return db.query("resources", projection, null, null, null, null, null);
            default:
                return null;
        }
    }

    /** Registers {mimetype, isowner, provideruri} for the calling package. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != PROVIDERS) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String caller = getCallingPackage();
        row.put(MenuContract.ProvidersTable.PACKAGE, caller != null ? caller : getContext().getPackageName());
        long id = helper.getWritableDatabase().insert("providers", null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(MenuContract.ProvidersTable.CONTENT_URI, null);
        return ContentUris.withAppendedId(MenuContract.ProvidersTable.CONTENT_URI, id);
    }

    /** Selection args [provideruri, mimetype]. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != PROVIDERS || selectionArgs == null || selectionArgs.length < 2) {
            return 0;
        }
        int count = helper.getWritableDatabase().delete("providers", "provideruri = ? AND mimetype = ?",
                new String[]{selectionArgs[0], selectionArgs[1]});
        if (count > 0) {
            getContext().getContentResolver().notifyChange(MenuContract.ProvidersTable.CONTENT_URI, null);
        }
        return count;
    }
}
