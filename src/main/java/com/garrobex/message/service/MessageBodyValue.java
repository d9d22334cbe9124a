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

/**
 * <p>Represents a single message body part.</p>
 */
public class MessageBodyValue implements Parcelable {

    /**
     * Row ID of this body; isUnsaved treats any value below 1 as not yet stored.
     */
    public long rowId;

    public long messageId;
    public long accountId;
    /**
     * Copied to and from the "state" column unchanged.
     */
    public int mState;
    /**
     * 0 marks a text body and 1 an attachment; see isText and isAttachment.
     */
    public int mType;

    public String path;
    public String messageBodyUri;
    @Deprecated
    public byte[] data;
    public ParcelFileDescriptor fileDescriptor;
    public String sync1;
    public String sync2;
    public String sync3;
    public String sync4;
    public String sync5;

    public MessageBodyValue() {
    }

    /**
     * Fills fields from the cursor's current row and does not move the cursor.
     */
    public MessageBodyValue(Cursor cursor) {
        updateFromCursor(cursor);
    }

    /**
     * Get the data as a String
     * @return data as string, or an empty string if there is no data
     */
    @Deprecated
    public String getDataText() {
        // Decodes with the platform default charset, so the result depends on the device's default
        // encoding.
        return (data != null) ? new String(data) : "";
    }

    public boolean isText() {
        return mType == 0;
    }

    public boolean isAttachment() {
        return mType == 1;
    }

