/*
 * Builds call suggestions from an NLP result classified as CALL_CALLING. A spoken phone number
 * becomes one "call this number" row; failing that, a contact name is looked up in the phone
 * contacts and each matching number becomes a row with the contact's photo and phone type; if
 * nothing matches, the name itself is tried as a number. When no row results at all, a generic
 * "make a call" row is added that carries the result's PREDICTION entity. Phone numbers are passed
 * on as serialized entity maps in each row.
 */
package com.garrobex.universalsearch.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.nlp.NlpConstants;
import com.garrobex.universalsearch.nlp.SearchSuggestionProvider;
import com.garrobex.universalsearch.contacts.query.ContactSearchHelper;
import com.garrobex.universalsearch.task.PhoneNumberHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CallActionHandler implements SearchSuggestionProvider {

    // Populated on class load
    private static final String TAG = CallActionHandler.class.getSimpleName ();

    @Override
    public boolean accepts ( JSONObject json ) {
        return ContactSearchHelper.isSecondaryClassification ( json, NlpConstants.CALL_CALLING );
    }

    @Override
    public Cursor buildCursor ( JSONObject json, int limit, Context context ) {
        Logger.debug ( TAG, "handleNLPResult() with result: " + Logger.prefix ( "universalsearch", json != null ? json.toString () : "NULL" ) );

        MatrixCursor cursor = null;

        if ( json != null ) {

            if ( ContactSearchHelper.isSecondaryClassification ( json, NlpConstants.CALL_CALLING ) ) {
                cursor = buildCallActions ( json, limit, context );
                // getCount is safe here because buildCallActions never returns null and always
                // adds at least its fallback row.
                Logger.debug ( TAG, "handleNLPResult() buildCallInstantActions with result size: " + cursor.getCount () );
            }
        }
        return cursor;
    }

    /**
     * A PHONE_NUMBER entity takes precedence: when both it and CONTACT_NAME are present, the name
     * is never looked up.
     */
    private static MatrixCursor buildCallActions ( JSONObject json, int limit, Context context ) {

        String title = "";
        // The default icon is an android.resource URI built from the package name and the
        // drawable's resource id.
        String iconUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_call;

        String icon = iconUri;
        // Create the cursor to return
        MatrixCursor finalCursor = new MatrixCursor ( ContactSearchHelper.PROJECTION_COLUMNS );

        // Extract values from the result
        HashMap<String, String> entityMap = ContactSearchHelper.extractEntities ( json );

        // Is there a phone number?
        if ( entityMap.containsKey ( NlpConstants.PHONE_NUMBER ) ) {
            // Make a cursor row here
            final String phoneNumber = entityMap.get ( NlpConstants.PHONE_NUMBER );
            // A null return means the text did not form a valid number; no row is added and the
            // fallback row at the end takes its place.
            Object[] instantCallAction = buildCallNumberAction ( phoneNumber, context );

            if ( instantCallAction != null ) {
                finalCursor.addRow ( instantCallAction );
            }

        }

        // Is there a contact name?
        else if ( entityMap.containsKey ( NlpConstants.CONTACT_NAME ) ) {
            final String contactName = entityMap.get ( NlpConstants.CONTACT_NAME );

            // The contact lookup is capped by the same limit the engine passes in, so one contact
            // row is added per matched phone row, up to that limit.
            Cursor resultCursor = ContactSearchHelper.queryPhoneContacts ( contactName, limit, context );
            if ( resultCursor != null && resultCursor.getCount () > 0 ) {
                Logger.debug ( TAG, "contacts cursor size: " + resultCursor.getCount () );
                // A contact row is skipped if its cursor lacks the display name or number column;
                // only rows with both produce a suggestion.
                while ( resultCursor.moveToNext () ) {
                    // The icon is reset for each contact so one contact's photo never carries over
                    // to the next.
                    icon = iconUri;
                    int displayNameIndex = resultCursor.getColumnIndex ( ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME );
                    if ( displayNameIndex > -1 ) {
                        final String displayName = resultCursor.getString ( displayNameIndex );
                        title = String.format ( context.getString ( R.string.ia_call ), displayName );
                        int phoneIndex = resultCursor.getColumnIndex ( ContactsContract.CommonDataKinds.Phone.NUMBER );
                        if ( phoneIndex > -1 ) {
                            final String phoneNumber = resultCursor.getString ( phoneIndex );
                            String subtitle = phoneNumber;
                            int typeIndex = resultCursor.getColumnIndex ( ContactsContract.CommonDataKinds.Phone.TYPE );
                            if ( typeIndex > -1 ) {
                                String phoneTypeLabel = context.getString ( ContactSearchHelper.getPhoneTypeLabel ( resultCursor.getInt ( typeIndex ) ) );
                                // The subtitle joins the localized phone type label with the
                                // number through a format resource, for example a "Mobile" label
                                // and a number; without a type column it is just the number.
                                subtitle = String.format ( context.getString ( R.string.ia_contacts_secondary_format ), phoneTypeLabel, subtitle );
                            }

                            // Each row gets its own entity map holding only that row's number,
                            // which is serialized into the row for later use.
                            HashMap<String, String> resultEntityMap = new HashMap<> ();
                            resultEntityMap.put ( NlpConstants.PHONE_NUMBER, phoneNumber );
                            int photoUriIndex = resultCursor.getColumnIndex ( ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI );
                            if ( photoUriIndex > -1 ) {
                                final String photoUri = resultCursor.getString ( photoUriIndex );
                                // An empty or null thumbnail falls back to the call icon.
                                icon = TextUtils.isEmpty ( photoUri ) ? iconUri : photoUri;
                            }
                            final long profileId;
                            int profileIdIndex = resultCursor.getColumnIndex ( "profile_id" );
                            if ( profileIdIndex > -1 ) {
                                profileId = resultCursor.getLong ( profileIdIndex );
                            } else {
                                // Without a "profile_id" column, the profile is derived from the
                                // cursor row by ProfileManager instead.
                                profileId = ProfileManager.getProfileFromCursor ( context, resultCursor ).serialNumber;
                            }
                            Object[] resultRow = new Object[]{
                                    title,
                                    subtitle,
                                    ContactSearchHelper.serializeEntities ( resultEntityMap ),
                                    NlpConstants.CALL_CALLING,
                                    icon,
                                    profileId,
                                    null
                            };
                            finalCursor.addRow ( resultRow );
                        }
                    }
                }
            } else {
                // Make a cursor row here
                Object[] instantCallAction = buildCallNumberAction ( contactName, context );

                if ( instantCallAction != null ) {
                    finalCursor.addRow ( instantCallAction );
                }
            }
            // The contacts cursor is closed whether it was empty or not, since only rows copied
            // into finalCursor outlive this method.
            if ( resultCursor != null ) {
                resultCursor.close ();
            }
        }

        // Reached when no number or contact row was added; icon still holds the call icon here,
        // because a contact photo is only set on a path that also adds a row.
        if ( finalCursor.getCount () == 0 ) {
            title = context.getString ( R.string.ia_make_call );
            Logger.debug ( TAG, "BuildInstantAction() with title: " + title );

            ProfileValue currentProfile = ProfileManager.getCurrentProfile ( context );
            Object[] row = new Object[]{
                    title,
                    "",
                    null,
                    NlpConstants.CALL_CALLING,
                    icon,
                    currentProfile == null ? null : currentProfile.serialNumber,
                    entityMap.get ( NlpConstants.PREDICTION )
            };

            finalCursor.addRow ( row );
        }

        return finalCursor;
    }

    /**
     * Maps letters to their telephone keypad digits, keeps all other characters as they are, then
     * normalizes and checks the result; for example "555-CALL" becomes "555-2255". Returns a
     * single row, or null if the normalized text is empty or not a global phone number.
     */
    private static Object[] buildCallNumberAction ( String phoneNumber, Context context ) {
        Object[] instantCallAction = null;
        StringBuilder filteredNumber = new StringBuilder ();

        //map letters to their keypad digits
        for ( int i = 0; i < phoneNumber.length (); i++ ) {
            if ( phoneNumber.charAt ( i ) == 'A' || phoneNumber.charAt ( i ) == 'a' ||
                    phoneNumber.charAt ( i ) == 'B' || phoneNumber.charAt ( i ) == 'b' ||
                    phoneNumber.charAt ( i ) == 'C' || phoneNumber.charAt ( i ) == 'c' ) {
                filteredNumber.append ( "2" );
            } else if ( phoneNumber.charAt ( i ) == 'D' || phoneNumber.charAt ( i ) == 'd' ||
                    phoneNumber.charAt ( i ) == 'E' || phoneNumber.charAt ( i ) == 'e' ||
                    phoneNumber.charAt ( i ) == 'F' || phoneNumber.charAt ( i ) == 'f' ) {
                filteredNumber.append ( "3" );
            } else if ( phoneNumber.charAt ( i ) == 'G' || phoneNumber.charAt ( i ) == 'g' ||
                    phoneNumber.charAt ( i ) == 'H' || phoneNumber.charAt ( i ) == 'h' ||
                    phoneNumber.charAt ( i ) == 'I' || phoneNumber.charAt ( i ) == 'i' ) {
                filteredNumber.append ( "4" );
            } else if ( phoneNumber.charAt ( i ) == 'J' || phoneNumber.charAt ( i ) == 'j' ||
                    phoneNumber.charAt ( i ) == 'K' || phoneNumber.charAt ( i ) == 'k' ||
                    phoneNumber.charAt ( i ) == 'L' || phoneNumber.charAt ( i ) == 'l' ) {
                filteredNumber.append ( "5" );
            } else if ( phoneNumber.charAt ( i ) == 'M' || phoneNumber.charAt ( i ) == 'm' ||
                    phoneNumber.charAt ( i ) == 'N' || phoneNumber.charAt ( i ) == 'n' ||
                    phoneNumber.charAt ( i ) == 'O' || phoneNumber.charAt ( i ) == 'o' ) {
                filteredNumber.append ( "6" );
            } else if ( phoneNumber.charAt ( i ) == 'P' || phoneNumber.charAt ( i ) == 'p' ||
                    phoneNumber.charAt ( i ) == 'Q' || phoneNumber.charAt ( i ) == 'q' ||
                    phoneNumber.charAt ( i ) == 'R' || phoneNumber.charAt ( i ) == 'r' ||
                    phoneNumber.charAt ( i ) == 'S' || phoneNumber.charAt ( i ) == 's' ) {
                filteredNumber.append ( "7" );
            } else if ( phoneNumber.charAt ( i ) == 'T' || phoneNumber.charAt ( i ) == 't' ||
                    phoneNumber.charAt ( i ) == 'U' || phoneNumber.charAt ( i ) == 'u' ||
                    phoneNumber.charAt ( i ) == 'V' || phoneNumber.charAt ( i ) == 'v' ) {
                filteredNumber.append ( "8" );
            } else if ( phoneNumber.charAt ( i ) == 'W' || phoneNumber.charAt ( i ) == 'w' ||
                    phoneNumber.charAt ( i ) == 'X' || phoneNumber.charAt ( i ) == 'x' ||
                    phoneNumber.charAt ( i ) == 'Y' || phoneNumber.charAt ( i ) == 'y' ||
                    phoneNumber.charAt ( i ) == 'Z' || phoneNumber.charAt ( i ) == 'z' ) {
                filteredNumber.append ( "9" );
            } else {
                filteredNumber.append ( phoneNumber.charAt ( i ) );
            }
        }

        String formattedNumber = PhoneNumberHelper.normalizeNumber ( filteredNumber.toString () );
        if ( formattedNumber.length () > 0 && PhoneNumberUtils.isGlobalPhoneNumber ( formattedNumber ) ) {
            // The title and the stored entity use the letter-mapped text, not the normalized
            // number that was validated.
            final String title = String.format ( context.getString ( R.string.ia_call ), filteredNumber.toString () );
            Logger.debug ( TAG, "buildCallNumberInstantAction() with title: " + Logger.prefix ( "universalsearch", title ) );

            String iconUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_call;
            HashMap<String, String> resultEntityMap = new HashMap<> ();
            resultEntityMap.put ( NlpConstants.PHONE_NUMBER, filteredNumber.toString () );
            ProfileValue currentProfile = ProfileManager.getCurrentProfile ( context );

            instantCallAction = new Object[]{
                    title,
                    "",
                    ContactSearchHelper.serializeEntities ( resultEntityMap ),
                    NlpConstants.CALL_CALLING,
                    iconUri,
                    currentProfile == null ? null : currentProfile.serialNumber,
                    null // No prediction
            };
        }

        return instantCallAction;
    }
}
