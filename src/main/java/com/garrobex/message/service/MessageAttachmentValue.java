package com.garrobex.message.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.provider.ProviderContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * An enhanced version of the MessageAttachment class that does not restrict itself to
 * the bare minimum columns of the attachment table.
 */
public class MessageAttachmentValue extends MessageAttachment implements Parcelable {

    /**
     * The columns queried when loading attachment values.
     */
    public static final String[] PROJECTION = {"_id", "name", "mime_type", "uri", "cached_file", "remote_id",
            "message_id", "account_id", "size", "downloaded_size", "state", "flags", "sync1", "sync2", "sync3",
            "sync4", "sync5", "sender", "sender_address", "message_timestamp", "message_state", "message_subject"};

    /**
     * The id of the message that this attachment belongs to.
     */
    public long messageId;

    /**
     * The address of the sender.
     */
    public String senderAddress;

    /**
     * The timestamp of the message.
     */
    public long messageTimestamp;

    /**
     * The state of the message.
     */
    public long messageState;

    /**
     * The sender of the message.
     */
    public String sender;

    /**
     * The subject of the message that this attachment belongs to.
     */
    public String messageSubject;

    /**
     * Default constructor.
     */
    public MessageAttachmentValue() {
    }

    /**
     * Constructs an attachment value using the current values of a cursor.
     *
     * @param cursor the cursor to get values from
     */
    public MessageAttachmentValue(final Cursor cursor) {
        loadFromCursor(cursor);
    }

    /**
     * Creates a MessageAttachment from a passed Parcel.
     *
     * @param in the Parcel
     */
    public MessageAttachmentValue(final Parcel in) {
        final ContentValues cv = ContentValues.CREATOR.createFromParcel(in);
        restoreFromValues(cv);
        // A positive marker means a ParcelFileDescriptor follows the ContentValues in the parcel;
        // the writer must emit the same marker and in the same order.
        if (in.readInt() > 0) {
            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(in);
        }
    }

    @Override
    public ContentValues toContentValues(final boolean forInsert) {
        // The superclass supplies the base attachment columns, and the message fields are added to
        // them here.
        final ContentValues cv = super.toContentValues(forInsert);
        cv.put("message_id", messageId);
        cv.put("sender", sender);
        cv.put("sender_address", senderAddress);
        cv.put("message_state", messageState);
        cv.put("message_timestamp", messageTimestamp);
        cv.put("message_subject", messageSubject);
        return cv;
    }

    @Override
    public void restoreFromValues(final ContentValues cv) {
        super.restoreFromValues(cv);
        // Each message field is read only when its key is present, so partial rows or values keep
        // the current field values instead of throwing.
        if (cv.containsKey("message_id")) {
            messageId = cv.getAsLong("message_id");
        }
        if (cv.containsKey("sender")) {
            sender = cv.getAsString("sender");
        }
        if (cv.containsKey("sender_address")) {
            senderAddress = cv.getAsString("sender_address");
        }
        if (cv.containsKey("message_timestamp")) {
            messageTimestamp = cv.getAsLong("message_timestamp");
        }
        if (cv.containsKey("message_state")) {
            messageState = cv.getAsLong("message_state");
        }
        if (cv.containsKey("message_subject")) {
            messageSubject = cv.getAsString("message_subject");
        }
    }