    /**
     * Reads in the same order writeToParcel writes: the ContentValues block, the data length (-1
     * for null), the bytes, then a 0/1 descriptor flag.
     */
    public MessageBodyValue(Parcel parcel) {
        updateFromContentValues(ContentValues.CREATOR.createFromParcel(parcel));

        int length = parcel.readInt();
        // A length of -1 stands for null data; 0 yields an empty array, which is different from
        // null.
        if (length >= 0) {
            data = new byte[length];
            parcel.readByteArray(data);
        }
        // The flag written before the descriptor tells whether one follows, because a null
        // descriptor cannot be written.
        if (parcel.readInt() > 0) {
            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ContentValues copy already includes "data", so the byte array travels twice: once
        // inside the values and once after them.
        toContentValues(false).writeToParcel(out, flags);
        if (data != null) {
            out.writeInt(data.length);
            out.writeByteArray(data);
        } else {
            // -1 marks null data so the reader can tell it apart from an empty array, which has
            // length 0.
            out.writeInt(-1);
        }
        if (fileDescriptor != null) {
            out.writeInt(1);
            fileDescriptor.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Indicates whether this value has no valid row ID yet.
     *
     * @return true if not saved.
     */
    public boolean isUnsaved() {
        // Both 0 (the default) and negative IDs count as unsaved.
        return (rowId < 1);
    }


    /**
     * Returns a new ContentValues object representing the contents of this message body.
     *
     * @param forUpdate not used; the _id is always included.
     * @return An initialized ContentValues object.
     */
    public ContentValues toContentValues(boolean forUpdate) {
        // Every column is written even when its field is null, so inserting or updating with these
        // values sets every column, including "_id".
        ContentValues values = new ContentValues();

        values.put("_id", rowId);
        values.put("account_id", accountId);
        values.put("message_id", messageId);
        values.put("state", mState);
        values.put("data", data);
        values.put("path", path);
        values.put("message_body_uri", messageBodyUri);
        values.put("type", mType);
        values.put("sync1", sync1);
        values.put("sync2", sync2);
        values.put("sync3", sync3);
        values.put("sync4", sync4);
        values.put("sync5", sync5);

        return values;
    }

    /**
     * Updates the contents of this message body from a ContentValues object.
     *
     * @param values The ContentValues representing the message body.
     */
    public void updateFromContentValues(ContentValues values) {
        // Missing numeric keys leave the current field value in place, so a partial ContentValues
        // acts as a patch.
        if(values.containsKey("_id")) {
            rowId = values.getAsLong("_id");
        }
        if (values.containsKey("account_id")) {
            accountId = values.getAsLong("account_id");
        }
        if (values.containsKey("message_id")) {
            messageId = values.getAsLong("message_id");
        }
        if (values.containsKey("state")) {
            mState = values.getAsInteger("state");
        }

        // Unlike the guarded fields, data and sync1 to sync5 are always assigned and become null
        // when their key is absent.
        data =  (values.getAsByteArray("data"));
        if (values.containsKey("path")) {
            path = values.getAsString("path");
        }
        if (values.containsKey("message_body_uri")) {
            messageBodyUri = values.getAsString("message_body_uri");
        }
        if (values.containsKey("type")) {
            mType = values.getAsInteger("type");
        }
        sync1 = (values.getAsString("sync1"));
        sync2 = (values.getAsString("sync2"));
        sync3 = (values.getAsString("sync3"));
        sync4 = (values.getAsString("sync4"));
        sync5 = (values.getAsString("sync5"));
    }

    /**
     * Populates the message body object from a cursor.
     *
     * @param cursor A cursor to load the value from.
     */
    public void updateFromCursor(Cursor cursor) {
        // Only columns in the cursor's projection are copied, so the guarded fields keep their old
        // values for columns the query did not return.
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "message_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "account_id");

        // Handled by hand because DatabaseUtils provides no blob "IfPresent" helper.
        int colData = cursor.getColumnIndex("data");
        if (colData != -1) {
            values.put("data", cursor.getBlob(colData));
        }

        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "type");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "path");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "message_body_uri");

        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "state");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync1");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync2");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync3");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync4");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync5");

        updateFromContentValues(values);
    }

    /**
     * Creates a message body object from the first row of a cursor and closes the cursor.
     *
     * @param cursor The cursor to load from.
     * @return An object representing the row pointed to by the cursor, or null if none exists.
     */
    protected static MessageBodyValue fromCursor(Cursor cursor) {
        // The cursor is closed on every non-null path, even when it has no rows, so callers must
        // not reuse it.
        if (cursor != null) {
            try {
                // Only the first row is read; any further rows are ignored.
                if(cursor.moveToFirst()) {
                    MessageBodyValue value = new MessageBodyValue();

                    value.updateFromCursor(cursor);
                    return value;
                } else {
                    return null;
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor",
                    Logger.getCallerName());
        }
        return null;
    }

    /**
     * Loads a message body object using its internal row ID.
     *
     * @param context The context to use when performing the database operation.
     * @param bodyId The row ID of the message body to load.
     * @return The MessageBodyValue object representing the contents of this message body.
     */
    public static MessageBodyValue loadByRowId(Context context, long bodyId) {
        // Returns null if no body has this ID or the query gives a null cursor.
        Uri uri = ContentUris.withAppendedId((ProviderContracts.MessageBody.CONTENT_URI), bodyId);

        return fromCursor(context.getContentResolver().query(uri, ProviderContracts.MessageBody.DEFAULT_PROJECTION,
                null, null, null));
    }

    /**
     * Loads a message body object using the ID of its parent message.
     *
     * @param context The context to use when performing the database operation.
     * @param messageId The Message ID identifying the parent message.
     * @return The MessageBodyValue object representing the contents of this message body.
     */
    public static MessageBodyValue loadByMessageId(Context context, long messageId) {
        // If several bodies share the message ID, the first row the provider returns wins.
        return fromCursor(context.getContentResolver().query(ProviderContracts.MessageBody.CONTENT_URI,
                ProviderContracts.MessageBody.DEFAULT_PROJECTION, "message_id=?",
                new String[]{Long.toString(messageId)}, null));
    }

    /**
     * Saves a message body object to a database.
     *
     * @param context The context to use when saving the object.
     * @param messageId The Message ID this body is associated with.
     * @param values A series of ContentValues values that represent the message body.
     */
    public static void saveForMessage(Context context, long messageId, ContentValues values) {
        ContentResolver cr = context.getContentResolver();

        // Checks for an existing row first so that each message keeps a single body: update if
        // found, insert if not.
        MessageBodyValue messageBodyValue = loadByMessageId(context, messageId);

        long rowId = (messageBodyValue != null) ? messageBodyValue.rowId : -1;

        // Forces the link to messageId, overriding any "message_id" the caller put in values; the
        // caller's object is changed.
        values.put("message_id", messageId);

        if (rowId == -1) {
            cr.insert(ProviderContracts.MessageBody.CONTENT_URI, values);
        } else {
            cr.update(ContentUris.withAppendedId(ProviderContracts.MessageBody.CONTENT_URI, rowId), values, null, null);
        }
    }

    /**
     * Loads only the row ID for a message body.
     *
     * @param context The context to use when performing the database operation.
     * @param messageId The unique ID for the message in the messaging service.
     * @return The row ID of the message body if any exist, otherwise -1 is returned.
     */
    public static long getRowIdForMessage(Context context, long messageId) {
        // Stays -1 when there is no match or the cursor is null.
        long id = -1;
        Cursor cursor = context.getContentResolver().query(ProviderContracts.MessageBody.CONTENT_URI,
                new String[]{"_id"}, "message_id=?",
                new String[]{Long.toString(messageId)}, null);
        if (cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor",
                    Logger.getCallerName());
        }
        return id;

    }

    public static Uri getUriForMessage(Context context, long messageId) {
        // With no body, rowId is -1 and the URI still gets "/-1" appended, so callers get a URI
        // and not null.
        long rowId = getRowIdForMessage(context, messageId);

        return ContentUris.withAppendedId(ProviderContracts.MessageBody.CONTENT_URI, rowId);
    }

    /**
     * Loads a message body object using a complete database URI.
     *
     * @param context The context to use when performing the database operation.
     * @param uri The URI identifying the message body to load from the database.
     * @return A MessageBodyValue object representing the contents of the message body.
     */
    public static MessageBodyValue loadByUri(Context context, Uri uri) {
        return fromCursor(context.getContentResolver().query(uri, ProviderContracts.MessageBody.DEFAULT_PROJECTION,
                null, null, null));
    }

    public static final Creator<MessageBodyValue> CREATOR = new Creator<MessageBodyValue>() {
        @Override
        public MessageBodyValue[] newArray(int size) 
        { 
            return new MessageBodyValue[size];
        }

        @Override
        public MessageBodyValue createFromParcel(Parcel in) 
        {
            return new MessageBodyValue(in);
        }
    };
}
