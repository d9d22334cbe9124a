/*
 * Turns an NLP result whose secondary classification is ALARM_BY_TIME into a one-row suggestion
 * cursor that offers to add an alarm. The search engine first asks accepts and then, if it returns
 * true, calls buildCursor, which ignores the limit because there is only ever one row. The row
 * holds a localized title, the classification and the current profile's serial number, with no
 * entities or icon.
 */
package com.garrobex.universalsearch.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.garrobex.profile.ProfileManager;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.nlp.NlpConstants;
import com.garrobex.universalsearch.nlp.SearchSuggestionProvider;
import com.garrobex.universalsearch.contacts.query.ContactSearchHelper;

import org.json.JSONObject;

public class AlarmActionHandler implements SearchSuggestionProvider {

    // Populated on class load
    private static final String TAG = AlarmActionHandler.class.getSimpleName ();

    @Override
    public boolean accepts ( JSONObject json ) {
        return ContactSearchHelper.isSecondaryClassification ( json, NlpConstants.ALARM_BY_TIME );
    }

    @Override
    public Cursor buildCursor ( JSONObject json, int limit, Context context ) {
        //Ignore limit
        return handleDefaultResult ( json, context );
    }

    /**
     * Checks for null and the classification again, so a call with any other result returns null
     * instead of a row.
     */
    private static MatrixCursor handleDefaultResult ( JSONObject NLPResult, Context context ) {
        MatrixCursor matrixCursor = null;

        if ( NLPResult != null ) {
            if ( ContactSearchHelper.isSecondaryClassification ( NLPResult, NlpConstants.ALARM_BY_TIME ) ) {
                // The map returned by extractEntities is not kept; the alarm row carries no entity
                // values.
                ContactSearchHelper.extractEntities ( NLPResult );

                // Values follow the order of ContactSearchHelper.PROJECTION_COLUMNS as the call
                // rows use it: title, subtitle, serialized entities (none here), classification,
                // icon (empty), profile serial number and prediction (none).
                Object[] row = new Object[]{
                        context.getString ( R.string.ia_add_alarm ),
                        "",
                        null,
                        NlpConstants.ALARM_BY_TIME,
                        "",
                        ProfileManager.getCurrentProfile ( context ).serialNumber,
                        null
                };

                matrixCursor = new MatrixCursor ( ContactSearchHelper.PROJECTION_COLUMNS );
                matrixCursor.addRow ( row );
            }
        }
        return matrixCursor;
    }

    /**
     * Builds the same single alarm row as handleDefaultResult but skips the null and
     * classification checks, so the caller must pass a non-null result.
     */
    private static MatrixCursor createAlarmRow ( JSONObject json, Context context ) {

        ContactSearchHelper.extractEntities ( json );

        Object[] row = new Object[]{
                context.getString ( R.string.ia_add_alarm ),
                "",
                null,
                NlpConstants.ALARM_BY_TIME,
                "",
                ProfileManager.getCurrentProfile ( context ).serialNumber,
                null
        };

        MatrixCursor matrixCursor = new MatrixCursor ( ContactSearchHelper.PROJECTION_COLUMNS );
        matrixCursor.addRow ( row );
        return matrixCursor;
    }
}
