package com.garrobex.message.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.garrobex.message.service.EmailAttachment;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderContracts;

/**
 * MessageObserver is an abstract implementation of the {@link ContentObserver} class. Content URIs
 * are managed by MessageObserver, classes extending from MessageObserver receive method
 * callbacks. To receive callbacks, override the appropriate method and register this observer
 * by calling {@link #register()}. Unregister the observer using {@link #unregister()}.
 */
public abstract class MessageObserver extends ContentObserver {

    /**
     * Columns read back for the observed row; the cursor handed to the row parser holds only these
     * five.
     */
    private static final String[] PROJECTION = {
            "state",
            "size",
            "flags",
            "downloaded_size",
            "uri"
    };

    public final Context mContext;
    public final EmailAttachment message;
    public final Handler mHandler;
    public final ProfileValue profile;

    /**
     * The handler both backs the ContentObserver and receives every callback; register() posts to
     * it when the state is 2, and skips that reload when there is no handler.
     */
    public MessageObserver(Context context, EmailAttachment message, Handler handler,
            @NonNull ProfileValue profile) {
        super(handler);
        mContext = context;
        this.message = message;
        mHandler = handler;
        this.profile = profile;
    }

    /**
     * Method to register this observer.
     * @return true if observer is registered.
     */
    public boolean register() {
        // a non-persisted message cannot be observed
        if (message.id == -1L) {
            return false;
        }
        final Uri messageUri = ContentUris.withAppendedId(
                ProviderContracts.MessageItems.NOTIFICATION_URI, message.id);
        // Not a descendant match: only changes notified on this exact message URI reach the
        // observer.
        ProfileManager.registerObserverForProfile(mContext, profile.serialNumber,
                messageUri, false, this);
        // in state 2 the current values are loaded again shortly after registering
        if (message.mState == 2 && mHandler != null) {
            // The delayed onChange(true) runs the same background reload as a provider
            // notification, so state-2 messages get fresh values after about one second even with
            // no notification.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onChange(true);
                }
            }, 1000);
        }
        return true;
    }

    /**
     * Unregister / remove the this observer.
     */
    public void unregister() {
        ProfileManager.unregisterObserverForProfile(mContext, profile.serialNumber, this);
    }

    /**
     * Returns the notification URI of the monitored message, or null if the message has no id.
     */
    private Uri getMessageUri() {
        return message.id == -1L ? null :
                ContentUris.withAppendedId(ProviderContracts.MessageItems.NOTIFICATION_URI, message.id);
    }

    /**
     * Returns the content URI of the message, or null if the message has no id.
     */
    private Uri getMessageContentUri() {
        return message.id == -1L ? null : ContentUris.withAppendedId(
                ProviderContracts.MessageItems.CONTENT_URI, message.id);
    }

    /**
     * Called when message state is changed. Override this method to receive callbacks.
     *
     * @param oldState the old state
     * @param newState the new state
     */
    public void onStateChanged(final int oldState, final int newState) {
        // do nothing
    }

    /**
     * Called when message flags are changed. Override this method to receive callbacks.
     *
     * @param oldFlags the old flags
     * @param newFlags the new flags
     */
    public void onFlagsChanged(final int oldFlags, final int newFlags) {
        // do nothing
    }

    /**
     * Called when downloaded size is changed. Override this method to receive callbacks.
     *
     * @param oldDownloadedSize the old downloaded size
     * @param downloadedSize the new downloaded size
     * @param size the total size
     */
    public void onFolderChanged(
            final long oldDownloadedSize, final long downloadedSize, final long size) {
        // do nothing
    }

    /**
     * Called when the message can no longer be loaded. Unregisters this observer by default.
     */
    public void onRemoved() {
        unregister();
    }

    /**
     * Overrides the behavior of {@link ContentObserver#onChange(boolean)} method.
     */
    @Override
    public void onChange(boolean selfChange) {
        // The content URI is queried here, not the notification URI that was registered; with no
        // id nothing is loaded.
        final Uri uri = getMessageContentUri();
        if (uri != null) {
            onChange(selfChange, uri);
        }
    }

    /**
     * Overrides the behavior of {@link ContentObserver#onChange(boolean, Uri)} method.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Each notification starts its own task, so loads can overlap and the comparisons in
        // refresh() may see fields another task has just written.
        new LoadMessageTask().execute(uri);
    }

    /**
     * AsyncTask that loads the message row in the background.
     */
    private class LoadMessageTask extends AsyncTask<Uri, Void, Void> {
        @Override
        protected Void doInBackground(Uri... uris) {
            // Only a single URI is handled; any other count is ignored.
            if (uris.length != 1) {
                return null;
            }
            refresh(uris[0]);
            return null;
        }
    }

    /**
     *  Refreshes the message. Load new message object based on attributes available
     *  under content URI.
     *  <br> <b>WARNING:</b> DO NOT call this method on main thread.
     */
    private void refresh(Uri messageContentUri) {
        Cursor cursor = null;
        // The passed URI is not used; the row is always reread from this message's own content
        // URI.
        if (getMessageContentUri() != null) {
            cursor = ProfileManager.queryProfile(mContext, profile.serialNumber,
                    getMessageContentUri(), PROJECTION, null, null, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final EmailAttachment message = EmailAttachment.CREATOR.
                            fromCursor(mContext, cursor);
                    // The stored message is updated before each dispatch, so a later notification
                    // compares against the newest values and repeats no event.
                    if (message.downloadedSize != this.message.downloadedSize) {
                        long oldDownloadedSize = this.message.downloadedSize;
                        this.message.downloadedSize = message.downloadedSize;
                        // The total size is copied only when the downloaded size differs; a size
                        // change alone is not recorded.
                        this.message.size = message.size;
                        dispatchFolderChange(oldDownloadedSize, this.message.downloadedSize,
                                this.message.size);
                    }
                    if (message.mState != this.message.mState) {
                        int oldState = this.message.mState;
                        this.message.mState = message.mState;
                        // The uri field is refreshed only together with a state change.
                        this.message.uri = message.uri;
                        dispatchStateChange(oldState, this.message.mState);
                    }
                    if (message.mFlags != this.message.mFlags) {
                        int oldFlags = this.message.mFlags;
                        this.message.mFlags = message.mFlags;
                        dispatchFlagsChange(oldFlags, this.message.mFlags);
                    }
                } else {
                    // An empty result or a null cursor counts as removal, which by default
                    // unregisters the observer.
                    dispatchRemoval();
                }
            } finally {
                cursor.close();
            }
        } else {
            dispatchRemoval();
        }
    }

    /**
     * Dispatch folder change event on the provided handler. The
     * {@link MessageObserver#onFolderChanged(long, long, long)} will be called on the handler.
     *
     * @param oldDownloadedSize the old download size
     * @param downloadedSize the current download size
     * @param size the total size
     */
    private void dispatchFolderChange(final long oldDownloadedSize,
            final long downloadedSize, final long size) {
        // With no handler, change events are dropped, while removal still runs directly on the
        // background thread.
        if (mHandler != null) {
            mHandler.post(new MessageFolderChangeRunnable(this, oldDownloadedSize,
                    downloadedSize, size));
        }
    }

    /**
     * Dispatch state change event on the provided handler. The
     * {@link MessageObserver#onStateChanged(int, int)} will be called on the handler.
     *
     * @param oldState the old state
     * @param newState the current state
     */
    private void dispatchStateChange(final int oldState, final int newState) {
        if (mHandler != null) {
            mHandler.post(new MessageStateChangeRunnable(this, oldState, newState));
        }
    }

    /**
     * Dispatch flags change event on the provided handler. The
     * {@link MessageObserver#onFlagsChanged(int, int)} will be called on the handler.
     *
     * @param oldFlags the old flags
     * @param newFlags the current flags
     */
    private void dispatchFlagsChange(final int oldFlags, final int newFlags) {
        if (mHandler != null) {
            mHandler.post(new MessageFlagsChangeRunnable(this, oldFlags,
                    newFlags));
        }
    }

    /**
     * Dispatch removal event on the provided handler. The
     * {@link MessageObserver#onRemoved()} will be called on the handler.
     */
    private void dispatchRemoval() {
        // Removal is the one event delivered without a handler, so onRemoved() can then run off
        // the main thread.
        if (mHandler == null) {
            onRemoved();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRemoved();
                }
            });
        }
    }
}
