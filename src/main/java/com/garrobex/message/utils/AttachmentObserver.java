package com.garrobex.message.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.garrobex.message.service.MessageAttachmentValue;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderContracts;

/**
 * AttachmentObserver is an abstract implementation of the {@link ContentObserver} class. Content URIs
 * are managed by AttachmentObserver, classes extending from AttachmentObserver receive method
 * callbacks. To receive callbacks, override the appropriate method and register this observer
 * by calling {@link #register()}. Unregister the observer using {@link #unregister()}.
 *
 * <b><em>Note</em></b> : <em><b>The {@link ProfileValue} may be null, in which case the default
 * content resolver is used.</b></em>
 */
public abstract class AttachmentObserver extends ContentObserver {

    /**
     * Columns read back for the observed row; the MessageAttachmentValue cursor constructor gets
     * only these five.
     */
    private static final String[] PROJECTION = {
            "state",
            "size",
            "flags",
            "downloaded_size",
            "uri"
    };

    public final Context mContext;
    public final MessageAttachmentValue attachment;
    public final Handler mHandler;
    public final ProfileValue profile;

    /**
     * Create an observer instance without a profile.
     *
     * @param context the {@link Context}
     * @param attachment the {@link MessageAttachmentValue}
     * @param handler a {@link Handler} to receive callbacks
     */
    @Deprecated
    public AttachmentObserver(Context context, MessageAttachmentValue attachment, Handler handler) {
        // A null profile makes every register, unregister and query use the context's default
        // content resolver.
        this(context, attachment, handler, null);
    }

    /**
     * Constructor to create an observer instance.
     *
     * @param context the {@link Context}
     * @param attachment the {@link MessageAttachmentValue}
     * @param handler a {@link Handler} to receive callbacks
     * @param profile the {@link ProfileValue} - Note that it can be null.
     */
    public AttachmentObserver(Context context, MessageAttachmentValue attachment, Handler handler,
            ProfileValue profile) {
        super(handler);
        this.mContext = context;
        this.attachment = attachment;
        this.mHandler = handler;
        this.profile = profile;
    }

