/*
 * Static helpers for intent results and contact lookups. They read a result object's
 * secondaryClassification and its entities array of type/value objects, and turn those entities
 * into a map and then into Java-serialized bytes. They also query the unified contacts data URI
 * for rows whose display name matches. Both contact queries filter rows by MIME type, match the
 * name at its start or at the start of a later space-separated word, sort by localized name, and
 * pass the row limit as a URI query parameter.
 */
package com.garrobex.universalsearch.contacts.query;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UnifiedContacts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class provide a single location for extraction of data from our contacts queries.
 */
public class ContactSearchHelper {
    /**
     * SQL LIKE wildcard used to build the name patterns.
     */
    private static final String WILDCARD = "%";
    public static final String RESOURCE_URI_PREFIX = "android.resource://com.garrobex.universalsearch/";
    private static final Uri CONTACT_DATA_URI = UnifiedContacts.DATA_URI;
    public static final String MEDIA_PROVIDER_AUTHORITY = "com.garrobex.unified.media.provider";

    public static final String[] PROJECTION_COLUMNS = new String[] {
            "primary_text",
            "secondary_text",
            "data",
            "viewinfo",
            "imageuri",
            "profile_value",
            "prediction"
    };

    private static final String TAG = ContactSearchHelper.class.getSimpleName();

    /**
     * A missing secondaryClassification is logged and gives false instead of an exception.
     */
    public static boolean isSecondaryClassification(JSONObject result, String secondaryToCompare) {
        try {
            return result.getString("secondaryClassification").equals(secondaryToCompare);
        } catch (JSONException e) {
            Logger.e(TAG, "Problem extracting \"secondaryClassification\" in JSON " +
                            result, e);
        }
        return false;
    }

    /**
     * Extract the entity name/value pairs from a single result JSON object to a hash table.
     */
    public static HashMap<String, String> extractEntities(JSONObject result) {
        // Maps entity type to value. Without an entities array the map is empty. An element
        // lacking type or value is logged and skipped while the loop goes on, but an element that
        // is not an object ends the loop and keeps what was already collected. A repeated type
        // keeps its last value.
        HashMap<String, String> entities = new HashMap<>();
        try {
            // Iterate over all entities in the JSON object
            JSONArray jsonEntities = result.getJSONArray("entities");
            for (int i = 0 ; i < jsonEntities.length() ; i++) {
                JSONObject jsonObject = jsonEntities.getJSONObject(i);
                // Extract the name/value pairs
                try {
                    entities.put(jsonObject.getString("type"),
                            jsonObject.getString("value"));
                } catch (JSONException e) {
                    Logger.e(TAG, "Problem extracting \"type\" and \"value\" in JSON " +
                                    result, e);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Problem extracting \"entities\" in JSON " +
                            result, e);
        }
        return entities;
    }

    /**
     * Returns the map as Java-serialized bytes, or null for a null or empty map or when writing
     * fails.
     */
    public static byte[] serializeEntities(HashMap<String, String> entities) {
        byte[] entitiesAsBytes = null;
        // Nothing to serialize if the map is null or empty
        if (entities != null && entities.size() > 0) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(entities);
                // Closing the object stream flushes its buffer into bos; reading the bytes before
                // this could leave them incomplete.
                out.close();
                bos.close();
                entitiesAsBytes = bos.toByteArray();
            } catch (IOException e) {
                // Ignore, and we simply won't cache the entities
            }
        }
        return entitiesAsBytes;
    }

    /**
     * Returns phone data rows for contacts whose display name matches, in localized name order;
     * the caller owns the returned cursor. The numbers beside the projection give each column's
     * index in that cursor.
     */
    public static Cursor queryPhoneContacts(String escapedQuery, int limit, Context context) {
        final String[] projection = new String[] {
                ContactsContract.Data.DISPLAY_NAME,     //0
                ContactsContract.Data.PHOTO_THUMBNAIL_URI, //1
                ContactsContract.CommonDataKinds.Phone.NUMBER, //2
                ContactsContract.CommonDataKinds.Phone.TYPE, //3
                "profile_id"      //4
        };

        final String selection = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" +
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND (" +
                ContactsContract.Data.DISPLAY_NAME + " LIKE ? " + " OR " +
                ContactsContract.Data.DISPLAY_NAME + " LIKE ? )" +
                " AND " + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER +
                " = '1'";

        // The query and wildcards go in as bound arguments, not into the SQL text. For "ann" the
        // patterns are "ann%" and "% ann%", which match "Anna Lee" and "Lee Annabel".
        String[] selectionArgs = new String[] {
                escapedQuery + WILDCARD, WILDCARD + " " + escapedQuery + WILDCARD};

        StringBuilder orderBy = new StringBuilder();
        orderBy.append(ContactsContract.Contacts.DISPLAY_NAME).append(" COLLATE LOCALIZED ASC");

        final Uri.Builder builder = CONTACT_DATA_URI.buildUpon();
        // The limit travels as a URI parameter, so how many rows come back depends on the provider
        // honoring it.
        builder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT,
                String.valueOf(limit));
        return context.getContentResolver().query(builder.build(), projection, selection, selectionArgs, orderBy.toString());
    }

    /**
     * Same query as queryPhoneContacts over email rows, keeping only rows whose email data is not
     * empty. Column indices are noted beside the projection.
     */
    public static Cursor queryEmailContacts(String escapedQuery, int limit, Context context) {
        final String[] projection = new String[] {
                ContactsContract.Data.DISPLAY_NAME,     //0
                ContactsContract.Data.PHOTO_THUMBNAIL_URI, //1
                ContactsContract.CommonDataKinds.Email.ADDRESS,  //2
                ContactsContract.CommonDataKinds.Email.TYPE,     //3
                ContactsContract.CommonDataKinds.Email.LABEL,    //4
                "profile_id"              //5
        };

        final String selection = ContactsContract.CommonDataKinds.Email.MIMETYPE +
                "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' AND (" +
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? " + " OR " +
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? )" +
                " AND " + ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        String[] selectionArgs = new String[] {
                escapedQuery + WILDCARD,
                WILDCARD + " " + escapedQuery + WILDCARD };

        StringBuilder orderBy = new StringBuilder();
        orderBy.append(ContactsContract.Contacts.DISPLAY_NAME).append(" COLLATE LOCALIZED ASC");

        final Uri.Builder uri = CONTACT_DATA_URI.buildUpon();
        uri.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT,
                String.valueOf(limit));
        return context.getContentResolver().query(uri.build(), projection, selection, selectionArgs, orderBy.toString());
    }

    /**
     * Returns the label resource for a phone number type; unsupported types map to "other".
     */
    public static int getPhoneTypeLabel(int type) {
        // Only a few type labels are shown, everything else falls back to "other"
        final int dispNumTypes = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        // dispNumTypes is a final local with a constant value, which lets it serve as a case
        // label. Home, mobile, work and other keep their own label, and any other type, such as
        // TYPE_FAX_WORK, gets the label for other.
        int typeLabelResId;
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case dispNumTypes:
                typeLabelResId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
                break;
            default:
                //for everything else return the default of other
                typeLabelResId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(
                        dispNumTypes);
                break;
        }
        return typeLabelResId;
    }
}
