/*
 * Turns a send-text intent into suggestion rows that follow the column order of
 * ContactSearchHelper.PROJECTION_COLUMNS. buildCursor returns null unless the intent is a
 * send-text one, and otherwise hands off to buildMessageCursor. That method checks for an explicit
 * phone number first, then for a contact name looked up in the phone contacts, and falls back to
 * one generic row when neither yields a cursor. Each row carries a display line, a secondary line,
 * the serialized entities, the intent type, an icon URI, a profile serial and a prediction.
 */
package com.garrobex.universalsearch.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.nlp.SearchSuggestionProvider;
import com.garrobex.universalsearch.contacts.query.ContactSearchHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class SendTextHandler implements SearchSuggestionProvider {

    private static final String TAG = SendTextHandler.class.getSimpleName();

    @Override
    public boolean accepts(JSONObject intentObject) {
        return ContactSearchHelper.isSecondaryClassification(intentObject, "MESSAGING_SEND_TEXT");
    }

    @Override
    public Cursor buildCursor(JSONObject intentObject, int maxSuggestCount, Context context) {
        Cursor msgCursor = null;

        // Repeats the test accepts makes, so changing the intent type here means changing
        // accepts too.
        if (intentObject != null && ContactSearchHelper.isSecondaryClassification(intentObject, "MESSAGING_SEND_TEXT")) {
            msgCursor = buildMessageCursor(intentObject, maxSuggestCount, context);
        }

        return msgCursor;
    }

    /**
     * Fill cursor that contains Message results
     *
     * @param intentObject
     *            intent object holding the entities
     * @param maxSuggestCount
     *            count passed on to the contacts query
     * @param context
     *            context used for resources, contacts and the current profile
     * @return cursor holding one send-text suggestion per matched phone number, or a generic one
     */
    private static MatrixCursor buildMessageCursor(JSONObject intentObject, int maxSuggestCount, Context context) {
        // Default icon: it is used for the phone-number row, and for the generic row when nothing
        // else was built.
        String icon = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_sms;
        // Stays null until a branch builds rows, and the fallback at the end relies on that.
        MatrixCursor mcursor = null;
        String dispName = "";
        String secondaryDisplay = "";

        HashMap<String, String> extractedEntities = ContactSearchHelper.extractEntities(intentObject);

        // A phone number takes priority over a contact name when the intent holds both.
        if (extractedEntities.containsKey("PHONENUMBER")) {

            String number = extractedEntities.get("PHONENUMBER");
            // The ia_text string is a format with one argument, filled here with the raw number.
            dispName = String.format(context.getString(R.string.ia_text), number);
            HashMap<String, String> entities = new HashMap<>();
            entities.put("PHONENUMBER", number);
            ProfileValue signedProfile = ProfileManager.getCurrentProfile(context);
            // The secondary line stays empty and the last column is null, so no prediction is
            // shown with a known number.
            Object[] values = {dispName, secondaryDisplay, ContactSearchHelper.serializeEntities(entities),
                    "MESSAGING_SEND_TEXT", icon, signedProfile == null ? null : signedProfile.serialNumber, null};
            mcursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

            mcursor.addRow(values);

        } else if (extractedEntities.containsKey("CONTACTNAME")) {
            String contactName = extractedEntities.get("CONTACTNAME");

            // find any contacts that match the name sent, and populate the cursor accordingly
            Cursor contactsCursor = ContactSearchHelper.queryPhoneContacts(contactName, maxSuggestCount, context);

            if (contactsCursor != null) {
                Logger.debug(TAG, "contacts cursor size: " + contactsCursor.getCount());
                // With zero matches mcursor stays null, so the generic row is built below.
                if (contactsCursor.getCount() > 0) {
                    mcursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

                    while (contactsCursor.moveToNext()) {
                        // Reset for each contact because the row before may have swapped in its
                        // photo URI.
                        icon = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_sms;
                        HashMap<String, String> entities;
                        int index = contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        // A row is added only when both the display-name and number columns exist.
                        // If no row qualifies, an empty, non-null cursor is returned and the
                        // generic fallback is skipped.
                        if (index > -1) {
                            String name = contactsCursor.getString(index);
                            dispName = String.format(context.getString(R.string.ia_text), name);
                            index = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            if (index > -1) {
                                String number = contactsCursor.getString(index);
                                index = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                                if (index > -1) {
                                    int phoneType = contactsCursor.getInt(index);
                                    // The phone type becomes a label resource. It is then combined
                                    // with the number through the secondary-format string, and the
                                    // bare number is used when there is no type column.
                                    secondaryDisplay = context.getString(ContactSearchHelper.getPhoneTypeLabel(phoneType));
                                    secondaryDisplay = String.format(context.getString(R.string.ia_contacts_secondary_format), secondaryDisplay, number);
                                } else {
                                    secondaryDisplay = number;
                                }

                                entities = new HashMap<>();
                                entities.put("PHONENUMBER", number);

                                index = contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                if (index > -1) {
                                    String photoUri = contactsCursor.getString(index);
                                    // An empty or null thumbnail keeps the default messaging icon.
                                    if (photoUri != null && !photoUri.isEmpty()) {
                                        icon = photoUri;
                                    }
                                }

                                // The profile comes from the contact row itself, so matches from
                                // different profiles keep their own serials.
                                index = contactsCursor.getColumnIndex("profile_id");
                                long profileId;
                                if (index > -1) {
                                    profileId = contactsCursor.getLong(index);
                                } else {
                                    // Without a profile_id column, ProfileManager works out the
                                    // profile from the current cursor row.
                                    ProfileValue profile = ProfileManager.getProfileFromCursor(context, contactsCursor);
                                    profileId = profile.serialNumber;
                                }

                                Object[] values = {dispName, secondaryDisplay, ContactSearchHelper.serializeEntities(entities),
                                        "MESSAGING_SEND_TEXT", icon, profileId, null};

                                mcursor.addRow(values);

                            }
                        }
                    }
                }
                // Closed once the loop has run to its end, and only when the query returned a
                // cursor.
                contactsCursor.close();
            }
        }

        // Covers three cases: neither entity was present, the contacts query returned null, or it
        // found no contacts.
        if (mcursor == null) {
            dispName = context.getString(R.string.ia_send_text);
            ProfileValue signedProfile = ProfileManager.getCurrentProfile(context);
            // The entities column is null here, and any PREDICTION entity goes in the last column,
            // or null if there is none.
            Object[] values = {dispName, "", null,
                    "MESSAGING_SEND_TEXT", icon, signedProfile == null ? null : signedProfile.serialNumber, extractedEntities.get("PREDICTION")};
            mcursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

            mcursor.addRow(values);
        }

        return mcursor;
    }
}
