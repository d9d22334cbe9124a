/*
 * Tracks which search categories, keyed by mime type, are known and enabled, storing both sets in
 * the default shared preferences and turning the enabled set into the category IDs the search
 * uses. refreshCategories merges the searchables reported by the universal search into the stored
 * sets and caches that searchable list. updateSelection then maps enabled mime types to IDs from
 * the cached list and notifies registered listeners. Preference changes reach onPreferenceChanged,
 * which reselects on the enabled key or sends a telemetry event on the usage-history key.
 * refreshCategories must run before a selection can yield IDs, because the ID mapping reads only
 * the cached list.
 */
package com.garrobex.assistantapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.results.SearchItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryManager {
    /**
     * Created lazily through the holder class, whose static initializer runs once on first access,
     * so all callers share one instance and its cached state.
     */
    public static CategoryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final String TAG =  CategoryManager.class.getSimpleName();

    private static final String SEARCH_CATEGORIES_KEY = "search_categories";
    private static final String ENABLED_CATEGORIES_KEY = "enabled_categories";
    private static final String SAVE_USAGE_HISTORY_KEY = "save_usage_history";

    /**
     * Searchables cached by the last refreshCategories call; while it is null, every selection
     * maps to no IDs.
     */
    private List<SearchItem> categories;

    public interface CategoryListener {
        void onCategoriesChanged();
    }

    /**
     * Held in a HashSet, so adding the same listener twice registers it once, and notification
     * order is unspecified.
     */
    private Set<CategoryListener> listeners = new HashSet<CategoryListener>();

    public void addListener(CategoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CategoryListener listener){
        listeners.remove(listener);
    }

    /**
     * Enabled mime types the current ID selection was built from; updateSelection compares against
     * it so listeners fire only when the set really changes.
     */
    private Set<String> selectedMimeTypes;
    private Set<Integer> selectedCategoryIds;

    /**
     * Returns the stored set itself, or a fresh empty set when the key has never been written;
     * SharedPreferences forbids changing the stored set in place.
     */
    public Set<String> getEnabledCategories(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> mimeTypes = preferences.getStringSet(ENABLED_CATEGORIES_KEY, null);
        if(mimeTypes == null){
            mimeTypes = new HashSet<String>();
        }

        return mimeTypes;
    }

    public void setCategoryEnabled(Context context, String mimeType, boolean isEnabled){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A copy is edited because the set returned by getStringSet must not be modified directly.
        Set<String> mimeTypes = new HashSet<String>(getEnabledCategories(context));

        if(isEnabled){
            mimeTypes.add(mimeType);
            EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.CATEGORY_ENABLED, mimeType);
        } else {
            mimeTypes.remove(mimeType);
            EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.CATEGORY_DISABLED, mimeType);
        }

        editor.putStringSet(ENABLED_CATEGORIES_KEY, mimeTypes);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getEnabledCategories already sees the change.
        editor.apply();
    }

    /**
     * Every new mime type reported by the registry is added to both the known and
     * enabled sets, so a category the user turned off stays off while still listed as known.
     * Preferences are written only when something changed.
     */
    public void refreshCategories(Context context){
        boolean hasUpdates = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Copies are taken so the adds below never touch the sets held by SharedPreferences; null
        // marks a key that was never written.
        Set<String> knownCategories = preferences.getStringSet(SEARCH_CATEGORIES_KEY, null) == null ? null : new HashSet<String>(preferences.getStringSet(SEARCH_CATEGORIES_KEY, null));
        Set<String> enabledCategories = preferences.getStringSet(ENABLED_CATEGORIES_KEY, null) == null ? null : new HashSet<String>(preferences.getStringSet(ENABLED_CATEGORIES_KEY, null));

        // When only the enabled key exists, known becomes that same copied set object, so later
        // adds land in both at once.
        if(knownCategories == null){
            hasUpdates = true;

            // If we have enabled categories but don't know about any categories, we need to sync them.
            knownCategories = enabledCategories == null ? new HashSet<String>() : enabledCategories;
        }

        // With no stored enabled set, everything known starts enabled; on a first run both sets
        // are empty here and are filled by the loop below.
        if(enabledCategories == null){
            hasUpdates = true;
            enabledCategories = new HashSet<String>();
            enabledCategories.addAll(knownCategories);
        }

        // Example: stored known {a, b}, enabled {a}, registry reports a, b, c; only c is new, so
        // known becomes {a, b, c}, enabled {a, c}, and both are written.
        categories = SearchHelper.getInstance().getUniversalSearch(context).getSearchables().getAllSearchables();
        if(categories != null) {
            for (SearchItem category : categories) {
                String mimeType = category.getMimeType();
                // If we haven't seen this mime type before, add it to our list of known, and enabled
                if (!knownCategories.contains(mimeType)) {
                    knownCategories.add(mimeType);
                    enabledCategories.add(mimeType);
                    hasUpdates = true;
                }
            }
        }

        if(hasUpdates){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(SEARCH_CATEGORIES_KEY, knownCategories);
            editor.putStringSet(ENABLED_CATEGORIES_KEY, enabledCategories);
            editor.apply();
        }

        // Runs even without updates so the ID selection is rebuilt from the freshly cached
        // searchables.
        updateSelection(enabledCategories);
    }

    public void onPreferenceChanged(Context context, String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // key must be non-null; keys other than these two are ignored.
        if(key.equals(ENABLED_CATEGORIES_KEY)) {
            // The stored set is passed directly, and updateSelection keeps a reference to it
            // without copying.
            Set<String> enabledCategories = preferences.getStringSet(ENABLED_CATEGORIES_KEY, null);

            updateSelection(enabledCategories);
        } else if(key.equals(SAVE_USAGE_HISTORY_KEY)) {
            if (!isSaveUsageHistory(context)) {
                EventTracker.sendSettingsEvent(EventTracker.SettingsEvent.USAGE_HISTORY_DISABLED);
            } else {
                EventTracker.sendSettingsEvent(EventTracker.SettingsEvent.USAGE_HISTORY_ENABLED);
            }
        }
    }

    private void updateSelection(Set<String> enabledCategories){
        // Does nothing when the enabled set is null or equal to the last one applied, so repeated
        // refreshes do not re-notify listeners.
        if(enabledCategories != null && (selectedMimeTypes == null || !selectedMimeTypes.equals(enabledCategories))) {

            if (selectedCategoryIds == null) {
                selectedCategoryIds = new HashSet<Integer>();
            } else {
                selectedCategoryIds.clear();
            }

            if(categories != null) {
                for (SearchItem category : categories) {
                    if (enabledCategories.contains(category.getMimeType())) {
                        selectedCategoryIds.add(category.getID());
                    }
                }
            }

            selectedMimeTypes = enabledCategories;
            if(selectedCategoryIds != null) {
                Logger.d(TAG,"Selected category is changed. Size:"+selectedCategoryIds.size());
            }

            // Listeners run synchronously on the caller's thread after the new selection is in
            // place, so they can read getSelectedCategoryIds.
            for (CategoryListener listener : listeners) {
                listener.onCategoriesChanged();
            }
        }
    }

    /**
     * Null until updateSelection first runs with a non-null set; the same set object is cleared
     * and refilled on each change, so a held reference sees later updates.
     */
    public Set<Integer> getSelectedCategoryIds(){
        return selectedCategoryIds;
    }

    public boolean isSaveUsageHistory(final Context context){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the setting was never stored.
        return  pref.getBoolean(SAVE_USAGE_HISTORY_KEY, false);
    }

    private static class SingletonHolder {
        public static final CategoryManager INSTANCE = new CategoryManager();
    }
}
