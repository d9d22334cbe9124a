/*
 * Holds one folder suggestion (account id, folder id, folder name, folder type and suggestion
 * strategy) and moves it between a Cursor row, ContentValues and a Parcel. ContentValues is the
 * shared middle form: readCursor gathers the row's columns into a ContentValues before handing it
 * to readValues, and the Parcel path writes toContentValues and reads it back through readValues.
 * Any column or key that is absent leaves the field at its default.
 */
package com.garrobex.folder.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class FolderSuggestionValue implements Parcelable {

    public static final Parcelable.Creator<FolderSuggestionValue> CREATOR
            = new Parcelable.Creator<FolderSuggestionValue>() {
        @Override
        public FolderSuggestionValue createFromParcel(Parcel parcel) {
            return new FolderSuggestionValue(parcel);
        }

        @Override
        public FolderSuggestionValue[] newArray(int size) {
            return new FolderSuggestionValue[size];
        }
    };

    /**
     * Starts at -1 (FolderAttributeValue.INVALID_ID), as does folderId, and stays -1 when the
     * cursor or ContentValues carries no such column.
     */
    public Long accountId = FolderAttributeValue.INVALID_ID;

    public Long folderId = FolderAttributeValue.INVALID_ID;

    public String folderName;

    public int folderType;

    public int suggestionStrategy;

    public FolderSuggestionValue() {
        // empty constructor. Will set the other values....
    }

    public FolderSuggestionValue(Cursor cursor) {
        this.readCursor(cursor);
    }

    /**
     * The parcel holds exactly one ContentValues, the one written by writeToParcel, so the keys
     * used by toContentValues and readValues must stay the same.
     */
    protected FolderSuggestionValue(Parcel parcel) {
        readValues(ContentValues.CREATOR.createFromParcel(parcel));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        toContentValues().writeToParcel(parcel, flags);
    }

    /**
     * Helper method to populate a FolderSuggestionValue object.
     *
     * @param values ContentValues to read objects from
     */
    public void readValues(ContentValues values) {
        // Each key is optional, so a partial ContentValues updates only the fields it names and
        // leaves the rest untouched.
        if (values.containsKey("account_id")) {
            accountId = values.getAsLong("account_id");
        }
        if (values.containsKey("folder_id")) {
            folderId = values.getAsLong("folder_id");
        }
        if (values.containsKey("folder_name")) {
            folderName = values.getAsString("folder_name");
        }
        if (values.containsKey("folder_type")) {
            folderType = values.getAsInteger("folder_type");
        }
        if (values.containsKey("suggestion_strategy")) {
            suggestionStrategy = values.getAsInteger("suggestion_strategy");
        }
    }

    /**
     * Convert this object into a ContentValues.
     *
     * @return the converted ContentValues.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // All five keys are put every time, including -1 ids and a null name, so a round trip
        // through a parcel restores every field.
        cv.put("account_id", accountId);
        cv.put("folder_id", folderId);
        cv.put("folder_name", folderName);
        cv.put("folder_type", folderType);
        cv.put("suggestion_strategy", suggestionStrategy);
        return cv;
    }

    /**
     * Populate this object from the current position of the cursor.
     *
     * @param cursor the cursor to read from. Cursor must be a full projection.
     */
    public void readCursor(Cursor cursor) {
        ContentValues retValues = new ContentValues();

        // The IfPresent helpers skip columns that are missing from the projection or null in the
        // current row, so those fields keep their defaults.
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                retValues, "account_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                retValues, "folder_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                retValues, "folder_name");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor,
                retValues, "folder_type");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor,
                retValues, "suggestion_strategy");
        readValues(retValues);
    }

}
