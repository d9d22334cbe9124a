/*
 * Turns an NLP result classified as CALENDAR_CREATE_EVENT into a one-row suggestion cursor that
 * offers to add an event. accepts and handleDefaultResult test the same classification, and
 * buildCursor ignores the limit because only one row is ever built. The row carries a localized
 * title, the classification and the current profile's serial number, with no entities, icon or
 * prediction.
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

public class CalendarActionHandler implements SearchSuggestionProvider {

    // Populated on class load
    private static final String TAG = AlarmActionHandler.class.getSimpleName ();

    @Override
    public boolean accepts ( JSONObject json ) {
        return ContactSearchHelper.isSecondaryClassification ( json, NlpConstants.CALENDAR_CREATE_EVENT );
    }

    @Override
    public Cursor buildCursor ( JSONObject json, int limit, Context context ) {
        //Ignore limit
        return handleDefaultResult ( json, context );
    }

    /**
     * Returns null for a null result or another classification, so SearchEngine gets no cursor for
     * it.
     */
    private static MatrixCursor handleDefaultResult ( JSONObject NLPResult, Context context ) {
        MatrixCursor matrixCursor = null;

        if ( NLPResult != null ) {
            if ( ContactSearchHelper.isSecondaryClassification ( NLPResult, NlpConstants.CALENDAR_CREATE_EVENT ) ) {
                matrixCursor = createEventRow ( NLPResult, context );
            }
        }
        return matrixCursor;
    }

    /**
     * The entity map from extractEntities is not used; the row is fixed apart from its title and
     * profile serial number, in PROJECTION_COLUMNS order.
     */
    private static MatrixCursor createEventRow ( JSONObject json, Context context ) {

        ContactSearchHelper.extractEntities ( json );

        Object[] row = new Object[]{
                context.getString ( R.string.ia_add_event ),
                "",
                null,
                NlpConstants.CALENDAR_CREATE_EVENT,
                "",
                ProfileManager.getCurrentProfile ( context ).serialNumber,
                null
        };

        MatrixCursor matrixCursor = new MatrixCursor ( ContactSearchHelper.PROJECTION_COLUMNS );
        matrixCursor.addRow ( row );
        return matrixCursor;
    }
}