    /**
     * Method to register this observer.
     * @return true if observer is registered.
     */
    public boolean register() {
        // a non-persisted attachment cannot be observed
        if (attachment.id == -1L) {
            return false;
        }
        final Uri messageAttachmentUri = ContentUris.withAppendedId(
                ProviderContracts.Attachments.NOTIFICATION_URI, attachment.id);
        // Registration and unregistration must take the same branch; profile is final, so they
        // always do.
        if (profile != null) {
            ProfileManager.registerObserverForProfile(mContext, profile.serialNumber, messageAttachmentUri, false, this);
        } else {
            mContext.getContentResolver().registerContentObserver(messageAttachmentUri, false, this);
        }

        // in state 2 the current values are loaded again shortly after registering
        if (attachment.mState == 2 && mHandler != null) {
            // The delayed onChange(true) reloads a state-2 attachment after about one second
            // without waiting for a notification; it is skipped when there is no handler.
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
        if (profile != null) {
            ProfileManager.unregisterObserverForProfile(mContext, profile.serialNumber, this);
        } else {
            mContext.getContentResolver().unregisterContentObserver(this);
        }
    }

    /**
     * Returns the notification URI of the monitored attachment, or null if the attachment has no id.
     */
    private Uri getAttachmentUri() {
        return attachment.id == -1L ? null :
                ContentUris.withAppendedId(ProviderContracts.Attachments.NOTIFICATION_URI, attachment.id);
    }

    /**
     * Returns the content URI of the attachment, or null if the attachment has no id.
     */
    private Uri getAttachmentContentUri() {
        return attachment.id == -1L ? null : ContentUris.withAppendedId(
                ProviderContracts.Attachments.CONTENT_URI, attachment.id);
    }

    /**
     * Called when attachment state is changed. Override this method to receive callbacks.
     *
     * @param oldState the old state
     * @param newState the new state
     */
    public void onStateChanged(final int oldState, final int newState) {
        // do nothing
    }

    /**
     * Called when attachment flags are changed. Override this method to receive callbacks.
     *
     * @param oldFlags the old flags
     * @param newFlags the new flags
     */
    public void onFlagsChanged(final int oldFlags, final int newFlags) {
        // do nothing
    }

    /**
     * Called when the downloaded size of the attachment is changed. Override this method to
     * receive callbacks.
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
     * Called when the attachment can no longer be loaded. Unregisters this observer by default.
     */
    public void onRemoved() {
        unregister();
    }

    /**
     * Overrides the behavior of {@link ContentObserver#onChange(boolean)} method.
     */
    @Override
    public void onChange(boolean selfChange) {
        // The content URI is queried, not the notification URI that was registered; with no id
        // nothing is loaded.
        final Uri uri = getAttachmentContentUri();
        if (uri != null) {
            onChange(selfChange, uri);
        }
    }

    /**
     * Overrides the behavior of {@link ContentObserver#onChange(boolean, Uri)} method.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Every notification starts a separate task, so several loads can run at once against the
        // shared attachment.
        new LoadAttachmentTask().execute(uri);
    }

    /** 
     * AsyncTask that loads the attachment row in the background.
     */
    private class LoadAttachmentTask extends AsyncTask<Uri, Void, Void> {
        @Override
        protected Void doInBackground(Uri... param) {
            // Only one URI per task is handled; any other count does nothing.
            if (param.length != 1) {
                return null;
            }

            refresh(param[0]);

            return null;
        }
    }

    /** 
     * Refreshes the attachment. Load new attachment object based on attributes available
     * under content URI. 
     * <br> <b>WARNING:</b> DO NOT call this method on main thread. 
     */
    private void refresh(Uri attachmentContentUri) {
        Cursor cursor = null;
        if (profile != null) {
            // The passed URI is ignored and the row is reread from this attachment's own content
            // URI.
            cursor = ProfileManager.queryProfile(mContext, profile.serialNumber,
                    getAttachmentContentUri(), PROJECTION, null, null, null);
        } else {
            cursor = mContext.getContentResolver().query(getAttachmentContentUri(), PROJECTION, null, null, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final MessageAttachmentValue attachment = new MessageAttachmentValue(cursor);
                    // The stored attachment is updated before each dispatch, so the next
                    // comparison uses the newest values and events do not repeat.
                    if (attachment.downloadedSize != this.attachment.downloadedSize) {
                        long oldDownloadedSize = this.attachment.downloadedSize;
                        this.attachment.downloadedSize = attachment.downloadedSize;
                        // The total size is copied only along with a downloaded-size change.
                        this.attachment.size = attachment.size;
                        dispatchFolderChange(oldDownloadedSize, this.attachment.downloadedSize,
                                this.attachment.size);
                    }
                    if (attachment.mState != this.attachment.mState) {
                        int oldState = this.attachment.mState;
                        this.attachment.mState = attachment.mState;
                        // The uri field is refreshed only together with a state change.
                        this.attachment.uri = attachment.uri;
                        dispatchStateChange(oldState, this.attachment.mState);
                    }
                    if (attachment.mFlags != this.attachment.mFlags) {
                        int oldFlags = this.attachment.mFlags;
                        this.attachment.mFlags = attachment.mFlags;
                        dispatchFlagsChange(oldFlags, this.attachment.mFlags);
                    }
                } else {
                    // A missing row or a null cursor is reported as removal, which by default
                    // unregisters.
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
     * {@link AttachmentObserver#onFolderChanged(long, long, long)} will be called on the handler.
     *
     * @param oldDownloadedSize the old download size
     * @param downloadedSize the current download size
     * @param size the total size
     */
    private void dispatchFolderChange(final long oldDownloadedSize,
            final long downloadedSize, final long size) {
        // With no handler, change events are dropped; only removal still runs, directly on the
        // background thread.
        if (mHandler != null) {
            mHandler.post(new AttachmentFolderChangeRunnable(this, oldDownloadedSize,
                    downloadedSize, size));
        }
    }

    /**
     * Dispatch state change event on the provided handler. The
     * {@link AttachmentObserver#onStateChanged(int, int)} will be called on the handler.
     *
     * @param oldState the old state
     * @param newState the current state
     */
    private void dispatchStateChange(final int oldState, final int newState) {
        if (mHandler != null) {
            mHandler.post(new AttachmentStateChangeRunnable(this, oldState, newState));
        }
    }

    /**
     * Dispatch flags change event on the provided handler. The
     * {@link AttachmentObserver#onFlagsChanged(int, int)} will be called on the handler.
     *
     * @param oldFlags the old flags
     * @param newFlags the current flags
     */
    private void dispatchFlagsChange(final int oldFlags, final int newFlags) {
        if (mHandler != null) {
            mHandler.post(new AttachmentFlagsChangeRunnable(this, oldFlags,
                    newFlags));
        }
    }

    /**
     * Dispatch removal event on the provided handler. The
     * {@link AttachmentObserver#onRemoved()} will be called on the handler.
     */
    private void dispatchRemoval() {
        // Without a handler, onRemoved() runs on the background thread of the load task.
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
