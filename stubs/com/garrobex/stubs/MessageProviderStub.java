/*
 * Stands in for the message app's content provider (ProviderContracts.AUTHORITY,
 * com.garrobex.message.provider), which the message and folder client library reads and writes.
 * Keeps the message, body, contact, conversation, attachment, email attachment, folder and folder
 * attribute tables in an in-memory SQLite database.
 */
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.common.util.BitmaskUtils;
import com.garrobex.contract.MessageContract;
import com.garrobex.provider.ProviderContracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the first path segment of each contract URI to a table, which is created in an in-memory
 * SQLite database on first use, and serves generic query, insert, update and delete on these
 * tables, taking a second segment as the row id and throwing IllegalArgumentException for an
 * unknown path. Queries may add next_downloads filters (unfinished downloads, optionally leaving
 * out STATE_FAILED and FLAG_WIFI_ONLY rows) and a limit parameter. An update whose state value is
 * a string applies it as a bitmask through BitmaskUtils before the other columns. Each write
 * notifies every affected row id on the table's notifier URI, then the table's content URI, and
 * getType answers null for every URI.
 */
public class MessageProviderStub extends ContentProvider {

    /** Attachment state this stand-in takes as a failed download (left out by exclude_failed). */
    public static final int STATE_FAILED = 3;
    /** Attachment flag this stand-in takes as "not on mobile networks" (left out by must_be_mobile_ok). */
    public static final int FLAG_WIFI_ONLY = 0x2000;

    private static final String NOTIFIER = "content://" + MessageContract.NOTIFIER_AUTHORITY + "/";
    private static final String SYNC = "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, sync5 TEXT";
    private static final String ATTACHMENT = "name TEXT, mime_type TEXT, uri TEXT, cached_file TEXT, "
            + "remote_id TEXT, account_id INTEGER, size INTEGER DEFAULT 0, downloaded_size INTEGER DEFAULT 0, "
            + "state INTEGER DEFAULT 0, flags INTEGER DEFAULT 0, " + SYNC;
    private static final String COUNT = " INTEGER NOT NULL DEFAULT 0";

    /** Path -> table definition and the URI its changes are notified on. */
    private final Map<String, String> columns = new HashMap<>();
    private final Map<String, Uri> notifyUris = new HashMap<>();
    private final Map<String, Uri> contentUris = new HashMap<>();
    private SQLiteOpenHelper helper;

    private void table(Uri contentUri, Uri notifyUri, String cols) {
        String path = contentUri.getPathSegments().get(0);
        columns.put(path, cols);
        contentUris.put(path, contentUri.buildUpon().clearQuery().build());
        notifyUris.put(path, notifyUri != null ? notifyUri : Uri.parse(NOTIFIER + path));
    }

