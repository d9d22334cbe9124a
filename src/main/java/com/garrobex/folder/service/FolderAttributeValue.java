package com.garrobex.folder.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.MessageContract.FolderAttributes;

/**
 * Holds one named value for an (account, folder, name) key. It is parcelled as a ContentValues, so
 * writeToParcel() and the Parcel constructor must share the same keys.
 */
public class FolderAttributeValue implements Parcelable {

    /**
     * Select by key: accountId, folderId, name.
     *
     * Values for the prepared statement: 1 - account id, 2 - folder id, 3 - name. <p>
     */
    private static final String SELECTION_BY_KEY = "account_id = ? AND "
            + "folder_id = ? AND " + "name"
            + "= ?";

    /**
     * Default value of {@link #id} for an object not yet stored; the insert method sets
     * {@link #id} to the actual database value.
     */
    public static final long INVALID_ID = -1;

    public static final Parcelable.Creator<FolderAttributeValue> CREATOR
            = new Parcelable.Creator<FolderAttributeValue>() {
        @Override
        public FolderAttributeValue createFromParcel(Parcel parcel) {
            return new FolderAttributeValue(parcel);
        }

        @Override
        public FolderAttributeValue[] newArray(int size) {
            return new FolderAttributeValue[size];
        }
    };

    /**
     * The database row id.
     */
    public Long id = INVALID_ID;

    /**
     * Reference to the account id in the database.
     */
    public long accountId;

    /**
     * Reference to the folder id in the database.
     */
    private Long folderId;

    /**
     * Property name.
     */
    public String mName;

    /**
     * Property value.
     */
    public String mValue;

    public FolderAttributeValue() {
        // empty constructor. Will set the other values....
    }

    /**
     * Leaves id at INVALID_ID and mValue as null, so the object counts as not yet stored.
     */
    public FolderAttributeValue(long accountId, long folderId, String name) {
        this.accountId = accountId;
        this.folderId = folderId;
        this.mName = name;
    }

    public FolderAttributeValue(Cursor cursor) {
        this.readCursor(cursor);
    }

    /**
     * Expects the ContentValues written by writeToParcel(), _id included. Keys that are missing
     * leave fields at their defaults.
     */
    private FolderAttributeValue(Parcel parcel) {
        readValues(ContentValues.CREATOR.createFromParcel(parcel));
    }

    public FolderAttributeValue(long accountId, long folderId, String name, String value) {
        this(accountId, folderId, name);
        this.mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Passing false keeps _id in the values, so the id survives the parcel round trip.
        toContentValues(false).writeToParcel(parcel, flags);
    }

    /**
     * Convert this object into a ContentValues.
     *
     * @param forInsert convert to ContentValues for insertion - does not include the id
     * @return the converted ContentValues.
     */
    public ContentValues toContentValues(boolean forInsert) {
        ContentValues cv = new ContentValues();
        // insert() and update() both pass true. update() sends the row id in the URI, and insert()
        // reads it back from the returned URI.
        if (!forInsert) {
            cv.put("_id", id);
        }
        cv.put("account_id", accountId);
        cv.put("folder_id", folderId);
        cv.put("name", mName);
        cv.put("value", mValue);
        return cv;
    }

    /**
     * Populate this object from the current position of the cursor.
     *
     * @param cursor the cursor to read from. Cursor must be a full projection.
     */
    public void readCursor(Cursor cursor) {
        // Columns that are absent from the cursor, or null in this row, are skipped, so the
        // matching fields keep their current values.
        ContentValues retValues = new ContentValues();

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, retValues, "_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                retValues, "account_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                retValues, "folder_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                retValues, "name");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                retValues, "value");
        readValues(retValues);
    }

    /**
     * Helper method to populate a FolderAttribute object.
     *
     * @param values ContentValues to read objects from
     */
    public void readValues(ContentValues values) {
        // Every key is optional, and a missing key leaves its field unchanged.
        if (values.containsKey("_id")) {
            id = values.getAsLong("_id");
        }
        if (values.containsKey("account_id")) {
            accountId = values.getAsLong("account_id");
        }
        if (values.containsKey("folder_id")) {
            folderId = values.getAsLong("folder_id");
        }
        if (values.containsKey("name")) {
            mName = values.getAsString("name");
        }
        if (values.containsKey("value")) {
            mValue = values.getAsString("value");
        }
    }

