/*
 * Wraps a result cursor so that reads of the primary_text column show a contact's display name
 * instead of a phone number when one is found. Every other column, and every value that is not a
 * phone number, passes through unchanged.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.telephony.PhoneNumberUtils;

import com.garrobex.common.util.UrlPrefixes;

/**
 * A CursorWrapper that retrieves a phone's display name
 * if available.
 */
public class PhoneNameCursor extends CursorWrapper {
    private Context mContext;

    public PhoneNameCursor(Cursor cursor, Context context) {
        super(cursor);
        mContext = context;
    }

    @Override
    public String getString(int index) {
        if (index == getColumnIndex("primary_text")) {
            String phoneNumber = super.getString(index);
            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                return resolveContactName(phoneNumber);
            }
        }

        return super.getString(index);
    }

    private String resolveContactName(String phoneNumber) {
        String displayName = UrlPrefixes.getContactName(mContext, phoneNumber);
        // A null or empty lookup result falls back to the original number, so a failed lookup
        // never blanks the column.
        return (displayName == null || displayName.isEmpty()) ?
                phoneNumber : displayName;
    }
}
