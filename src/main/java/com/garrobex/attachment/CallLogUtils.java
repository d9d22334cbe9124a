package com.garrobex.attachment;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.garrobex.common.util.Logger;
import com.garrobex.common.util.UrlPrefixes;
import com.garrobex.contract.CallLogContract;
import com.garrobex.datagraph.contract.DataGraphContract;
import com.garrobex.pimclient.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for call log queries, the extras JSON, seen flags, display formatting and boolean
 * settings. The class cannot be instantiated.
 */
public final class CallLogUtils {
    private static final String TAG = "CallLogUtils";

    // Preferences file for boolean settings
    private static final String PREFS_NAME = "bb_provider_calllogs_shared_pref";

    // Number of seconds in one minute
    private static final long SECONDS_PER_MINUTE = 60;

    // Unicode Left-To-Right mark for ensuring formatting of phone numbers will preserve order in RTL context
    private static final char LEFT_TO_RIGHT_MARK = '\u200e';

    private CallLogUtils(){

    }

    /**
     * Queries the data graph for rows matching the account, mime type and duid.
     *
     * @param context
     *          the context calling this from
     * @param accountUri
     *          the account Uri to verify with
     * @param mimeType
     *          the mimeType to verify with
     * @param duid
     *          the duid to verify with
     *
     * @return a cursor containing the query result
     */
    public static Cursor queryByAccountMimeDuid(Context context, String accountUri, String mimeType, String duid) {
        // A row must match all three of account, mime type and duid. Results are ordered by duid.
        return context.getContentResolver().query(DataGraphContract.ACCOUNT_DATA_URI,
                CallLogContract.PROJECTION_ITEM_WITH_COUNTS,
                "account_id=? AND mime_type=? AND duid=?",
                new String[] {accountUri, mimeType, duid},
                "duid");
    }

    public static Cursor queryByEntityLink(Context context, String toEntityUri, int linkType) {
        // A null context returns a null cursor without querying, so callers must handle null.
        return context != null ?
                context.getContentResolver().query(
                        DataGraphContract.ENTITY_LINK_URI,
                        CallLogContract.PROJECTION_FROM_ENTITY,
                        "to_entity_uri=? AND link_type=?",
                        new String[]{toEntityUri, Integer.toString(linkType)},
                        "from_entity_uri") : null;
    }

    /**
     * Returns the from_entity_uri of the first matching link in ascending order. Returns an empty
     * string when there is no link or the context is null.
     */
    public static String getFromEntityUri(Context context, String toEntityUri, int linkType) {
        String linkedEntityUri = "";
        // Try-with-resources accepts a null resource and skips closing it, so the null cursor from
        // queryByEntityLink needs no separate check.
        try (Cursor fromEntityCursor = queryByEntityLink(context, toEntityUri, linkType)) {
            if (fromEntityCursor != null && fromEntityCursor.moveToFirst()) {
                linkedEntityUri = fromEntityCursor.
                        getString(fromEntityCursor.getColumnIndex("from_entity_uri"));
            }
        }

        return linkedEntityUri;
    }

    /**
     * Like getFromEntityUri, but matches any link type. The context is dereferenced directly here,
     * so it must not be null.
     */
    public static String getFromEntityUriByTo(Context context, String toEntityUri) {
        String linkedEntityUri = "";
        try (Cursor c = context.getContentResolver().query(
                DataGraphContract.ENTITY_LINK_URI,
                CallLogContract.PROJECTION_FROM_ENTITY,
                "to_entity_uri=?",
                new String[]{toEntityUri},
                "from_entity_uri")) {

            if (c != null && c.moveToFirst()) {
                linkedEntityUri = c
                        .getString(c.getColumnIndex("from_entity_uri"));
            }
        }

        return linkedEntityUri;
    }

    public static String getLinkedEntityId(Context context, String toEntityUri) {
        String linkedEntityId = "";
        try (Cursor fromEntityCursor = queryByEntityLink(context, toEntityUri, 1)) {
            if (fromEntityCursor != null) {
                String fromEntityUri = fromEntityCursor.moveToFirst() ? fromEntityCursor.getString(
                        fromEntityCursor.getColumnIndex("from_entity_uri")) : "";
                // getString can return null for a null column value, so both null and empty skip
                // the parse.
                if (fromEntityUri != null && !fromEntityUri.isEmpty()) {
                    linkedEntityId = Uri.parse(fromEntityUri).getLastPathSegment();
                }
            }
        }

        return linkedEntityId;
    }

    /**
     * Retrieves the last path segment of the URI provided
     *
     * @param uri
     *          the URI to parse
     * @return The last path segment of the URI
     */
    public static String extractLastPathSegment(String uri) {
        // Null and empty input both return an empty string without parsing. A URI with no path
        // segments can still return null.
        return  (uri != null && !uri.isEmpty()) ?
                Uri.parse(uri).getLastPathSegment() : "";
    }

