package com.garrobex.menu.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garrobex.common.util.Logger;

/**
 * A convenience class for menu provider clients that want to cache the icons, labels, shortcuts and secondary
 * labels given by the menu provider, for quick retrieval during the parsing of menu {@link Cursor}s.
 * <p/>
 * A single instance is shared across the process. Getting it through {@link #getInstance(Context)} registers a
 * receiver that invalidates the cache when the infrastructure package is added, replaced or removed.
 * <p/>
 * Access to the cache is thread safe.
 * <p/>
 */

final public class MenuResourceCache {
    /**
     * Created eagerly at class load so getInstance and getSharedInstance always hand back the same
     * object, even before any receiver is registered.
     */
    private static final MenuResourceCache SHARED_INSTANCE = new MenuResourceCache();
    /**
     * One receiver for the whole process; registering it more than once would invalidate the cache
     * repeatedly for a single package event.
     */
    private static final InvalidationReceiver INVALIDATION_RECEIVER = new InvalidationReceiver();
    /**
     * Guards only the registration flag; cache contents use CACHE_LOCK instead, so registration
     * never blocks lookups.
     */
    private static final Object INIT_LOCK = new Object();

    /**
     * Set to true only after an application context was obtained, so a call with a context lacking
     * one retries registration on the next call.
     */
    private static boolean isInvalidationReceiverRegistered = false;

    private static final String TAG = "MenuServiceResCache";

    /**
     * Null means "not loaded"; ensureLoaded fills it lazily and invalidate resets it. Read and
     * written only while holding CACHE_LOCK.
     */
    private SparseArray<ResourceEntry> entries = null;
    private final Object CACHE_LOCK = new Object();

    private MenuResourceCache() {
    }

    /**
     * Get an instance of the MenuResourceCache. If an instance of the MenuResourchCache is required, use this method to
     * get one.
     *
     * @param context
     *            The context.
     * @return The instance.
     */
    public static MenuResourceCache getInstance(Context context) {
        // Checking and setting the flag under one lock keeps two threads from registering the
        // receiver twice.
        synchronized (INIT_LOCK) {
            if (!isInvalidationReceiverRegistered) {
                // The application context outlives any activity, so the process-wide receiver does
                // not hold a short-lived context.
                Context registeringContext = context.getApplicationContext();
                if (registeringContext != null) {
                    isInvalidationReceiverRegistered = true;
                    IntentFilter receiverFilter = new IntentFilter();
                    receiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    receiverFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                    receiverFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    // Package broadcasts carry a "package:" data URI; without this scheme the
                    // filter would match none of them.
                    receiverFilter.addDataScheme("package");
                    registeringContext.registerReceiver(INVALIDATION_RECEIVER, receiverFilter);
                }
            }

        }
        return SHARED_INSTANCE;
    }

    /**
     * Get an instance of the MenuResourceCache that is shared globally across the process.
     *
     * @return The instance.
     */
    public static MenuResourceCache getSharedInstance() {
        return SHARED_INSTANCE;
    }

