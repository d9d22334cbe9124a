/*
 * Runs a freshly inserted message through an ordered intercept broadcast that reaches one or two
 * InterceptorReceiver subclasses. sendIncoming registers the receivers, sends the broadcast and
 * captures the final result code and extras. One test checks that an edit comes back as
 * RESULT_SAVED with the edited values and a dirty list. The other checks that a delete aborts the
 * chain, so the later receiver never runs and the row is gone.
 */
package com.garrobex.message.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.garrobex.concierge.ConciergeContract;
import com.garrobex.provider.ProviderContracts;
import com.garrobex.stubs.ConciergeStubs;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterceptorReceiverTest {
    private Application app;
    /**
     * Set only by the final result receiver in sendIncoming. They keep their old values when the
     * broadcast is aborted.
     */
    private int resultCode;
    private Bundle resultExtras;

    /** Edits the intercepted message, or deletes it when told to. */
    static class Interceptor extends InterceptorReceiver {
        final boolean delete;
        /**
         * Stays null when this receiver is never reached, which is how the abort test tells that
         * the chain stopped.
         */
        Uri seen;
        int code;

        Interceptor(boolean delete) {
            this.delete = delete;
        }

        @Override
        public void onIntercept(Context context, Intent intent) {
            seen = getMessageUri();
            if (delete) {
                deleteResolver(context, seen, null, null);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("subject", "[checked] Hello");
                saveMessageValues(cv);
            }
            // Read after the edit or delete, so it holds the code that call left.
            code = getResultCode();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConciergeStubs.install(app);
        MessageStubs.install(app);
        // Grants every permission in the contract's list before each test.
        shadowOf(app).grantPermissions(ConciergeContract.ALL_PERMISSIONS);
    }

    private Uri sendIncoming(InterceptorReceiver... receivers) {
        ContentValues cv = new ContentValues();
        cv.put("subject", "Hello");
        // The returned URI is the message the receivers must report and, in the delete case, the
        // row that must vanish.
        Uri messageUri = app.getContentResolver().insert(ProviderContracts.MessageTable.CONTENT_URI, cv);
        IntentFilter filter = new IntentFilter(MessageInterceptExtras.ACTION_INTERCEPT_INCOMING_MESSAGE);
        filter.addDataScheme("content");
        for (int i = 0; i < receivers.length; i++) {
            // Earlier arguments get higher priority. With two receivers the priorities are 2 and
            // 1, so the deleter runs before the later receiver.
            filter.setPriority(receivers.length - i);
            // Registers a copy because setPriority changes the shared filter on the next pass,
            // which would otherwise alter filters already registered.
            app.registerReceiver(receivers[i], new IntentFilter(filter), Context.RECEIVER_EXPORTED);
        }
        Intent intent = InterceptorUtils.createInterceptIntent(InterceptorUtils.actionForFlags(2L), 1L, messageUri,
                null, null);
        // This last receiver sees the code and extras left by the chain. The broadcast starts with
        // RESULT_OK and no extras.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resultCode = getResultCode();
                // Passing false reads the existing extras without creating an empty bundle.
                resultExtras = getResultExtras(false);
            }
        }, null, Activity.RESULT_OK, null, null);
        // Delivery is queued on the main looper, so nothing runs until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return messageUri;
    }

    @Test
    public void interceptorEditsTheMessageThroughResultExtras() {
        Interceptor interceptor = new Interceptor(false);
        Uri messageUri = sendIncoming(interceptor);
        assertEquals(messageUri, interceptor.seen);
        assertEquals(MessageInterceptExtras.RESULT_SAVED, resultCode);
        ContentValues values = resultExtras.getParcelable(MessageInterceptExtras.EXTRA_MESSAGE_VALUES);
        assertEquals("[checked] Hello", values.getAsString("subject"));
        // The dirty list names only the values key, since the subject was the only thing changed.
        assertEquals(Collections.singletonList(MessageInterceptExtras.EXTRA_MESSAGE_VALUES),
                resultExtras.getStringArrayList(MessageInterceptExtras.EXTRA_DIRTY_OBJECTS));
    }

    @Test
    public void deletingTheMessageAbortsTheChain() {
        Interceptor deleter = new Interceptor(true);
        Interceptor later = new Interceptor(false);
        Uri messageUri = sendIncoming(deleter, later);
        assertEquals(messageUri, deleter.seen);
        assertNull(later.seen);
        // Robolectric skips the final result receiver once a broadcast is aborted, so the code is
        // read where the interceptor set it.
        assertEquals(MessageInterceptExtras.RESULT_ABORTED, deleter.code);
        // An empty cursor shows the row was really deleted, not just reported as such.
        assertEquals(0, app.getContentResolver().query(messageUri, null, null, null, null).getCount());
    }
}