    /**
     * Query a single FolderAttributeValue. Note, this object will be populated from the cursor.
     * <p>
     * The key is accountKey + folderId + name.
     *
     * @param context Context
     * @param accountKey The account id
     * @param folderId The folder id
     * @param name Property name
     * @return The newly created object, null if cursor is empty.
     */
    public static FolderAttributeValue query(Context context, long accountKey, long folderId, String name) {
        FolderAttributeValue results = null;
        // A null cursor is allowed as a try-with-resources resource. Any cursor that is returned
        // is closed here, and only its first row is used.
        try (Cursor cursor = context.getContentResolver().query(FolderAttributes.CONTENT_URI,
                FolderAttributes.PROJECTION, SELECTION_BY_KEY,
                new String[]{String.valueOf(accountKey), String.valueOf(folderId), name},
                null)) {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    results = new FolderAttributeValue(cursor);
                }
            } else {
                Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
            }
        }
        return results;
    }

    /**
     * Query or create a new FolderAttributeValue. <p>
     * The key is accountKey + folderId + name.
     *
     * @param context Context
     * @param accountKey The account id
     * @param folderId The folder id
     * @param name Property name
     * @return The queried or newly created object, it will never return null.
     */
    public static FolderAttributeValue queryOrCreate(Context context,
            long accountKey, long folderId, String name) {

        // A newly created object is not stored. The caller has to save() or insert() it.
        FolderAttributeValue attributeValue = query(context, accountKey, folderId, name);
        if (attributeValue == null) {
            attributeValue = new FolderAttributeValue(accountKey, folderId, name);
        }
        return attributeValue;
    }

    /**
     * @return true if the object has a valid id - assumed, the
     * object exists in the database
     */
    public boolean hasId() {
        return id != INVALID_ID;
    }

    /**
     * Insert this object into the database - [[accountId and folderId] values should not be null.
     *
     * @param context Context
     * @return The Uri of the inserted object.
     */

    public Uri insert(Context context) {
        // Refuses an object that already has an id, so one instance cannot be inserted twice.
        if (hasId()) {
            // if the object had already been stored
            // throw an exception.
            throw new UnsupportedOperationException();
        }
        Uri insertedUri = context.getContentResolver().insert(FolderAttributes.CONTENT_URI,
                toContentValues(true));

        if (insertedUri != null) {
            // Set the id of this attribute to be the inserted id.
            id = Long.parseLong(insertedUri.getPathSegments().get(1));
        }
        return insertedUri;
    }

    /**
     * Update this object in the database.
     * <p>
     * The id must already exists and also accountId and folderId.
     *
     * @param context Context
     * @return The number of rows updated.
     */
    public int update(Context context) {
        if (!hasId()) {
            // throw an exception - this method must be use to
            // modify an existing object
            throw new UnsupportedOperationException();
        }

        // The row is chosen only by the id in the URI, with no selection.
        Uri updateUri = ContentUris.withAppendedId(FolderAttributes.CONTENT_URI, id);
        return context.getContentResolver().update(updateUri, toContentValues(true),
                null, null);
    }

    /**
     * Save this object into the database.  If {@link #hasId()} is true then it will call
     * {@link #update(Context)} otherwise it calls {@link #insert(Context)}. A call to
     * {@link #insert(Context)} might be a problem if one or more values are null, you
     * should call either {@link #insert(Context)} or {@link #update(Context)} depending
     * on the required functionality.
     * <p>
     * This is just a convenience method.
     *
     * @param context Context
     * @return The URI of the inserted or updated object
     * @see #insert(Context)
     * @see #update(Context)
     */
    public Uri save(Context context) {
        // Returns null when update() changes no rows or insert() returns null.
        Uri attributeUri = null;
        if (hasId()) {
            if (update(context) > 0) {
                attributeUri = ContentUris.withAppendedId(FolderAttributes.CONTENT_URI, id);
            }
        } else {
            attributeUri = insert(context);
        }
        return attributeUri;
    }
}
