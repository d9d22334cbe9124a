/*
 * Turns an analyzer response classified as MESSAGING_SEND_EMAIL into search-suggestion rows laid
 * out as ContactSearchHelper.PROJECTION_COLUMNS. accepts() and buildCursor() both test that
 * classification. If the response carries a CONTACTNAME entity, buildCursor() queries email
 * contacts for it and adds one row per contact that has a display name and an email column. If
 * there is no name entity, or the query returns null or zero rows, it adds one generic "send
 * email" row that carries the current profile serial and the PREDICTION entity.
 * buildSendEmailCursor() repeats the same steps without the null and classification guards.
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

public class SendEmailSuggestions implements SearchSuggestionProvider {

    /**
     * Used only as the log tag for the contact-count debug message.
     */
    private static final String TAG = SendEmailSuggestions.class.getSimpleName();

    @Override
    public boolean accepts(JSONObject analyzerResponse) {
        // buildCursor() repeats this check, so calling it directly with a response of another
        // classification still yields null.
        return ContactSearchHelper.isSecondaryClassification(analyzerResponse, "MESSAGING_SEND_EMAIL");
    }

    @Override
    public Cursor buildCursor(JSONObject analyzerResponse, int limit, Context context) {

        // A null response falls straight through to the final return null.
        if(analyzerResponse != null)
        {
            ProfileValue profile = null;
            Cursor contacts = null;
            MatrixCursor cursor = null;
            // photoUri, displayName and profileId are overwritten for each contact row, so these
            // initial values are never emitted.
            String photoUri = "";
            String displayName = "";
            long profileId = 0;
            // Fallback icon URI built from the compose drawable's resource id. It is used when a
            // contact has no thumbnail and for the generic row.
            String defaultPhotoUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_compose;

            if(ContactSearchHelper.isSecondaryClassification(analyzerResponse, "MESSAGING_SEND_EMAIL"))
            {
                // Both format strings are resolved once per call, outside the row loop. The first
                // takes the display name and the second takes the type label followed by the
                // address.
                String composeEmailText = context.getString(R.string.ia_email);
                String secondaryFormatText = context.getString(R.string.ia_contacts_secondary_format);
                HashMap<String, String> entities = ContactSearchHelper.extractEntities(analyzerResponse);

                // Check if we also have a CONTACTNAME entity that we can use
                if(entities.containsKey("CONTACTNAME"))
                {
                    // The caller's limit is forwarded to the contact query unchanged.
                    contacts = ContactSearchHelper.queryEmailContacts(entities.get("CONTACTNAME"), limit, context);
                    if(contacts!=null)
                    {
                        Logger.debug(TAG, "contacts cursor size: " + contacts.getCount());
                        // The MatrixCursor is created only for a non-empty result. Otherwise
                        // cursor stays null, which triggers the generic row below.
                        if(contacts.getCount() > 0)
                        {
                            cursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
                            while(contacts.moveToNext())
                            {
                                // Resetting to the default on every row stops one contact's
                                // thumbnail from carrying over to the next contact.
                                photoUri = defaultPhotoUri;
                                int curIndex = contacts.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                                // If the cursor has no display-name column, every row is skipped.
                                // The result is then an empty but non-null cursor, and no generic
                                // row is added.
                                if(curIndex > -1) {
                                    displayName = contacts.getString(curIndex);
                                    String title = String.format(composeEmailText, displayName);
                                    String email = "";
                                    String type = "";
                                    curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                                    // Without an email data column no row is added, since the
                                    // address is both the subtitle and the passed entity.
                                    if (curIndex > -1) {
                                        email = contacts.getString(curIndex);
                                        curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                                        if (curIndex > -1) {
                                            int typeVal = contacts.getInt(curIndex);
                                            // handle custom type: use the stored label when the column exists
                                            if (typeVal == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM
                                                    && (curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)) > -1) {
                                                type = contacts.getString(curIndex);
                                            } else {
                                                // getTypeLabelResource maps a standard type such as
                                                // TYPE_WORK to a localized label resource, which is
                                                // then read through the context.
                                                type = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(typeVal));
                                            }
                                            // The subtitle combines the label and the address
                                            // according to the secondary-format resource.
                                            type = String.format(secondaryFormatText, type, email);
                                        } else {
                                            // When there is no type column, the subtitle is just
                                            // the bare address.
                                            type = email;
                                        }

                                        // Only the selected address is handed on, serialized into
                                        // the third column for whatever acts on the suggestion.
                                        HashMap<String, String> passedEntities = new HashMap<String, String>();
                                        passedEntities.put("EMAILADDRESS", email);

                                        curIndex = contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                        if (curIndex > -1)
                                        {
                                            photoUri = contacts.getString(curIndex);
                                            // A present but null or empty thumbnail column still
                                            // falls back to the compose icon.
                                            if(photoUri==null || photoUri.isEmpty())
                                                photoUri = defaultPhotoUri;
                                        }

                                        curIndex = contacts.getColumnIndex("profile_id");
                                        // A profile_id column is read directly. Without it,
                                        // ProfileManager resolves the profile from the current
                                        // contacts row and its serial number is used.
                                        profileId = curIndex > -1 ? contacts.getLong(curIndex) : ProfileManager.getProfileFromCursor(context, contacts).serialNumber;

                                        // Row order must match PROJECTION_COLUMNS: title,
                                        // subtitle, entities, classification, icon, profile
                                        // serial, prediction. Contact rows carry no prediction.
                                        Object[] rowValues = {title, type, ContactSearchHelper.serializeEntities(passedEntities), "MESSAGING_SEND_EMAIL", photoUri, profileId, null};
                                        cursor.addRow(rowValues);
                                    }
                                }
                            }
                        }
                        // The contacts cursor is closed only after all of its rows are copied, and
                        // only when the query returned one.
                        contacts.close();
                    }
                }
                // Reached when there is no CONTACTNAME entity or when the query gave null or zero
                // rows.
                if(cursor == null) {
                    String title = context.getString(R.string.ia_send_email);
                    String subTitle = "";
                    profile = ProfileManager.getCurrentProfile(context);
                    // A missing current profile leaves the profile column null. PREDICTION comes
                    // from the entity map, and HashMap.get yields null when it is absent.
                    Object[] rowValues = {title, subTitle, null, "MESSAGING_SEND_EMAIL", defaultPhotoUri, profile == null ? null : profile.serialNumber, entities.get("PREDICTION")};
                    cursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
                    cursor.addRow(rowValues);
                }
                // The returned cursor may contain zero rows in the case where contacts existed but
                // none had the needed columns.
                return cursor;
            }
        }
        // Also returned when the classification check fails.
        return null;
    }

    /**
     * Builds the same rows as buildCursor() without the null and classification checks, so the caller
     * must pass a non-null response already known to be MESSAGING_SEND_EMAIL. Never returns null:
     * at least the generic row is produced.
     */
    private static MatrixCursor buildSendEmailCursor(JSONObject analyzerResponse, int limit, Context context) {
        MatrixCursor cursor = null;
        String photoUri = "";
        String displayName = "";
        long profileId = 0;
        // Same compose-icon fallback as in buildCursor().
        String defaultPhotoUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_compose;
        // The response is not null-checked here, so the caller's guarantee of a non-null response
        // is what keeps this call valid.
        HashMap<String, String> entities = ContactSearchHelper.extractEntities(analyzerResponse);

        if(entities.containsKey("CONTACTNAME"))
        {
            Cursor contacts = ContactSearchHelper.queryEmailContacts(entities.get("CONTACTNAME"), limit, context);
            if(contacts!=null)
            {
                Logger.debug(TAG, "contacts cursor size: " + contacts.getCount());
                // A null or empty query result leaves cursor null, so the generic row is built at
                // the end.
                if(contacts.getCount() > 0)
                {
                    cursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
                    while(contacts.moveToNext())
                    {
                        // Reset per row so that one contact's thumbnail is not reused for the
                        // next.
                        photoUri = defaultPhotoUri;
                        int curIndex = contacts.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                        if(curIndex > -1) {
                            displayName = contacts.getString(curIndex);
                            // Unlike buildCursor(), the title format is re-read from resources on
                            // every row. The result is the same.
                            String title = String.format(context.getString(R.string.ia_email), displayName);
                            String email = "";
                            String type = "";
                            curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                            if (curIndex > -1) {
                                email = contacts.getString(curIndex);
                                curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                                if (curIndex > -1) {
                                    int typeVal = contacts.getInt(curIndex);
                                    // handle custom type: use the stored label when the column exists
                                    if (typeVal == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM
                                            && (curIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)) > -1) {
                                        type = contacts.getString(curIndex);
                                    } else {
                                        type = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(typeVal));
                                    }
                                    // Gives the same label-and-address subtitle as buildCursor().
                                    type = String.format(context.getString(R.string.ia_contacts_secondary_format), type, email);
                                } else {
                                    type = email;
                                }

                                HashMap<String, String> passedEntities = new HashMap<String, String>();
                                // EMAILADDRESS is the only entity passed on for a contact row.
                                passedEntities.put("EMAILADDRESS", email);

                                curIndex = contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                if (curIndex > -1)
                                {
                                    photoUri = contacts.getString(curIndex);
                                    // Null or empty thumbnails fall back to the compose icon.
                                    if(photoUri==null || photoUri.isEmpty())
                                        photoUri = defaultPhotoUri;
                                }

                                curIndex = contacts.getColumnIndex("profile_id");
                                // Same fallback as in buildCursor(): a missing profile_id column
                                // resolves the profile from the contacts cursor.
                                profileId = curIndex > -1 ? contacts.getLong(curIndex) : ProfileManager.getProfileFromCursor(context, contacts).serialNumber;

                                // Column order is identical to the contact rows in buildCursor().
                                Object[] rowValues = {title, type, ContactSearchHelper.serializeEntities(passedEntities), "MESSAGING_SEND_EMAIL", photoUri, profileId, null};
                                cursor.addRow(rowValues);
                            }
                        }
                    }
                }
                // Closed after the copy loop, once the rows are in the MatrixCursor.
                contacts.close();
            }
        }
        // cursor is still null here only when no contact query produced a non-empty result.
        if(cursor == null) {
            String title = context.getString(R.string.ia_send_email);
            String subTitle = "";
            ProfileValue profile = ProfileManager.getCurrentProfile(context);
            // The generic row has no entities, and its profile column may be null when no current
            // profile exists.
            Object[] rowValues = {title, subTitle, null, "MESSAGING_SEND_EMAIL", defaultPhotoUri, profile == null ? null : profile.serialNumber, entities.get("PREDICTION")};
            cursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
            cursor.addRow(rowValues);
        }
        // Returns either the contact rows, possibly zero of them, or the single generic row.
        return cursor;
    }
}
