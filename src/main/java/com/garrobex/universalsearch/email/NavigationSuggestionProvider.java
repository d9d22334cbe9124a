package com.garrobex.universalsearch.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.nlp.SearchSuggestionProvider;
import com.garrobex.universalsearch.contacts.query.ContactSearchHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Navigation local search suggestion.
 */
public class NavigationSuggestionProvider implements SearchSuggestionProvider {

    /**
     * Does this provider support the supplied secondary classification?
     * @param json secondary classification data
     * @return true if data can be handled
     */
    @Override
    public boolean accepts(JSONObject json) {
        // Both classifications are handled the same way: query always produces a route row with
        // the same action.
        return (ContactSearchHelper.isSecondaryClassification(json, "NAVIGATION_ROUTE_FROM_X_TO_Y") ||
            ContactSearchHelper.isSecondaryClassification(json, "NAVIGATION_ON_MAP"));
    }

    /**
     * Query for suggestions based on the secondary classification provided
     * @param json secondary classification data
     * @return cursor of suggestions
     */
    @Override
    public Cursor buildCursor(JSONObject json, int maxResultCount, Context context) {
        MatrixCursor ret = null;
        // The classification check is repeated, so a call with unmatched data returns null instead
        // of a cursor.
        if(json != null && (ContactSearchHelper.isSecondaryClassification(json, "NAVIGATION_ROUTE_FROM_X_TO_Y") ||
            ContactSearchHelper.isSecondaryClassification(json, "NAVIGATION_ON_MAP"))) {

            String imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_navigate;

            HashMap<String, String> entities = ContactSearchHelper.extractEntities(json);
            String navigationIntent = "NAVIGATION_ROUTE_FROM_X_TO_Y";
            String navigationTitle = context.getString(R.string.ia_directions);
            String navigationDesc = "";
            HashMap<String, String> navigationEntities = null;

            // Possible direction details were provided
            if (entities.containsKey("DESTINATION")) {
                navigationDesc = entities.get("DESTINATION");
                // Switching on a String throws NullPointerException when DESTINATION is present
                // with a null value. HOMEADDRESS and WORKADDRESS become localised labels, and any
                // other value passes through as the place name.
                switch (navigationDesc) {
                    case "HOMEADDRESS":
                        navigationDesc = context.getString(R.string.ia_directions_home);
                        break;

                    case "WORKADDRESS":
                        navigationDesc = context.getString(R.string.ia_directions_work);
                        break;
                }

                // if we have a name for the destination then pass it on to be routed to
                if (navigationDesc != null && !navigationDesc.isEmpty()) {
                    navigationEntities = new HashMap<String, String>();
                    navigationEntities.put("DESTINATION", navigationDesc);
                }
            }

            // Build cursor with single result to determine map route
            ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);
            // Always exactly one row: the directions action, with or without a destination.
            ret = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
            ret.addRow(new Object[]{
                navigationTitle, navigationDesc,
                ContactSearchHelper.serializeEntities(navigationEntities),
                navigationIntent, imageUri,
                (currentProfile == null) ? null : currentProfile.serialNumber,
                entities.get("PREDICTION")
            });
        }
        return ret;
    }

    /**
     * Build a navigation route.
     * @param json secondary classification data
     * @param context the app context
     * @return the cursor for navigation
     */
    private static MatrixCursor buildRouteCursor(JSONObject json, Context context) {
        // Has the same behaviour as query but skips the null and classification checks, so json
        // must already be valid.
        MatrixCursor ret = null;

        String imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_navigate;

        HashMap<String, String> entities = ContactSearchHelper.extractEntities(json);
        String navigationIntent = "NAVIGATION_ROUTE_FROM_X_TO_Y";
        String navigationTitle = context.getString(R.string.ia_directions);
        String navigationDesc = "";
        HashMap<String, String> navigationEntities = null;

        // Possible direction details were provided
        if (entities.containsKey("DESTINATION")) {
            navigationDesc = entities.get("DESTINATION");
            // As in query, a present but null DESTINATION throws here.
            switch (navigationDesc) {
                case "HOMEADDRESS":
                    navigationDesc = context.getString(R.string.ia_directions_home);
                    break;

                case "WORKADDRESS":
                    navigationDesc = context.getString(R.string.ia_directions_work);
                    break;
            }

            // if we have a name for the destination then pass it on to be routed to
            if (navigationDesc != null && !navigationDesc.isEmpty()) {
                navigationEntities = new HashMap<String, String>();
                navigationEntities.put("DESTINATION", navigationDesc);
            }
        }

        // Build cursor with single result to determine map route
        ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);
        ret = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
        ret.addRow(new Object[]{
            navigationTitle, navigationDesc,
            ContactSearchHelper.serializeEntities(navigationEntities),
            navigationIntent, imageUri,
            (currentProfile == null) ? null : currentProfile.serialNumber,
            entities.get("PREDICTION")
        });
        return ret;
    }
}