    /**
     * Reads call log entry data from a cursor containing phone query results
     *
     * @param context
     *          Application {@link Context}
     * @param cursor
     *          Cursor containing query results with the required columns
     * @param number
     *          value stored as the entry's number
     * @return A populated {@link CallLogEntry} object, or null if the name is missing
     */
    public static CallLogEntry readEntry(final Context context, final Cursor cursor, final String number) {
        // Columns are read by name, and the cursor must already be positioned on a row.
        final long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
        final String name = cursor.getString(cursor.getColumnIndex("display_name"));
        final String photoUri = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final String label = cursor.getString(cursor.getColumnIndex("label"));
        // getTypeLabel substitutes the given label only for the custom type. Other types get the
        // localized type name.
        final CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);

        // A row without a display name produces no entry, even though its other columns were read.
        return  (name != null) ? new CallLogEntry(contactId, typeLabel.toString(), name, number, photoUri) :
                null;
    }

    /**
     * Reads call log entry data from the system_extras field of a cursor
     *
     * @param cursor
     *          Cursor containing query results with the required columns
     * @return A populated {@link CallLogEntry} object
     */
    public static CallLogEntry readEntryFromExtras(final Cursor cursor) {
        // The entry fields must sit at the top level of the JSON. Any missing field yields null,
        // as in parseEntryJson.
        return parseEntryJson(cursor.getString(cursor.getColumnIndex("system_extras")));
    }

    /**
     * Writes a CallLogEntry to the extras json stored in the provider.
     *
     * @param values
     *          ContentValues assocated with the update saved to the cursor
     * @param item
     *          CallLogEntry to store in the system_extras field as json
     */
    public static void writeEntryToExtras(final ContentValues values, final CallLogEntry item) {
        // A null item leaves values untouched.
        if (item != null) {
            final String extras = values.getAsString("system_extras");
            JSONObject obj = null;

            try {
                // Existing extras are merged, not replaced. Other top-level keys and other keys
                // under "put" are kept.
                obj = (extras != null) ? new JSONObject(extras) : null;
                JSONObject subObj = (obj == null) ? null : obj.optJSONObject("put");
                if (obj == null) {
                    obj = new JSONObject();
                }
                if (subObj == null) {
                    subObj = new JSONObject();
                }
                // JSONObject.put with a null value removes the key. A null name, line or number
                // therefore leaves that key absent, and parseEntryJson would then return null.
                subObj.put(CallLogEntry.KEY_ID, item.contactId);
                subObj.put(CallLogEntry.KEY_NAME, item.mName);
                subObj.put(CallLogEntry.KEY_LINE, item.typeLabel);
                subObj.put(CallLogEntry.KEY_NUMBER, item.number);
                subObj.put(CallLogEntry.KEY_PHOTO, item.photoUri);
                obj.put("put", subObj);
            } catch (final JSONException ex) {
                // invalid extras are left unchanged
            }
            // obj is null only when the existing extras failed to parse, so unparseable extras are
            // never overwritten.
            if (obj != null) {
                values.put("system_extras", obj.toString());
            }
        }
    }

    /**
     * Call applyBatch() on the call log provider with the given operation list.
     * @param contentResolver
     *          Instance of {@link ContentResolver} to call applyBatch() on.
     */
    public static void applyOperations(ContentResolver contentResolver, ArrayList<ContentProviderOperation> operationsList) {
        // An empty list skips the provider call entirely. Failures are only logged, so the caller
        // cannot tell whether the batch was applied.
        if (operationsList.size() > 0) {
            try {
                contentResolver.applyBatch(CallLog.AUTHORITY, operationsList);
            } catch (final RemoteException ex) {
                Logger.e(TAG, ex, "RemoteException during applyBatch() call");
            } catch (final OperationApplicationException ex) {
                Logger.e(TAG, ex, "OperationApplicationException during applyBatch() call");
            }
        }
    }

    /**
     * The markSeen functions allow for updating the seen state on calllog entries.
     */
    public static void markSeen(ContentResolver contentResolver, Cursor cursor) {
        // Setting new to 0 marks the entries seen. The URIs come from the cursor's "uri" column.
        updateNewFlag(contentResolver, cursor, "uri", 0);
    }

    public static void markSeen(ContentResolver contentResolver, Cursor cursor, String uriColumn) {
        updateNewFlag(contentResolver, cursor, uriColumn, 0);
    }

    /**
     * The markUnseen functions allow for updating the seen state on calllog entries.
     */
    public static void markUnseen(ContentResolver contentResolver, Cursor cursor) {
        // Setting new to 1 marks the entries unseen.
        updateNewFlag(contentResolver, cursor, "uri", 1);
    }

    public static void markUnseen(ContentResolver contentResolver, Cursor cursor, String uriColumn) {
        updateNewFlag(contentResolver, cursor, uriColumn, 1);
    }

    /**
     * Updates the new column base on the passed cursor.
     *
     * @param contentResolver
     *          ContentResolver to apply the updates with.
     * @param cursor
     *          Cursor containing contact uris.
     * @param columnName
     *          Column of the cursor holding the uris
     * @param newValue
     *          Seen value
     */
    public static void updateNewFlag(ContentResolver contentResolver, Cursor cursor, String columnName, int newValue) {
        // A null or empty cursor does nothing. Otherwise the cursor ends up positioned after its
        // last row.
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            do {
                // If the column is missing, every row is skipped and nothing is written.
                int columnIndex = cursor.getColumnIndex(columnName);
                if (columnIndex >= 0) {
                    String uri = cursor.getString(columnIndex);

                    ContentValues values = new ContentValues();
                    values.put("new", newValue);

                    // Each row gets its own update. Allowing a yield lets the provider release its
                    // transaction between operations in long batches.
                    final ContentProviderOperation op = ContentProviderOperation.newUpdate(Uri.parse(uri))
                            .withValues(values)
                            .withYieldAllowed(true)
                            .build();

                    ops.add(op);
                }
            } while (cursor.moveToNext());

            if (ops.size() > 0) {
                try {
                    // The whole batch is sent to the call log authority, so the column must hold
                    // call log URIs. Errors are logged and not rethrown.
                    contentResolver.applyBatch(CallLog.AUTHORITY, ops);
                } catch (final RemoteException ex) {
                    Logger.e(TAG, ex, "RemoteException during applyBatch() call");
                } catch (final OperationApplicationException ex) {
                    Logger.e(TAG, ex, "OperationApplicationException during applyBatch() call");
                }
            }
        }
    }

    /**
     * Parses a string of json and writes the value to a CallLogEntry. Returns null if the json
     * is null, invalid or missing one of the fields.
     *
     * @param json
     *          String containing the properly formatted json
     * @return Resulting {@link CallLogEntry} object
     */
    public static CallLogEntry parseEntryJson(String json) {
        // Every key is required. getLong and getString throw on a missing key, and that exception
        // is swallowed, so partial JSON returns null rather than a partial entry.
        CallLogEntry entry = null;
        if (json != null) {
            try {
                final JSONObject obj = new JSONObject(json);
                final long contactId = obj.getLong(CallLogEntry.KEY_ID);
                final String name = obj.getString(CallLogEntry.KEY_NAME);
                final String type = obj.getString(CallLogEntry.KEY_LINE);
                final String number = obj.getString(CallLogEntry.KEY_NUMBER);
                final String photo = obj.getString(CallLogEntry.KEY_PHOTO);
                // Argument order is id, line, name, number, photo, so type comes before name.
                entry = new CallLogEntry(contactId, type, name, number, photo);
            } catch (final JSONException ex) {
                // do nothing
            }
        }

        return entry;
    }

    /**
     * Helper method to get the duration string for a call
     * @param context Context to get the strings from
     * @param duration The duration value in seconds
     * @return The duration string for the call
     */
    public static String formatDuration(final Context context, final long duration) {
        String result = "";
        // A null context or a negative duration returns an empty string.
        if (context != null && duration >= 0) {
            // 125 s gives min 2, sec 5. 61 s gives min 1, sec 1. 60 s gives min 1, sec 0.
            final long min = duration / SECONDS_PER_MINUTE;
            final long sec = duration % SECONDS_PER_MINUTE;
            // One second and one minute need singular strings. Zero seconds still uses the plural
            // form, with 0.
            if (min == 0) {
                // less than a minute
                if (sec == 1) {
                    result = context.getString(R.string.pimclient_duration_one_second);
                } else {
                    result = context.getString(R.string.pimclient_duration_seconds, sec);
                }
            } else if (min > 1) {
                // more than one minute
                if (sec == 1) {
                    result = context.getString(R.string.pimclient_duration_minutes_one_second, min);
                } else {
                    result = context.getString(R.string.pimclient_duration_minutes_and_seconds, min, sec);
                }
            } else {
                // exactly one minute
                if (sec == 1) {
                    result = context.getString(R.string.pimclient_duration_one_minute_one_second);
                } else {
                    result = context.getString(R.string.pimclient_duration_one_minute_seconds, sec);
                }
            }
        }
        return result;
    }

    /**
     * Helper method to format the number to be displayed.
     *
     * There are special values hidden numbers so this method will validate the numbers. Given an invalid
     * number, this will return the appropriate string: "Restricted", "Payphone" or "Unknown"
     * @param context
     *  For getting strings
     * @param number
     *  String representing number or empty
     * @param numberPresentation
     *  See: {@link CallLog.Calls#PRESENTATION_ALLOWED}, {@link CallLog.Calls#PRESENTATION_PAYPHONE}, ...
     * @return String of number or restricted label
     */
    public static String formatNumberForDisplay(final Context context, String number,
            final int numberPresentation) {
        // PRESENTATION_ALLOWED and any unlisted value fall through to normal number formatting.
        switch (numberPresentation) {
            case CallLog.Calls.PRESENTATION_RESTRICTED:
                return context.getString(R.string.pimclient_calls_number_restricted);
            case CallLog.Calls.PRESENTATION_PAYPHONE:
                // A payphone with a known number shows that number rather than the payphone label.
                if (number != null && !number.isEmpty()) {
                    break;
                } else {
                   return context.getString(R.string.pimclient_calls_number_payphone);
                }
            case CallLog.Calls.PRESENTATION_UNKNOWN:
                return context.getString(R.string.pimclient_calls_number_unknown);
        }
        // If formatting returns null, the raw number is shown instead. Either way the mark is
        // prefixed.
        final String url = UrlPrefixes.formatNumber(context, number);
        // For Right To Left languages like Arabic, put a unicode Left-To-Right mark
        // to make sure phone numbers still show in correct order.
        return url == null ? LEFT_TO_RIGHT_MARK + number : LEFT_TO_RIGHT_MARK + url;
    }

    /****
     * This helper method reads a boolean setting from the call log shared preferences.
     *
     */
    public static synchronized boolean getBooleanSetting(Context context, String key) {
        // Both setting methods are synchronized on the class lock. A missing key or any exception
        // reads as false.
        boolean value = false;
        try {
            // Private mode limits the file to this app.
            final SharedPreferences prefs = context.getSharedPreferences(CallLogUtils.PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                value = prefs.getBoolean(key, false);
            }
            Logger.info(TAG, "Read boolean value for %s: %s", key, (value ? "true" : "false"));
        } catch (final Exception ex) {
            Logger.e(Logger.TAG, "Unable to get value for key %s: %s", key, ex.getMessage());
        }
        return value;
    }

    /****
     * This helper method saves a boolean setting to the call log shared preferences.
     *
     */
    public static synchronized void setBooleanSetting(Context context, String key, boolean value) {
        try {
            Logger.info(Logger.TAG, "Save setting %s: %s", key, (value ? "true" : "false"));
            final SharedPreferences prefs = context.getSharedPreferences(CallLogUtils.PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            // A disk write failure is not reported here.
            editor.apply();
        } catch (final Exception ex) {
            Logger.e(Logger.TAG, "Unable to save setting %s: %s", key, ex.getMessage());
        }
    }

    /**
     * This class encapsulates the calllog data for a specific phone number in the calllog.
     */
    public static final class CallLogEntry {
        public long contactId;
        public String typeLabel;
        public String number;
        public String mName;
        public String photoUri;

        /**
         * These keys name the JSON fields written to and read from the extras. Renaming one stops
         * previously stored extras from parsing.
         */
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_LINE = "line";
        public static final String KEY_NUMBER = "number";
        public static final String KEY_PHOTO = "photo";

        /**
         * Parameter order is id, line, name, number, photo, which differs from the field order.
         */
        public CallLogEntry(final long id, final String line, final String name, final String phoneNumber, final String photoUri) {
            contactId = id;
            typeLabel = line;
            number = phoneNumber;
            mName = name;
            // If photo URI is null, use the empty string because the equals()
            // compare will fail on null objects.
            if (photoUri == null) {
                // photoUri is never null after construction, so equals and hashCode can
                // dereference it.
                this.photoUri = "";
            } else {
                this.photoUri = photoUri;
            }
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals = false;
            if ((obj != null) && (obj instanceof CallLogEntry)) {
                final CallLogEntry other = (CallLogEntry)obj;
                // typeLabel, number and mName are dereferenced, so they must be non-null to
                // compare or hash an entry.
                equals = (contactId == other.contactId &&
                          typeLabel.equals(other.typeLabel) &&
                          number.equals(other.number) &&
                          mName.equals(other.mName) &&
                          photoUri.equals(other.photoUri));
            }
            return equals;
        }

        @Override
        public int hashCode() {
            // This is a product of hashes, and overflow wraps. The cast keeps only the low 32 bits
            // of contactId, so 4294967297 acts as 1 and any id whose low bits are zero hashes to
            // 0. Equal entries still hash equally.
            return (int)contactId * typeLabel.hashCode() * number.hashCode() * mName.hashCode() * photoUri.hashCode();
        }
    }
}
