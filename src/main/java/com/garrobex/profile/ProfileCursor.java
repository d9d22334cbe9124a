/*
 * Wraps a query cursor so its registered observers hear about changes. Changes arrive from two
 * sources: per-profile registrations of the cursor's notification URI made through ProfileManager,
 * and a fixed broadcast content URI. Both feed into contentObservable. The constructors bind
 * through init, setNotificationUri rebinds, and close, deactivate and finalize unbind through
 * cleanUp, with profiles and notificationUri shared under mLock. respond additionally reports a
 * profile id, taken from the fixed profile or, failing that, the current profile.
 */
package com.garrobex.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

/**
 * CrossProcessCursor with profile-awareness. Monitors the given ContentProvider and is capable of responding if a 
 * profile-aware query is issued.
 */
public class ProfileCursor extends CrossProcessCursorWrapper implements ProfileValueProvider {

    private static final String TAG = "ProfileCursor";
    
    /**
     * Holds the observers added through registerContentObserver; onChange dispatches to them with
     * the current notificationUri.
     */
    private final ContentObservable contentObservable = new ContentObservable();
    /**
     * Separate observer instances let the broadcast registration and the per-profile registrations
     * be removed independently.
     */
    private final ContentObserver resolverObserver = new ProfileCursorObserver(this);
    private final ContentObserver profileObserver = new ProfileCursorObserver(this);

    /**
     * Guards profiles and notificationUri, which binding calls and change callbacks may touch from
     * different threads.
     */
    private final Object mLock = new Object();

    private Context mContext = null;

    private ProfileValue profile = null;
    /**
     * Profiles currently registered with profileObserver; null until refreshBindings first runs.
     */
    private ProfileValue[] profiles = null;
    private Uri notificationUri = null;

    /**
     * This constructor wraps the results of the content resolver query and monitors all
     * accessible profiles.
     *
     * @param context
     * @param cursor
     */
    public ProfileCursor(Context context, Cursor cursor) {
        super(cursor);
        mContext = context;
        Preconditions.checkNotNull(mContext);
        Preconditions.checkNotNull(cursor);

        init();
    }

    /**
     * This constructor accepts pre-populated results for a given profile and only monitors
     * that profile.
     *
     * @param context
     * @param cursor
     * @param profile ProfileValue for the results of the query.
     */
    public ProfileCursor(Context context, Cursor cursor, ProfileValue profile) {
        super(cursor);
        mContext = context;
        Preconditions.checkNotNull(mContext);
        Preconditions.checkNotNull(cursor);
        this.profile = profile;
        Preconditions.checkNotNull(profile);

        init();
    }


    private void init() {

        // Monitor local content changes
        final Uri notificationUri;
        try {
            // If getNotificationUri is absent at runtime, the NoSuchMethodError is logged and only
            // the broadcast binding below is made.
            notificationUri = getWrappedCursor().getNotificationUri();
            if (notificationUri != null) {
                refreshBindings(notificationUri);
            }
        } catch (NoSuchMethodError ignore) {
            Log.e(TAG, "Problem retrieving notification uri for cursor", ignore);
        }

        // Monitor content update broadcast
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED"),
                true, resolverObserver);
    }

    @Override
    public void close() {
        super.close();
        // Removing all observers stops further dispatches to clients after close.
        contentObservable.unregisterAll();
        cleanUp();
    }

    /**
     * profiles is left set, so a later cleanUp call repeats the same unregistrations.
     */
    private void cleanUp() {
        synchronized (mLock) {
            if (profiles != null) {
                for (ProfileValue p : profiles) {
                    ProfileManager.unregisterObserverForProfile(mContext, p.serialNumber, profileObserver);
                }
            }

            mContext.getContentResolver().unregisterContentObserver(resolverObserver);
            if (notificationUri != null) {
                notificationUri = null;
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        cleanUp();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        cleanUp();
    }

    @Override
    public ProfileValue getProfileValue() {
        return ProfileManager.getProfileFromCursor(mContext, this);
    }

    /**
     * Dispatching under mLock keeps notificationUri from changing during the dispatch; once
     * cleanUp has run, dispatches carry a null URI.
     */
    private void onChange(final boolean selfChange) {
        synchronized (mLock) {
            contentObservable.dispatchChange(selfChange, notificationUri);
        }
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        super.registerContentObserver(observer);

        contentObservable.registerObserver(observer);
    }

    @Override
    public Bundle respond(Bundle extras) {
        final boolean hasId = extras.containsKey("com.garrobex.extras.profile.id");
        Bundle ret;
        // With a fixed profile and only the id requested, the answer is known locally, so the
        // wrapped cursor is not asked.
        if ((extras.size() == 1) && hasId && profile != null) {
            // Only the profile id is asked for, so the wrapped cursor is not queried
            ret = new Bundle();
        } else {
            ret = super.respond(extras);
        }

        // Bundle.EMPTY cannot be modified, so it is replaced before putLong below.
        if (ret == Bundle.EMPTY) {
            ret = new Bundle();
        }

        // Even if the parent cursor doesn't support this we can return a partial response.
        if (hasId && (profile != null || !ret.containsKey("com.garrobex.extras.profile.id"))) {
            ProfileValue p = profile;
            if (p == null) {
                p = ProfileManager.getCurrentProfile(mContext);
            }
            ret.putLong("com.garrobex.extras.profile.id", p.serialNumber);
        }

        return ret;
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        super.setNotificationUri(cr, uri);

        try {
            refreshBindings(uri);
        } catch (NoSuchMethodError ignore) {
            Log.e(TAG, "Problem updating the notification uri", ignore);
        }
    }

    private void refreshBindings(Uri uri) {
        synchronized (mLock) {
            if (profiles != null) {
                // Only clean up if pointing at a new URI
                if (uri == null || notificationUri != uri) {
                    cleanUp();
                }
            }

            if (profile == null) {
                // A cursor built for one profile watches only that profile; otherwise every
                // accessible profile is watched.
                profiles = ProfileManager.getAccessibleProfiles(mContext);
            } else {
                profiles = new ProfileValue[] { profile };
            }
            notificationUri = uri;

            // With a null URI, profiles is still replaced, but no registrations are made.
            if (notificationUri != null) {
                for (ProfileValue p : profiles) {
                    ProfileManager.registerObserverForProfile(mContext, p.serialNumber, notificationUri, true, profileObserver);
                }
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);

        contentObservable.unregisterObserver(observer);
    }

    /**
     * Static, and holding only a weak reference, so an outstanding registration does not keep the
     * cursor reachable; callbacks after collection are ignored.
     */
    private static class ProfileCursorObserver extends ContentObserver {
        private final WeakReference<ProfileCursor> ownerRef;

        public ProfileCursorObserver(ProfileCursor owner) {
            // A null handler means onChange runs on whichever thread delivers the notification.
            super(null);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onChange(boolean selfChange) {
            ProfileCursor owner = ownerRef.get();
            if (owner != null) {
                // Clients always receive selfChange as false, whatever the source reported.
                owner.onChange(false);
            }
        }
    }
}