    @Override
    public boolean onCreate() {
        table(ProviderContracts.MessageTable.CONTENT_URI, null, "remote_id TEXT, folder_id INTEGER, "
                + "account_id INTEGER, entity_uri TEXT, mime_type TEXT, conversation_entity_uri TEXT, "
                + "conversation_server_id TEXT, conversation_mime_type TEXT, conversation_id INTEGER, "
                + "sender TEXT, sender_address TEXT, timestamp INTEGER, creation_timestamp INTEGER, "
                + "reply_state_timestamp INTEGER, subject TEXT, state INTEGER DEFAULT 0, body_preview TEXT, "
                + SYNC + ", dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, download_images INTEGER DEFAULT 0, "
                + "meeting_info TEXT, message_class INTEGER, message_mime_uri TEXT, "
                + "attachment_count INTEGER DEFAULT 0, priority_state INTEGER");
        table(ProviderContracts.MessageBody.CONTENT_URI, null, "message_id INTEGER, account_id INTEGER, "
                + "data BLOB, type INTEGER DEFAULT 0, path TEXT, message_body_uri TEXT, state INTEGER DEFAULT 0, " + SYNC);
        table(ProviderContracts.MessageContact.CONTENT_URI, null, "message_id INTEGER, account_id INTEGER, "
                + "name TEXT, friendly_name TEXT, address TEXT, address_type INTEGER DEFAULT 0, field_type INTEGER DEFAULT 0");
        table(ProviderContracts.Conversations.CONTENT_URI, null, "entity_uri TEXT, mime_type TEXT, server_id TEXT, "
                + "account_id" + COUNT + ", name TEXT, subject TEXT, state" + COUNT + ", participants TEXT, summary TEXT, "
                + "last_message_id INTEGER, last_message_entity_uri TEXT, last_message_timestamp" + COUNT
                + ", last_message_state" + COUNT + ", last_inbound_message_state" + COUNT + ", unread_count" + COUNT
                + ", draft_count" + COUNT + ", sent_count" + COUNT + ", error_count" + COUNT + ", filed_count" + COUNT
                + ", inbound_count" + COUNT + ", flagged_count" + COUNT + ", high_importance_count" + COUNT
                + ", low_importance_count" + COUNT + ", meeting_invite_count" + COUNT + ", total_message_count" + COUNT
                + ", total_attachment_count" + COUNT + ", system_extras_text TEXT, priority_state INTEGER");
        table(ProviderContracts.Attachments.CONTENT_URI, ProviderContracts.Attachments.NOTIFICATION_URI, ATTACHMENT
                + ", message_id INTEGER, sender TEXT, sender_address TEXT, message_timestamp INTEGER, "
                + "message_state INTEGER, message_subject TEXT");
        table(ProviderContracts.MessageItems.CONTENT_URI, ProviderContracts.MessageItems.NOTIFICATION_URI, ATTACHMENT
                + ", event_id TEXT");
        table(MessageContract.FolderAttributes.CONTENT_URI, MessageContract.FolderAttributes.NOTIFIER_URI,
                "account_id INTEGER, folder_id INTEGER, name TEXT, value TEXT");
        table(MessageContract.FolderTable.CONTENT_URI, MessageContract.FolderTable.NOTIFIER_URI,
                "entity_uri TEXT, mime_type TEXT, account_id INTEGER, parent_entity_uri TEXT, name TEXT, "
                + "description TEXT, type INTEGER, state INTEGER DEFAULT 0, capabilities INTEGER DEFAULT 0, "
                + "remote_id TEXT, parent_remote_id TEXT, " + SYNC + ", dirty INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0, timestamp INTEGER, creation_timestamp INTEGER, "
                + "last_sync_timestamp INTEGER, sync_enabled INTEGER, sync_on_demand_invoked_timestamp INTEGER");
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Map.Entry<String, String> e : columns.entrySet()) {
                    db.execSQL("CREATE TABLE \"" + e.getKey() + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + e.getValue() + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String path(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private String checkedTable(Uri uri) {
        if (uri.getPathSegments().isEmpty() || !columns.containsKey(path(uri))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return "\"" + path(uri) + "\"";
    }

    /** A selection and its arguments. */
    private static final class Where {
        String selection;
        final List<String> args = new ArrayList<>();

        Where(String selection, String[] selectionArgs) {
            this.selection = TextUtils.isEmpty(selection) ? null : selection;
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }

        /** Puts a condition in front of the selection; its arguments go in front as well. */
        void and(String condition, String... conditionArgs) {
            selection = selection == null ? condition : condition + " AND (" + selection + ")";
            args.addAll(0, Arrays.asList(conditionArgs));
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }

    /** The selection plus the row id of /table/id URIs. */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(selection, selectionArgs);
        if (uri.getPathSegments().size() > 1) {
            where.and("_id=?", uri.getPathSegments().get(1));
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = checkedTable(uri);
        Where where = where(uri, selection, selectionArgs);
        if (Boolean.parseBoolean(uri.getQueryParameter("next_downloads"))) {
            if (Boolean.parseBoolean(uri.getQueryParameter("must_be_mobile_ok"))) {
                where.and("(flags & ?) = 0", String.valueOf(FLAG_WIFI_ONLY));
            }
            if (Boolean.parseBoolean(uri.getQueryParameter("exclude_failed"))) {
                where.and("state != ?", String.valueOf(STATE_FAILED));
            }
            where.and("downloaded_size < size");
        }
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where.selection, where.args(), null,
                null, sortOrder, limit == null ? null : String.valueOf(Integer.parseInt(limit)));
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUris.get(path(uri)));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = checkedTable(uri);
        long id = helper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        notifyRows(uri, new long[]{id});
        return ContentUris.withAppendedId(contentUris.get(path(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = checkedTable(uri);
        Where where = where(uri, selection, selectionArgs);
        long[] ids = matchingIds(table, where);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues plain = new ContentValues(values);
        int count = 0;
        // "state | N & M" sets the bits N, then keeps only the bits of M.
        if (plain.get("state") instanceof String) {
            BitmaskUtils.ParsedMask mask = BitmaskUtils.parseMask("state", plain.getAsString("state"));
            plain.remove("state");
            SQLiteStatement statement = db.compileStatement("UPDATE " + table
                    + " SET state = (IFNULL(state, 0) | ?) & ?" + (where.selection == null ? "" : " WHERE " + where.selection));
            statement.bindLong(1, mask.include);
            statement.bindLong(2, ~mask.exclude);
            String[] args = where.args();
            for (int i = 0; i < args.length; i++) {
                statement.bindString(i + 3, args[i]);
            }
            count = statement.executeUpdateDelete();
        }
        if (plain.size() > 0) {
            count = db.update(table, plain, where.selection, where.args());
        }
        notifyRows(uri, ids);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = checkedTable(uri);
        Where where = where(uri, selection, selectionArgs);
        long[] ids = matchingIds(table, where);
        int count = helper.getWritableDatabase().delete(table, where.selection, where.args());
        notifyRows(uri, ids);
        return count;
    }

    private long[] matchingIds(String table, Where where) {
        try (Cursor c = helper.getReadableDatabase().query(table, new String[]{"_id"}, where.selection, where.args(),
                null, null, null)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /** Notifies the table's notifier URI plus each changed row id, then the table's content URI. */
    private void notifyRows(Uri uri, long[] ids) {
        Context context = getContext();
        Uri notifyUri = notifyUris.get(path(uri));
        for (long id : ids) {
            context.getContentResolver().notifyChange(ContentUris.withAppendedId(notifyUri, id), null);
        }
        context.getContentResolver().notifyChange(contentUris.get(path(uri)), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
