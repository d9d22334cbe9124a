/*
 * Holds the availability provider authority, the key and type strings, and a helper that moves any
 * URI onto that authority.
 */
package com.garrobex.contract;

import android.net.Uri;

public class CalendarAvailabilityContract extends UriAuthorities {

    public static final String AUTHORITY = "com.garrobex.calendar.availability.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String START_TIME_KEY = "__startTime__";
    public static final String END_TIME_KEY = "__endTime__";
    public static final String CONTACTS_KEY = "__contacts__";

    public static final String SYNC_TYPE = "Sync";
    public static final String SYNC_ERROR = "SyncError";

    public static final int ERROR_NONE = -1;

    public static Uri withAuthority(final Uri uri) {
        return uri.buildUpon().authority(AUTHORITY).build();
    }
}
