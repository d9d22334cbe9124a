/*
 * Stand-in for the account provider (authority com.garrobex.account.provider) of the messaging app:
 * the account, attribute and globalattribute tables of EntityLinkContract on SQLite, and call() for
 * com.garrobex.account.ACTION_ADD_ACCOUNT / ACTION_UPDATE_ACCOUNT taking an AccountValue under
 * "ACCOUNT_VALUE_PARCEL".
 */
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.common.util.BitmaskUtils;
import com.garrobex.contract.EntityLinkContract;

import java.util.List;

public class AccountProviderStub extends ContentProvider {

    public static final String AUTHORITY = EntityLinkContract.AUTHORITY;

    private static final String ADD = "com.garrobex.account.ACTION_ADD_ACCOUNT";
    private static final String UPDATE = "com.garrobex.account.ACTION_UPDATE_ACCOUNT";
    private static final String[] TABLES = {"account", "attribute", "globalattribute"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i * 2);
            MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null name makes SQLiteOpenHelper keep these tables in memory, so rows last only as
        // long as this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, application_icon INTEGER,"
                        + " application_name TEXT, capabilities INTEGER DEFAULT 0, cp_authority TEXT, description TEXT,"
                        + " display_name TEXT, local_acct_id INTEGER, name TEXT, package_name TEXT,"
                        + " status INTEGER DEFAULT 0, type TEXT, profile_id INTEGER, color INTEGER,"
                        + " show_splat INTEGER DEFAULT 0, application_icon_res_name TEXT,"
                        + " automatic_add_addresses_field_type INTEGER, automatic_add_addresses_list TEXT)");
                db.execSQL("CREATE TABLE attribute (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_key INTEGER,"
                        + " name TEXT, value, pim_type TEXT)");
                db.execSQL("CREATE TABLE globalattribute (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        final int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match / 2];
    }

    /** Adds "_id=?" for an item URI; args() appends the id to the selection arguments. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) % 2 == 0) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) % 2 == 0) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    private void notifyChange(String table) {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + table), null);
        getContext().getContentResolver().notifyChange(
                Uri.parse("content://" + EntityLinkContract.NOTIFIER_AUTHORITY + "/" + table), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String table = table(uri);
        final Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY + "/" + table));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = table(uri);
        final ContentValues row = new ContentValues(values);
        final Long id = row.getAsLong("_id");
        if (id != null && id <= 0) {
            row.remove("_id");
        }
        applyMask(row, 0);
        final long rowId = helper.getWritableDatabase().insert(table, null, row);
        notifyChange(table);
        return rowId < 0 ? null : Uri.parse("content://" + AUTHORITY + "/" + table + "/" + rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final String table = table(uri);
        final ContentValues row = new ContentValues(values);
        row.remove("_id");
        int count = 0;
        if (row.get("show_splat") instanceof String) {
            // A mask applies to each row's own value.
            try (Cursor cursor = query(uri, new String[]{"_id", "show_splat"}, selection, selectionArgs, null)) {
                while (cursor.moveToNext()) {
                    final ContentValues one = new ContentValues(row);
                    applyMask(one, cursor.getLong(1));
                    count += helper.getWritableDatabase().update(table, one, "_id=?",
                            new String[]{cursor.getString(0)});
                }
            }
        } else {
            count = helper.getWritableDatabase().update(table, row, where(uri, selection), args(uri, selectionArgs));
        }
        notifyChange(table);
        return count;
    }

    /** Turns a "show_splat | include & ~exclude" mask into the new value. */
    private static void applyMask(ContentValues row, long current) {
        final Object splat = row.get("show_splat");
        if (splat instanceof String) {
            final BitmaskUtils.ParsedMask mask = BitmaskUtils.parseMask("show_splat", (String) splat);
            row.put("show_splat", (current | mask.include) & ~mask.exclude);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final String table = table(uri);
        final int count = helper.getWritableDatabase().delete(table, where(uri, selection), args(uri, selectionArgs));
        notifyChange(table);
        return count;
    }

    /**
     * Adds or updates the account and its attributes; answers the account's URI.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!ADD.equals(method) && !UPDATE.equals(method)) {
            return null;
        }
        final Parcelable account = extras.getParcelable("ACCOUNT_VALUE_PARCEL");
        final Parcel parcel = Parcel.obtain();
        try {
            account.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final ContentValues values = ContentValues.CREATOR.createFromParcel(parcel);
            final List<?> attributes = parcel.readArrayList(account.getClass().getClassLoader());
            final Long rowId = values.getAsLong("_id");
            final long id;
            if (ADD.equals(method) || rowId == null || rowId <= 0) {
                id = ContentUris.parseId(insert(EntityLinkContract.AccountTable.CONTENT_URI, values));
            } else {
                id = rowId;
                update(ContentUris.withAppendedId(EntityLinkContract.AccountTable.CONTENT_URI, id), values, null, null);
            }
            for (Object attribute : attributes) {
                saveAttribute(id, (Parcelable) attribute);
            }
            final Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_RETURN_RESULT,
                    ContentUris.withAppendedId(EntityLinkContract.AccountTable.CONTENT_URI, id));
            return result;
        } finally {
            parcel.recycle();
        }
    }

    /** Stores one attribute, replacing the account's value of the same name and pim type. */
    private void saveAttribute(long accountId, Parcelable attribute) {
        final Parcel parcel = Parcel.obtain();
        try {
            attribute.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final ContentValues values = ContentValues.CREATOR.createFromParcel(parcel);
            values.remove("_id");
            values.put("account_key", accountId);
            final String pimType = values.getAsString("pim_type");
            final String[] args = pimType == null
                    ? new String[]{Long.toString(accountId), values.getAsString("name")}
                    : new String[]{Long.toString(accountId), values.getAsString("name"), pimType};
            if (helper.getWritableDatabase().update("attribute", values,
                    "account_key=? AND name=? AND pim_type " + (pimType == null ? "IS NULL" : "=?"), args) == 0) {
                helper.getWritableDatabase().insert("attribute", null, values);
            }
            notifyChange("attribute");
        } finally {
            parcel.recycle();
        }
    }
}
