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
 * Offers a single Create Note suggestion when the intent object carries the NOTE_SET intent type.
 */
public class CreateNoteHandler implements SearchSuggestionProvider {
    @Override
    public boolean accepts(JSONObject intentObject) {
        return ContactSearchHelper.isSecondaryClassification(intentObject, "NOTE_SET");
    }

    @Override
    public Cursor buildCursor(JSONObject intentObject, int maxSuggestCount, Context context) {
        Cursor mcursor = null;

        // The null check comes before accepts, so a null intent object yields a null cursor
        // rather than reaching the helper.
        if (intentObject != null && accepts(intentObject)) {
            mcursor = buildNoteCursor(intentObject, context);
        }
        return mcursor;
    }

    /**
     * Fill cursor that contains Create Note results
     *
     * @param intentObject
     *            intent object holding the entities
     * @param context
     *            context used for resources and the current profile
     * @return cursor holding the Create Note suggestion
     */
    private static MatrixCursor buildNoteCursor(JSONObject intentObject, Context context) {
        String icon = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_create_note;
        MatrixCursor mcursor = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

        String dispName = context.getString(R.string.ia_create_note);
        String title = "";
        String secondaryDisplay = "";

        HashMap<String, String> entities = new HashMap<>(1);
        HashMap<String, String> extractedEntities = ContactSearchHelper.extractEntities(intentObject);

        // TITLE wins over PREDICTION. A title is both shown and serialized as an entity, while a
        // prediction only fills the secondary display and leaves the entities empty.
        if (extractedEntities.containsKey("TITLE")) {
            title = extractedEntities.get("TITLE");
            entities.put("TITLE", title);
        } else if (extractedEntities.containsKey("PREDICTION")) {
            secondaryDisplay = extractedEntities.get("PREDICTION");
        }

        ProfileValue signedProfile = ProfileManager.getCurrentProfile(context);
        // Value order must match ContactSearchHelper.PROJECTION_COLUMNS. With no current profile,
        // the profile column is null.
        Object[] values = {dispName, title, ContactSearchHelper.serializeEntities(entities),
                "NOTE_SET", icon, signedProfile == null ? null : signedProfile.serialNumber,
                secondaryDisplay};
        mcursor.addRow(values);
        return mcursor;
    }
}
