/*
 * Holds one address entry of a message and converts it among database cursors, ContentValues and
 * parcels. Each of these paths ends in updateFromContentValues: a cursor row is first copied into
 * ContentValues, and a parcel carries exactly the ContentValues that toContentValues builds. The
 * copy constructor duplicates an entry for reuse, optionally as a new row or for a different
 * message. getForMessage queries the provider by message ID and builds one instance per returned
 * row.
 */
package com.garrobex.message.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.provider.ProviderContracts;

import java.util.ArrayList;

/**
 * <p>Represents a single contact (address) on a message.</p>
 */
public class MessageContactValue implements Parcelable {

    /**
     * -1 marks an entry with no database row. It survives loading from a cursor or ContentValues
     * that lacks _id, because _id is only applied when present and non-null.
     */
    public long rowId = -1;

    public long messageId;
    public String mName;
    public String friendlyName;
    public String address;
    public int addressType;
    public int fieldType;
    public long accountId;

    public MessageContactValue() {
    }

    public MessageContactValue(Cursor cursor) {
        updateFromCursor(cursor);
    }

    /**
     * With forApi set, the copy keeps rowId -1 and so reads as a new row. With cloneToFollowUp
     * set, messageId stays 0 and the caller must assign the target message. For example, copying
     * an entry with rowId 7 and messageId 3 using both flags gives rowId -1 and messageId 0, with
     * the name, address, types and account unchanged.
     */
    public MessageContactValue(MessageContactValue old, boolean forApi, boolean cloneToFollowUp) {
        if(!forApi) {
            rowId = old.rowId;
        }
        mName = old.mName;
        friendlyName = old.friendlyName;
        address = old.address;
        addressType = old.addressType;
        fieldType = old.fieldType;
        if(!cloneToFollowUp) {
            messageId = old.messageId;
        }
        accountId = old.accountId;
    }

    /**
     * The parcel holds nothing but the ContentValues written by writeToParcel, so both sides must
     * keep to that single object.
     */
    public MessageContactValue(Parcel in) {
        updateFromContentValues(ContentValues.CREATOR.createFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        toContentValues(false).writeToParcel(out, flags);
    }

    /**
     * _id is always written, including -1 for an unsaved entry. Because this also feeds
     * writeToParcel, a null mName or friendlyName arrives on the other side of a parcel as an
     * empty string. address, by contrast, stays null.
     */
    public ContentValues toContentValues(boolean forUpdate) {
        ContentValues values = new ContentValues();

        values.put("_id", rowId);

        // Nullable strings can be replaced with empty string
        values.put("name", mName != null ? mName : "");
        values.put("friendly_name", friendlyName != null ? friendlyName : "");
        values.put("address", address);
        values.put("address_type", addressType);
        values.put("field_type", fieldType);
        values.put("message_id", messageId);
        values.put("account_id", accountId);

        return values;
    }

    public void updateFromContentValues(ContentValues values) {
        Long id = values.getAsLong("_id");
        if (id != null) {
            rowId = id;
        }
        // Unlike the guarded fields, these three are always assigned and become null for
        // missing string keys.
        mName = values.getAsString("name");
        friendlyName = values.getAsString("friendly_name");
        address = values.getAsString("address");

        // Each guarded field keeps its current value when its key is absent. For example, a cursor
        // projected without address_type leaves the default 0 or an earlier value in place.
        if (values.containsKey("address_type")) {
            addressType = values.getAsInteger("address_type");
        }

        if (values.containsKey("field_type")) {
            fieldType = values.getAsInteger("field_type");
        }
        if (values.containsKey("message_id")) {
            messageId = values.getAsInteger("message_id");
        }
        if (values.containsKey("account_id")) {
            accountId =  values.getAsInteger("account_id");
        }
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it. Only columns present
     * in the cursor are copied. The ID columns are read as longs and the two type columns as ints.
     */
    public void updateFromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "message_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "account_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "name");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "friendly_name");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "address");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "address_type");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "field_type");

        updateFromContentValues(values);
    }

    /**
     * Starts from before the first row and moves forward, adding one contact per row in the
     * provider's default order. It returns an empty list when no row matches, and also when the
     * query returns a null cursor, which is logged. The finally block closes the cursor even if
     * building a contact throws.
     */
    public static ArrayList<MessageContactValue> getForMessage(Context context, long messageId) {
        ArrayList<MessageContactValue> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ProviderContracts.MessageContact.CONTENT_URI,
                ProviderContracts.MessageContact.DEFAULT_PROJECTION, "message_id=?",
                new String[]{Long.toString(messageId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MessageContactValue contact = new MessageContactValue(cursor);
                    list.add(contact);
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor",
                    Logger.getCallerName());
        }
        return list;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads back a single ContentValues.
     */
    public static final Creator<MessageContactValue> CREATOR = new Creator<MessageContactValue>() {
        @Override
        public MessageContactValue[] newArray(int size)
        {
            return new MessageContactValue[size];
        }

        @Override
        public MessageContactValue createFromParcel(Parcel in)
        {
            return new MessageContactValue(in);
        }
    };
}
