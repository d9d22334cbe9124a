package com.garrobex.profile;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.google.common.base.Preconditions;

public class ProfileCursorLoader extends CursorLoader {
    // Query profile
    private CancellationSignal cancellationSignal;

    private ProfileValue profile = null;
    private ProfileCursor profileCursor = null;

    // Profile bindings
    private final Loader<Cursor>.ForceLoadContentObserver forceLoadObserver;
    private final Uri notificationUri;

    /**
     * Constructor.
     *
     * @param context
     * @param notificationUri
     * @param profile
     */
    public ProfileCursorLoader(Context context, ProfileValue profile, Uri notificationUri) {
        super(context);

        this.profile = profile;
        Preconditions.checkNotNull(profile);

        // Triggers a reload of this loader whenever a cursor it registers with reports a change.
        forceLoadObserver = new ForceLoadContentObserver();
        this.notificationUri = notificationUri;
    }

    /**
     * Constructor
     *
     * @param context
     * @param uri
     * @param notificationUri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param profile
     */
    public ProfileCursorLoader(Context context, ProfileValue profile, Uri uri, Uri notificationUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);

        this.profile = profile;
        Preconditions.checkNotNull(profile);

        forceLoadObserver = new ForceLoadContentObserver();

        this.notificationUri = notificationUri;
    }

    public ProfileCursorLoader(Context context) {
        // The current profile is resolved once here, at construction, not at each load.
        this(context, ProfileManager.getCurrentProfile(context), null);
    }

    /**
     * Constructor for the given profile without a notification uri.
     *
     * @param context
     * @param profile
     */
    public ProfileCursorLoader(Context context, ProfileValue profile) {
        this(context, profile, null);
    }

    /**
     * Constructor for the current profile that monitors the given notification uri.
     *
     * @param context
     * @param notificationUri
     */
    public ProfileCursorLoader(Context context, Uri notificationUri) {
        this(context, ProfileManager.getCurrentProfile(context), notificationUri);
    }

    /**
     * Constructor to query a ContentProvider in the current profile.
     *
     * @param context
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public ProfileCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this(context, ProfileManager.getCurrentProfile(context), uri, null, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Constructor to query a ContentProvider in the given profile.
     *
     * @param context
     * @param profile
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public ProfileCursorLoader(Context context, ProfileValue profile, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this(context, profile, uri, null, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Constructor to query the current profile and monitor the given notification uri.
     *
     * @param context
     * @param uri
     * @param notificationUri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public ProfileCursorLoader(Context context, Uri uri, Uri notificationUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this(context, ProfileManager.getCurrentProfile(context), uri, notificationUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The watching cursor must exist before super.onStartLoading, which may start a load that
     * registers with it.
     */
    @Override
    protected void onStartLoading() {
        // Bindings need to be set up before calling super.onStartLoading

        // Create the cursor if we need to monitor updates
        // even if we never call loadInBackground
        if (notificationUri != null) {
            final Context context = getContext();
            if (profileCursor == null) {
                // An empty MatrixCursor with no columns serves only to hold profile bindings, so
                // updates reach this loader even when no load runs.
                profileCursor = new ProfileCursor(context, new MatrixCursor(new String[0]));
                profileCursor.setNotificationUri(context.getContentResolver(), notificationUri);
                profileCursor.registerContentObserver(forceLoadObserver);
            }
        }

        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        // Release our cursor and any underlying resources
        if (profileCursor != null) {
            // Closing releases the profile and resolver observers that the holder cursor
            // registered.
            profileCursor.close();
            profileCursor = null;
        }

        super.onReset();
    }

    /** {@inheritDoc} */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // Guarded by the same lock as loadInBackground, which creates and clears the signal.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        // The current profile is queried through the content resolver,
        // any other profile through the ProfileManager
        final Context context = getContext();
        // Non-current profiles go through ProfileManager.queryProfile, which takes no cancellation
        // signal, so the signal is only made for the resolver path.
        final boolean useProfileQuery = (profile == null || ProfileManager.isCurrentProfile(context, profile));

        synchronized (this) {
            // Checked under the lock so a cancel arriving before the signal exists still stops the
            // load.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }

            if (useProfileQuery) {
                cancellationSignal = new CancellationSignal();
            }
        }

        try {
            if (!useProfileQuery) {
                cursor = ProfileManager.queryProfile(context, profile, getUri(), getProjection(),
                        getSelection(), getSelectionArgs(), getSortOrder());
                if (cursor != null) {
                    // Wrapping with the profile makes the cursor report that profile's id and
                    // watch only that profile.
                    cursor = new ProfileCursor(context, cursor, profile);
                } else {
                    return null;
                }
                cursor.registerContentObserver(forceLoadObserver);
            } else {
                cursor = context.getContentResolver().query(getUri(), getProjection(),
                        getSelection(), getSelectionArgs(), getSortOrder(), cancellationSignal);
                if (cursor != null) {
                    cursor = new ProfileCursor(context, cursor);
                } else {
                    return null;
                }
                cursor.registerContentObserver(forceLoadObserver);
            }

            // Ensure the cursor window is filled
            cursor.getCount();

            return cursor;

        } catch (RuntimeException ex) {
            // A failed load closes the cursor it opened, so no cursor or observer registration is
            // leaked.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw ex;

        } finally {
            synchronized (this) {
                // Cleared so a later cancelLoadInBackground cannot cancel a signal from a finished
                // load.
                cancellationSignal = null;
            }
        }
    }
}
