/*
 * Gathers column projections, where-clause templates and flag values for querying call log data
 * and the sync item rows linked to it. The selections are built once with String.format when the
 * class loads, and the caller binds their ? placeholders in the order the columns appear.
 */
package com.garrobex.contract;

import android.net.Uri;
import android.provider.CallLog;
import android.support.annotation.VisibleForTesting;

/**
 * <p>The CallLogContract class contains projections and selections used to query call log data.
 * </p>
 */
public final class CallLogContract {

    public static final String EMPTY_STRING = "";

    /**
     * Adds the path segment "group" to the platform calls URI, so it stays under the call log
     * authority.
     */
    public static final Uri GROUP_URI = Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, "group");

    /**
     * Integer forms of true and false, for columns that store booleans as 1 and 0.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    @VisibleForTesting
    public static final String[] PROJECTION_CALL_LOG = new String[]{
            "_id",
            "number",
            "subscription_id",
            "type",
            "date",
            "duration",
            "features",
            "presentation",
            "new"
    };

    /**
     * Aliases duid to _id so that readers looking up the _id column get the duid value.
     */
    public static final String[] PROJECTION_SYNC_STATE = new String[]{
            "duid AS _id",
            "timestamp",
            "state",
            "system_extras"
    };

    public static final String[] PROJECTION_ITEM = new String[]{
            "duid AS _id",
            "account_id",
            "mime_type",
            "timestamp",
            "uri",
            "state",
            "primary_text",
            "secondary_text",
            "tertiary_text",
            "system_extras"
    };

    /**
     * Same shape as PROJECTION_ITEM, without account_id and mime_type but with the two count
     * columns.
     */
    public static final String[] PROJECTION_ITEM_WITH_COUNTS = new String[]{
            "duid AS _id",
            "timestamp",
            "uri",
            "state",
            "primary_text",
            "secondary_text",
            "tertiary_text",
            "primary_count",
            "secondary_count",
            "system_extras"
    };

    public static final String[] PROJECTION_FROM_ENTITY = new String[]{
            "from_entity_uri"
    };

    public static final String[] PROJECTION_TO_ENTITY = new String[]{
            "to_entity_uri"
    };

    public static final String[] PROJECTION_CONTACT = new String[]{
            "_id",
            "display_name",
            "type",
            "label",
            "photo_thumb_uri"
    };

    public static final String[] PROJECTION_DATA = new String[]{
            "data1",
            "data2",
            "data3"
    };

    /**
     * Formats to "account_id =? and mime_type =? and duid =?", so selectionArgs needs three values
     * in that order.
     */
    public static final String SELECTION_ACCOUNT_MIME_DUID = String.format("%s =? and %s =? and %s =?",
            "account_id",
            "mime_type",
            "duid");

    public static final String SELECTION_ACCOUNT_MIME_URI = String.format("%s =? and %s =? and %s =?",
            "account_id",
            "mime_type",
            "uri");

    public static final String SELECTION_MIME_URI = String.format("%s =? and %s =?",
            "mime_type",
            "uri");

    /**
     * Ends with "IN " and no list, so the caller must append a parenthesized list such as "(?,?)"
     * and one extra argument per element.
     */
    public static final String SELECTION_ACCOUNT_MIME_URI_IN = String.format("%s =? and %s =? and %s IN ",
            "account_id",
            "mime_type",
            "uri");

    private CallLogContract() {
    }

    @VisibleForTesting
    public static final class CallFlags {

        public static final long FLAG_1 = 0x01;
        public static final long FLAG_2 = 0x02;
        public static final long FLAG_4 = 0x04;
        public static final long FLAG_8 = 0x08;

        public static final long FLAG_64 = 0x40;
        public static final long FLAG_128 = 0x80;

        /**
         * 0x0f covers the four low flags, so value & FLAG_MASK_15 keeps FLAG_1 through FLAG_8 and
         * drops FLAG_64 and FLAG_128.
         */
        public static final long FLAG_MASK_15 = 0x0f;

        /**
         * Combined values; for example FLAG_1 | FLAG_8 is 0x01 | 0x08 = 0x09, which matches the
         * name.
         */
        public static final long FLAG_9 = FLAG_1 | FLAG_8;
        public static final long FLAG_10 = FLAG_2 | FLAG_8;
        public static final long FLAG_12 = FLAG_4 | FLAG_8;

    }

    public interface ExtraKeys {

        public static final String ACTION_KEY = "action";
        public static final String DATA_KEY = "data";
        /**
         * Key for the email addresses.
         */
        public static final String EMAIL_ADDRESSES_KEY = "emailAddresses";
        /**
         * Key for the email types.
         */
        public static final String EMAIL_TYPES_KEY = "emailTypes";
        /**
         * Key for the custom labels.
         */
        public static final String CUSTOM_LABELS_KEY = "customLabels";
    }

}