    @Override
    public void loadFromCursor(final Cursor cursor) {
        final ContentValues cv = new ContentValues();
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "name");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "mime_type");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "uri");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "cached_file");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "size");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "downloaded_size");
        // State and flags are copied as ints, while the other numeric columns are copied as longs.
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "state");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, cv, "flags");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "account_id");
        // "message_id" is copied as a string; restoreFromValues reads it back with getAsLong,
        // which parses the string into a number.
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "message_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "remote_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sync1");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sync2");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sync3");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sync4");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sync5");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sender");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "sender_address");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "message_timestamp");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "message_state");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "message_subject");
        restoreFromValues(cv);
    }

    @Override
    public int getType() {
        return TYPE_MESSAGE_ATTACHMENT;
    }

    @Override
    public Uri getContentUri() {
        return ProviderContracts.Attachments.CONTENT_URI;
    }

    @Override
    public Uri getDownloadUri() {
        return ProviderContracts.Attachments.DOWNLOAD_URI;
    }

    @Override
    public Uri getViewUri() {
        return ProviderContracts.Attachments.VIEW_URI;
    }

    public Uri getAttachmentUri() {
        return ContentUris.withAppendedId(ProviderContracts.Attachments.CONTENT_URI, id);
    }

    /**
     * Returns a list containing attachments that belongs to a certain message.
     *
     * @param context   the context to use
     * @param messageId the id of the message to get attachments for.
     * @return a list containing attachments for the message.
     */
    public static List<MessageAttachmentValue> getForMessageId(final Context context, final long messageId) {
        // The id is added to a message uri and then parsed straight back, so it reaches the query
        // unchanged; for example 42 becomes .../42 and then 42 again.
        final Uri uri = ContentUris.withAppendedId(ProviderContracts.MessageTable.CONTENT_URI, messageId);
        final long id = ContentUris.parseId(uri);
        final String where = "message_id=?";
        final String[] whereArgs = {String.valueOf(id)};
        final Cursor cursor = context.getContentResolver().query(
                ProviderContracts.Attachments.CONTENT_URI, PROJECTION, where, whereArgs, null);
        return readAll(cursor);
    }

    /**
     * Returns a list containing attachments that belongs to a certain message.
     *
     * @param context     the context to use
     * @param messageUri  the message Uri to get attachments for.
     * @return a list containing attachments for the message.
     */
    public static List<MessageAttachmentValue> getForMessageUri(final Context context, final Uri messageUri) {
        // parseId reads the last path segment of the uri; it returns -1 when that segment is
        // missing and throws when the segment is not a number.
        final long id = ContentUris.parseId(messageUri);
        final String where = "message_id=?";
        final String[] whereArgs = {String.valueOf(id)};
        final Cursor cursor = context.getContentResolver().query(
                ProviderContracts.Attachments.CONTENT_URI, PROJECTION, where, whereArgs, null);
        return readAll(cursor);
    }

    /**
     * Returns a list of attachments fetched by a certain query.
     *
     * @param cursor the cursor to read attachments from.
     * @return a list containing the attachments read from the database.
     */
    protected static List<MessageAttachmentValue> readAll(final Cursor cursor) {
        final List<MessageAttachmentValue> rv = new ArrayList<MessageAttachmentValue>();
        if (cursor != null) {
            try {
                // A null cursor is logged and gives an empty list, so callers cannot tell a failed
                // query from a message that has no attachments.
                while (cursor.moveToNext()) {
                    rv.add(new MessageAttachmentValue(cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return rv;
    }

    /**
     * Returns an attachment whose id matches the passed id, or null if no attachment was found.
     *
     * @param context  the context to use
     * @param attachmentId  the id of the attachment to get.
     * @return the attachment value that matches this id, or null if no match was found.
     */
    public static MessageAttachmentValue getById(final Context context, final long attachmentId) {
        MessageAttachmentValue value = null;
        final Uri uri = ContentUris.withAppendedId(ProviderContracts.Attachments.CONTENT_URI, attachmentId);

        final Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = new MessageAttachmentValue(cursor);
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return value;
    }

    /**
     * Construct the URI for retrieving the next attachments to download.
     *
     * @param limit          the number to grab
     * @param excludeFailed  whether failed attachments should be excluded
     * @param mustBeMobileOk whether only attachments allowed on mobile networks should be returned
     * @return a uri for retrieving the next attachments
     */
    private static Uri buildNextDownloadsUri(final int limit, final boolean excludeFailed, final boolean mustBeMobileOk) {
        // The provider reads these query parameters; the values are sent as the strings
        // "true"/"false" and as the limit in decimal.
        return ProviderContracts.Attachments.CONTENT_URI.buildUpon().appendQueryParameter("next_downloads",
                String.valueOf(true)).appendQueryParameter("limit", Integer.toString(limit)).appendQueryParameter("exclude_failed", String.valueOf(excludeFailed)).appendQueryParameter("must_be_mobile_ok", String.valueOf(mustBeMobileOk)).build();
    }

    /**
     * Queries this content provider and converts the result to a list of attachment value.
     *
     * @param context the context to use
     * @param uri     the uri to query
     * @return a list of attachment values
     */
    private static List<MessageAttachmentValue> queryList(final Context context, final Uri uri) {
        final List<MessageAttachmentValue> list = new ArrayList<MessageAttachmentValue>();
        final ContentResolver contentResolver = context.getContentResolver();
        // Newest ids come first, assuming ids are assigned in increasing order.
        final Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, "_id DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(new MessageAttachmentValue(cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return list;
    }

    /**
     * Returns a list of next downloads.
     *
     * @param context         the context to use
     * @param limit           the maximum number of downloads to get.
     * @param includeFailures this flag controls whether the method excludes failed downloads or not.
     * @return a list of next downloads matching the limit.
     */
    public static List<MessageAttachmentValue> getNextDownloads(final Context context,
                                                                final int limit, final boolean includeFailures) {
        // This query also asks only for attachments allowed on mobile networks.
        return queryList(context, buildNextDownloadsUri(limit, !includeFailures, true));
    }

    /**
     * Returns all the attachments that can be downloaded.
     *
     * @param context         the context to use
     * @param limit           the maximum number to retrieve
     * @param includeFailures currently not used
     * @return a list of the attachment values
     */
    public static List<MessageAttachmentValue> getDownloadable(final Context context,
                                                               final int limit, final boolean includeFailures) {
        // The includeFailures argument is ignored, so this query is the same as the one in
        // getNextDownloadsLimited.
        return queryList(context, buildNextDownloadsUri(limit, false, false));
    }

    /**
     * Get the next downloads without any restrictions.
     *
     * @param context the context to use
     * @param limit   the max number of attachments to get
     * @return the list of attachments
     */
    public static List<MessageAttachmentValue> getNextDownloadsLimited(final Context context, final int limit) {
        return queryList(context, buildNextDownloadsUri(limit, false, false));
    }

    /**
     * Returns a list of attachments matching the passed flags.
     *
     * @param context the context used to access the ContentProvider
     * @param flags   the flag bits of which at least one must be set
     * @return a list of attachments matching the passed flags.
     */
    public static List<MessageAttachmentValue> getWithFlags(final Context context, final int flags) {
        List<MessageAttachmentValue> list = new ArrayList<MessageAttachmentValue>();
        ContentResolver contentResolver = context.getContentResolver();
        // The bit mask is bound as an argument, and a row matches when it shares at least one bit
        // with it; a mask of 0 matches nothing.
        String whereClause = "(flags & ?) != 0";
        String[] whereArgs = new String[]{Integer.toString(flags)};
        Cursor cursor = contentResolver.query(
                ProviderContracts.Attachments.CONTENT_URI, PROJECTION,
                whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(new MessageAttachmentValue(cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return list;
    }

    /**
     * Returns an array containing the URIs of all the attachments that belongs to a certain message.
     *
     * @param context   the context to use
     * @param messageId the id of the message to query for.
     * @return an array containing the URIs of all the attachments that belongs to this message,
     *         or null if the query failed.
     */
    public static Uri[] getUrisForMessageId(final Context context, final long messageId) {
        Uri[] uris = null;
        final Cursor cursor = context.getContentResolver().query(ProviderContracts.Attachments.CONTENT_URI,
                new String[]{"_id"}, "message_id=?",
                new String[]{String.valueOf(messageId)}, null);
        if (cursor != null) {
            // The array is sized from getCount before the loop, so each row fills exactly one
            // slot; a null cursor returns null, unlike the list methods, which return an empty
            // list.
            uris = new Uri[cursor.getCount()];
            int i = 0;
            try {
                while (cursor.moveToNext()) {
                    uris[i] = ContentUris.withAppendedId(ProviderContracts.Attachments.CONTENT_URI, cursor.getLong(0));
                    i++;
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return uris;
    }

    /**
     * Allows to construct instances of {@link com.garrobex.message.service.MessageAttachmentValue}
     * from a {@link android.os.Parcel}.
     */
    public static final Parcelable.Creator<MessageAttachmentValue> CREATOR = new Parcelable.Creator<MessageAttachmentValue>() {

        @Override
        public MessageAttachmentValue createFromParcel(final Parcel in) {
            return new MessageAttachmentValue(in);
        }

        @Override
        public MessageAttachmentValue[] newArray(final int size) {
            return new MessageAttachmentValue[size];
        }

    };
}