    /**
     * Caller must hold CACHE_LOCK. Returns true only when a non-empty table was read; an empty
     * result leaves an empty array cached, so later calls return true and every lookup yields -1.
     */
    private boolean ensureLoaded(Context context) {
        // If the cache is not null
        if (entries != null) {
            // we have already loaded all data so we are good to go.
            return true;
        }

        // Null projection asks for all columns; indexes are resolved by name below, so column
        // order does not matter.
        Cursor cursor = context.getContentResolver().query(MenuContract.ResourcesTable.CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            try {
                try {
                    int numEntries = cursor.getCount();
                    // Assigned before rows are read, so a failure partway through leaves a
                    // partially filled cache that later calls treat as loaded.
                    entries = new SparseArray<ResourceEntry>(numEntries);

                    if (numEntries > 0) {
                        final int actionIndex = cursor.getColumnIndex(MenuContract.ResourcesTable.ACTION);
                        final int iconIndex = cursor.getColumnIndex(MenuContract.ResourcesTable.ICON);
                        final int labelIndex = cursor.getColumnIndex(MenuContract.ResourcesTable.LABEL);
                        final int shortcutIndex = cursor.getColumnIndex(MenuContract.ResourcesTable.SHORTCUT);
                        final int secondaryLabelIndex = cursor.getColumnIndex(MenuContract.ResourcesTable.SECONDARY_LABEL);

                        // SparseArray.append expects ascending keys; out-of-order action values
                        // still work but cost extra work on insertion.
                        while (cursor.moveToNext()) {
                            appendEntry(cursor, actionIndex, iconIndex, labelIndex, shortcutIndex, secondaryLabelIndex);
                        }

                        return true;
                    } else {
                        return false;
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception ex) {
                // do nothing here but protect against exceptions thrown while reading or closing the cursor
            }
            // Reached only when reading or closing the cursor threw; entries may already be set,
            // so the next call can return true.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Shortcut and secondary label columns are optional and default to 0 when absent; action, icon
     * and label are read without a check, so a missing one makes getInt fail and ends the load.
     */
    private void appendEntry(Cursor cursor, int actionIndex, int iconIndex, int labelIndex, int shortcutIndex, int secondaryLabelIndex) {
        int shortcut = 0;
        if (shortcutIndex != -1) {
            shortcut = cursor.getInt(shortcutIndex);
        }
        int secondaryLabel = 0;
        if (secondaryLabelIndex != -1) {
            secondaryLabel = cursor.getInt(secondaryLabelIndex);
        }
        // Keyed by action value; a duplicate action replaces the earlier row's entry.
        entries.append(cursor.getInt(actionIndex),
                new ResourceEntry(
                        cursor.getInt(iconIndex),
                        cursor.getInt(labelIndex),
                        shortcut,
                        secondaryLabel));
    }

    /**
     * Get the cached icon for given resourceId. A resourceId is returned in each row in the menu
     * data cursor.
     *
     * @param context
     *            The context through which to query the cache. Implementations <b>should not</b> value the context; it
     *            is used
     *            to query the cache.
     * @param resourceId
     *            The resourceId.
     * @return The icon Id, or -1 if neither the resourceId nor the wildcard entry was found or if the cache could not
     *         be accessed.
     */
    public int getIconId(Context context, int resourceId) {
        // -1 is returned when loading fails or neither the exact key nor the wildcard key 0
        // exists.
        int result = -1;

        synchronized (CACHE_LOCK) {
            if (ensureLoaded(context)) {
                // Key 0 acts as a wildcard default; an exact match is always preferred over it.
                int index = entries.indexOfKey(resourceId);
                if (index < 0) {
                    // if we couldn't find an exact match look for wildcard match to return
                    index = entries.indexOfKey(0);
                }

                if (index >= 0) {
                    ResourceEntry entry = entries.valueAt(index);
                    result = entry.mIconId;
                }
            }
            return result;
        }
    }

    /**
     * Get the cached label for the given resourceId
     */
    public int getLabelId(Context context, int resourceId) {
        // Same lookup rule as getIconId: exact key, then key 0, else -1.
        int result = -1;

        synchronized (CACHE_LOCK) {
            if (ensureLoaded(context)) {
                int index = entries.indexOfKey(resourceId);
                if (index < 0) {
                    // if we couldn't find an exact match
                    // look for wildcard match to return
                    index = entries.indexOfKey(0);
                }

                if (index >= 0) {
                    ResourceEntry entry = entries.valueAt(index);
                    result = entry.label;
                }
            }
            return result;
        }
    }

    /**
     * Get the cached secondary label for the given resourceId
     */
    public int getSecondaryLabel(Context context, int resourceId) {
        // Same lookup rule as getIconId: exact key, then key 0, else -1. A row without the column
        // yields 0, not -1.
        int result = -1;

        synchronized (CACHE_LOCK) {
            if (ensureLoaded(context)) {
                int index = entries.indexOfKey(resourceId);
                if (index < 0) {
                    // if we couldn't find an exact match
                    // look for wildcard match to return
                    index = entries.indexOfKey(0);
                }

                if (index >= 0) {
                    ResourceEntry entry = entries.valueAt(index);
                    result = entry.secondaryLabel;
                }
            }
            return result;
        }
    }

    /**
     * Get the cached shortcut character for the given resourceId
     */
    public int getShortcut(Context context, int resourceId) {
        // Same lookup rule as getIconId: exact key, then key 0, else -1. A row without the column
        // yields 0, not -1.
        int result = -1;

        synchronized (CACHE_LOCK) {
            if (ensureLoaded(context)) {
                int index = entries.indexOfKey(resourceId);
                if (index < 0) {
                    // if we were not able to find an exact match
                    // look for wildcard match to return
                    index = entries.indexOfKey(0);
                }

                if (index >= 0) {
                    ResourceEntry entry = entries.valueAt(index);
                    result = entry.shortcut;
                }
            }
            return result;
        }
    }

    /**
     * Drops the cached resources so that they are loaded again on the next access. The receiver
     * registered by {@link #getInstance(Context)} calls this when the infrastructure package changes.
     */
    void invalidate() {
        synchronized (CACHE_LOCK) {
            // The next lookup reloads from the provider under the same lock, so readers never see
            // a half-cleared table.
            entries = null;
        }
    }

    private class ResourceEntry {
        int mIconId;
        int label;
        int shortcut;
        int secondaryLabel;

        ResourceEntry(int iconID, int label, int shortcut, int secondaryLabel) {
            this.mIconId = iconID;
            this.label = label;
            this.shortcut = shortcut;
            this.secondaryLabel = secondaryLabel;
        }
    }

    private static class InvalidationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Uri intentUri = intent.getData();
            // The scheme-specific part of a "package:" URI is the package name; only changes to
            // that package drop the cache.
            if (intentUri != null && TextUtils.equals(intentUri.getEncodedSchemeSpecificPart(), "com.garrobex.infrastructure")) {
                Logger.log(TAG, "BBCI Updated, invalidating MenuServiceResourceCache");
                // Invalidates the shared instance, the same object getInstance returns.
                MenuResourceCache.getSharedInstance().invalidate();
            }
        }

    }
}
