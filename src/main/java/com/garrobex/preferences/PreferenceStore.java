package com.garrobex.preferences;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.content.DataContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Named group of preferences kept in the data provider's preference rows
 * (DataContract.Preferences). Subclass it per preference set.
 */
public abstract class PreferenceStore {

    /**
     * Name, group and key together pick one row; query, update and the change URI all use the same
     * triple.
     */
    private static final String SELECTION = "name=? AND group_name=? AND key=?";

    private final ContentResolver resolver;
    private final String name;
    private final String group;
    private final boolean notify;

    /**
     * @param name   the preference set, e.g. "preferences.priority"
     * @param group  the group inside the set
     * @param notify whether a commit notifies observers of DataContract.Preferences.CONTENT_URI
     */
    protected PreferenceStore(ContentResolver resolver, String name, String group, boolean notify) {
        this.resolver = resolver;
        this.name = name;
        this.group = group;
        this.notify = notify;
    }

    /**
     * Returns the stored value, or null when it is not set.
     */
    public Boolean getBoolean(String key) {
        // try-with-resources closes the cursor on every path and skips close when query returns
        // null.
        try (Cursor cursor = resolver.query(DataContract.Preferences.CONTENT_URI, new String[]{"value"},
                SELECTION, new String[]{name, group, key}, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other stored
                // text reads as false.
                return Boolean.valueOf(cursor.getString(0));
            }
        }
        return null;
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * Collects changes until commit writes them.
     */
    public class Editor {
        /**
         * A second put for the same key replaces the first; the HashMap gives no order between
         * keys at commit.
         */
        private final Map<String, String> changes = new HashMap<>();

        public Editor putBoolean(String key, boolean value) {
            changes.put(key, Boolean.toString(value));
            return this;
        }

        /**
         * Writes each change (update, else insert) and notifies it with the key as fragment.
         *
         * @return true when every change was stored
         */
        public boolean commit() {
            boolean stored = true;
            for (Map.Entry<String, String> change : changes.entrySet()) {
                final ContentValues values = new ContentValues();
                values.put("value", change.getValue());
                final String[] args = {name, group, change.getKey()};
                // Update first; zero rows means the key is new, so the identifying columns are
                // added and the row inserted.
                if (resolver.update(DataContract.Preferences.CONTENT_URI, values, SELECTION, args) <= 0) {
                    values.put("name", name);
                    values.put("group_name", group);
                    values.put("key", change.getKey());
                    stored &= resolver.insert(DataContract.Preferences.CONTENT_URI, values) != null;
                }
                if (notify) {
                    // One URI per key, e.g. CONTENT_URI/preferences.priority/<group>#<key>;
                    // observers can tell which key changed from the fragment.
                    final Uri uri = DataContract.Preferences.CONTENT_URI.buildUpon()
                            .appendPath(name).appendPath(group).fragment(change.getKey()).build();
                    resolver.notifyChange(uri, null);
                }
            }
            // Cleared even when a write failed, so a later commit on this Editor does not retry
            // it.
            changes.clear();
            return stored;
        }
    }
}
