/*
 * Checks that AttachmentObserver and MessageObserver turn one provider update into callbacks,
 * recorded in a shared events list in the order they fire. change writes downloaded size, state
 * and flags in one update and then idles the main looper, whose handler the observers get. The
 * expected order is size, state, flags, then removal on delete for MessageObserver. Each observer
 * must be registered before the change, or nothing is recorded.
 */
package com.garrobex.message.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.message.service.EmailAttachment;
import com.garrobex.message.service.MessageAttachment;
import com.garrobex.message.service.MessageAttachmentValue;
import com.garrobex.profile.ProfileManager;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserversTest {
    private Context context;
    /**
     * Built on the main looper, so callbacks wait until the tests idle it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        MessageStubs.install(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
        // Any AsyncTask work runs at once on the calling thread rather than on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Uri save(MessageAttachment attachment) {
        // Size 100 makes the reported size "40/100" once 40 bytes are downloaded.
        attachment.size = 100;
        return context.getContentResolver().insert(attachment.getContentUri(), attachment.toContentValues(true));
    }

    /** Downloads 40 bytes, moves to state 2 and flag 4, as the provider notifies. */
    private void change(Uri uri) {
        ContentValues cv = new ContentValues();
        cv.put("downloaded_size", 40);
        cv.put("state", 2);
        cv.put("flags", 4);
        context.getContentResolver().update(uri, cv, null, null);
        // Delivers the queued change notifications before returning, so the events are recorded
        // when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachmentObserverReportsStateFlagsAndFolderChanges() {
        Uri uri = save(new MessageAttachmentValue());
        AttachmentObserver observer = new AttachmentObserver(context,
                MessageAttachmentValue.getById(context, ContentUris.parseId(uri)), handler, null) {
            @Override
            public void onStateChanged(int oldState, int newState) {
                events.add("state " + oldState + ">" + newState);
            }

            @Override
            public void onFlagsChanged(int oldFlags, int newFlags) {
                events.add("flags " + oldFlags + ">" + newFlags);
            }

            @Override
            public void onFolderChanged(long oldDownloadedSize, long downloadedSize, long size) {
                // This callback receives the downloaded sizes despite its name; "size 0>40/100" is
                // old, new and total.
                events.add("size " + oldDownloadedSize + ">" + downloadedSize + "/" + size);
            }
        };
        observer.register();
        change(uri);
        assertEquals(Arrays.asList("size 0>40/100", "state 0>2", "flags 0>4"), events);
    }

    @Test
    public void messageObserverReportsChangesAndRemoval() {
        Uri uri = save(new EmailAttachment());
        EmailAttachment attachment = EmailAttachment.loadById(context, ContentUris.parseId(uri));
        MessageObserver observer = new MessageObserver(context, attachment, handler,
                ProfileManager.getCurrentProfile(context)) {
            @Override
            public void onStateChanged(int oldState, int newState) {
                events.add("state " + oldState + ">" + newState);
            }

            @Override
            public void onFlagsChanged(int oldFlags, int newFlags) {
                // Masks to the low twelve bits, so any higher bits in the stored flags don't alter
                // the "0>4" comparison.
                events.add("flags " + (oldFlags & 0xfff) + ">" + (newFlags & 0xfff));
            }

            @Override
            public void onFolderChanged(long oldDownloadedSize, long downloadedSize, long size) {
                events.add("size " + oldDownloadedSize + ">" + downloadedSize + "/" + size);
            }

            @Override
            public void onRemoved() {
                events.add("removed");
                // Calls the base handling after recording, so the observer's own removal steps
                // still run.
                super.onRemoved();
            }
        };
        observer.register();
        change(uri);
        context.getContentResolver().delete(uri, null, null);
        // Idled again so the delete notification reaches onRemoved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("size 0>40/100", "state 0>2", "flags 0>4", "removed"), events);
    }
}
