/*
 * Loads the settings XML, then fills the enabled_categories multi-select at runtime from the
 * categories known to SearchHelper's universal search. Each category shows its label and stores
 * its MIME type as the value.
 */
package com.garrobex.assistantapp;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;

import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.universalsearch.results.SearchItem;

import java.util.List;

/**
 * The settings that the app reads: the searched categories, usage history and the Enter-key coach mark.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        List<SearchItem> categories = SearchHelper.getInstance().getUniversalSearch(this).getSearchables()
                .getAllSearchables();
        // A null category list gives zero entries, leaving an empty choice list instead of
        // failing.
        int count = categories == null ? 0 : categories.size();
        CharSequence[] labels = new CharSequence[count];
        CharSequence[] mimeTypes = new CharSequence[count];
        // Labels and MIME types share each index, so the label the user ticks pairs with the MIME
        // type saved in the preference's set.
        for (int i = 0; i < count; i++) {
            labels[i] = categories.get(i).getLabel(this);
            mimeTypes[i] = categories.get(i).getMimeType();
        }
        MultiSelectListPreference enabledCategories =
                (MultiSelectListPreference) findPreference("enabled_categories");
        enabledCategories.setEntries(labels);
        enabledCategories.setEntryValues(mimeTypes);
    }
}
