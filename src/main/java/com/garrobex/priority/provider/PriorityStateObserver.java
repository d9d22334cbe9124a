/*
 * Reads and writes an enabled flag kept in a PreferenceStore and tells registered listeners when
 * it changes. Adding the first listener registers one content observer on the preferences URI,
 * with a main-looper handler. Removing the last listener unregisters it. A change whose URI
 * fragment equals the enabled key re-reads the flag and passes it to each listener.
 */
package com.garrobex.priority.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.content.DataContract;
import com.garrobex.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class PriorityStateObserver {
    final List<EnabledListener> listeners = new ArrayList<>();

    final private ContentResolver resolver;

    private ContentObserver observer = null;

    private final PreferenceStore preferences;

    static final String PREF_ENABLED = "enabled";

    public interface EnabledListener {
        public void onEnabledChanged(final boolean enabled);
    }

    public PriorityStateObserver(final Context context) {
        resolver = context.getContentResolver();
        preferences = new PreferenceStore(
            resolver, "preferences.priority", "general", true) {
        };
    }

    public boolean getEnabled() {
        Boolean enabled = preferences.getBoolean(PREF_ENABLED);
        // An unset preference counts as enabled.
        return enabled != null ? enabled.booleanValue() : true;
    }

    public void addListener(final EnabledListener listener) {
        // A repeated add is ignored, so each listener is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            updateObserver();
        }
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_ENABLED, enabled).commit();
    }

    public void removeListener(final EnabledListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            updateObserver();
        }
    }

    // Registers the preference observer for the first listener and drops it after the last one
    private void updateObserver() {
        int count = listeners.size();
        // Registers only on the move from zero to one listener. The null check stops a second
        // observer from being registered.
        if (count == 1 && observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // The observer also fires for descendant preference URIs, so this fragment
                    // check keeps only changes to the enabled key.
                    if (PREF_ENABLED.equals(uri.getFragment())) {
                        boolean enabled = getEnabled();
                        notifyListeners(enabled);
                    }
                }

            };
            resolver.registerContentObserver(DataContract.Preferences.CONTENT_URI, true, observer);
        } else if (count == 0 && observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Called from onChange on the main-looper handler; listeners run in the order they were added.
     */
    private void notifyListeners(final boolean enabled) {
        for (EnabledListener listener : listeners) {
            listener.onEnabledChanged(enabled);
        }
    }
}
