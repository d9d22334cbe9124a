package com.garrobex.attachment;

import android.app.Application;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.support.annotation.ColorInt;
import android.util.LongSparseArray;

import com.garrobex.contract.EntityLinkContract;
import com.garrobex.contract.UriUtils;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Provides basic APIs to load a color by a given long id.
 */
public class StatusCache {
    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static StatusCache sInstance = null;

    private final Context mContext;
    private final CursorLoader mLoader;

    /**
     * Weakly held listeners, mapped to the ids they registered for
     */
    private final WeakHashMap<StatusListener, HashSet<Long>> mListenerIds =
            new WeakHashMap<StatusListener, HashSet<Long>>();
    /**
     * Last status seen per id. An id that was never loaded reads as 0 through getStatus.
     */
    private final LongSparseArray<Integer> mStatuses = new LongSparseArray<>();

    public static StatusCache getInstance(Context context) {
        Preconditions.checkNotNull(context);

        // Not synchronized; the instance keeps the application context rather than the given one.
        if (sInstance == null) {
            // Holding the application context keeps this process-wide singleton from holding an
            // Activity or other short-lived context.
            sInstance = new StatusCache(context instanceof Application ? context : context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Register a {@link StatusListener} for a given long id. This listener is weakly linked to
     * this object, and will automatically be unregistered when the {@link StatusListener} is GC'd.
     *
     * @param statusId {@link StatusListener} will be registered for this constant.
     * @param listener {@link StatusListener} listener - the passed {@link StatusListener} is weakly
     *            linked to this object, and will automatically be unregistered when the
     *            {@link StatusListener} is GC'd.
     */
    public void register(long statusId, StatusListener listener) {
        Preconditions.checkNotNull(listener);

        // One listener can watch several ids. The set ignores the same id registered twice.
        if (!mListenerIds.containsKey(listener)) {
            mListenerIds.put(listener, new HashSet<Long>());
        }

        mListenerIds.get(listener).add(statusId);

        // The loader runs only while at least one listener is registered. The first registration
        // starts it.
        if (!mLoader.isStarted() && mListenerIds.size() != 0) {
            mLoader.startLoading();
        }

        if (mStatuses.indexOfKey(statusId) >= 0) {
            listener.onStatusChanged(statusId, getStatus(statusId));
        }
    }

    /**
     * Force the removal of a listener.
     *
     * @param listener {@link com.garrobex.attachment.StatusCache.StatusListener} to be removed
     */
    public void unregister(StatusListener listener) {
        // The loader stops only when this removal empties the map. Removing a listener that was
        // never registered changes nothing.
        if (mListenerIds.remove(listener) != null && mListenerIds.size() == 0
                && mLoader.isStarted()) {
            mLoader.stopLoading();
        }
    }

    private StatusCache(Context context) {
        mContext = context;
        // No selection is given, so every load reads the whole status table.
        mLoader = new CursorLoader(mContext, UriUtils.withProviderAuthority(EntityLinkContract.AccountTable.CONTENT_URI),
                EntityLinkContract.AccountTable.PROJECTION_SUMMARY, null,
                null, null);

        mLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                // A null or empty cursor leaves the cached statuses untouched.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final long id = cursor.getLong(0);
                        // Column 0 is the id and column 1 the status. A null status counts as 0,
                        // the same as an absent entry, so a null row for an unseen id stores
                        // nothing.
                        final int newStatus = cursor.isNull(1) ? 0 : cursor.getInt(1);
                        final int status = getStatus(id);

                        // Only a changed value is written, so reloading unchanged rows leaves the
                        // cache as it was.
                        if (status != newStatus) {
                            mStatuses.put(id, newStatus);

                            for (StatusListener listener : mListenerIds.keySet()) {
                                if (mListenerIds.get(listener).contains(id)) {
                                    listener.onStatusChanged(id, newStatus);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        });
    }

    private void startWatching(long id, StatusListener listener) {
        if (!mListenerIds.containsKey(listener)) {
            mListenerIds.put(listener, new HashSet<Long>());
        }
        mListenerIds.get(listener).add(id);
        if (!mLoader.isStarted() && mListenerIds.size() != 0) {
            mLoader.startLoading();
        }
    }

    private int getStatus(long id) {
        // Returns 0 for any id not in the cache.
        return mStatuses.get(id, 0);
    }

    private void notifyStatusChanged(long id, @ColorInt int newStatus) {
        for (StatusListener listener : mListenerIds.keySet()) {
            if (mListenerIds.get(listener).contains(id)) {
                listener.onStatusChanged(id, newStatus);
            }
        }
    }

    private void updateStatus(Cursor cursor) {
        final long id = cursor.getLong(0);
        final int newStatus = cursor.isNull(1) ? 0 : cursor.getInt(1);
        final int status = getStatus(id);

        if (status != newStatus) {
            mStatuses.put(id, newStatus);

            for (StatusListener listener : mListenerIds.keySet()) {
                if (mListenerIds.get(listener).contains(id)) {
                    listener.onStatusChanged(id, newStatus);
                }
            }
        }

    }

    private void updateStatuses(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final long id = cursor.getLong(0);
                final int newStatus = cursor.isNull(1) ? 0 : cursor.getInt(1);
                final int status = getStatus(id);

                if (status != newStatus) {
                    mStatuses.put(id, newStatus);

                    for (StatusListener listener : mListenerIds.keySet()) {
                        if (mListenerIds.get(listener).contains(id)) {
                            listener.onStatusChanged(id, newStatus);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Listener for the color associated with a particular long id.
     */
    public interface StatusListener {
        void onStatusChanged(long id, @ColorInt int newColor);
    }
}
