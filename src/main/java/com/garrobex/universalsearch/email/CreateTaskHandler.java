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
 * Offers a single Create Reminder suggestion when the intent object carries the REMINDER_SET
 * intent type.
 */
public class CreateTaskHandler implements SearchSuggestionProvider {
    @Override
    public boolean accepts(JSONObject intentObject) {
        return ContactSearchHelper.isSecondaryClassification(intentObject, "REMINDER_SET");
    }

    @Override
    public Cursor buildCursor(JSONObject intentObject, int maxSuggestCount, Context context) {
        Cursor mcursor = null;

        // The null check comes before accepts, so a null intent object yields a null cursor
        // rather than reaching the helper.
        if (intentObject != null && accepts(intentObject)) {
            mcursor = buildReminderCursor(intentObject, context);
        }
        return mcursor;
    }

    /**
     * Fill cursor that contains Create Reminder results
     *
     * @param intentObject
     *            intent object holding the entities
     * @param context
     *            context used for resources and the current profile
     * @return cursor holding the Create Reminder suggestion
     */
    private static MatrixCursor buildReminderCursor(JSONObject intentObject, Context context) {
        String icon = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_create_task;
        MatrixCursor mcursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

        String dispName = context.getString(R.string.ia_create_task);
        String title = "";
        String secondaryDisplay = "";

        HashMap<String, String> entities = new HashMap<>(1);
        HashMap<String, String> extractedEntities = ContactSearchHelper.extractEntities(intentObject);

        // TITLE wins over PREDICTION. Only a title is serialized into the entities, so a
        // prediction-only row carries an empty entity map.
        if (extractedEntities.containsKey("TITLE")) {
            title = extractedEntities.get("TITLE");
            entities.put("TITLE", title);
        } else if (extractedEntities.containsKey("PREDICTION")) {
            secondaryDisplay = extractedEntities.get("PREDICTION");
        }

        ProfileValue signedProfile = ProfileManager.getCurrentProfile(context);
        // Value order must match ContactSearchHelper.PROJECTION_COLUMNS. The profile column is
        // null when there is no current profile.
        Object[] values = {dispName, title, ContactSearchHelper.serializeEntities(entities),
                "REMINDER_SET", icon, signedProfile == null ? null : signedProfile.serialNumber,
                secondaryDisplay};
        mcursor.addRow(values);
        return mcursor;
    }
}
