/*
 * Tests the call-log helpers: formatting a duration into minutes and seconds, and marking calls as
 * seen with one batch of update operations against the call log authority, read back from the
 * shadow resolver.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.MatrixCursor;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formatDurationPicksTheStringForMinutesAndSeconds() {
        // 125 seconds splits into 2 minutes and 5 seconds, and 61 into 1 minute and 1 second.
        assertEquals("2 min 5 sec", CallLogUtils.formatDuration(app, 125));
        assertEquals("1 min 1 sec", CallLogUtils.formatDuration(app, 61));
        // A negative duration gives an empty string.
        assertEquals("", CallLogUtils.formatDuration(app, -1));
    }

    @Test
    public void markSeenClearsTheNewFlagOfEachCallInOneBatch() {
        // Each cursor row holds only the URI of one call.
        MatrixCursor calls = new MatrixCursor(new String[]{"uri"});
        calls.addRow(new Object[]{"content://call_log/calls/5"});
        calls.addRow(new Object[]{"content://call_log/calls/7"});

        CallLogUtils.markSeen(app.getContentResolver(), calls);

        List<ContentProviderOperation> ops =
                shadowOf(app.getContentResolver()).getContentProviderOperations(CallLog.AUTHORITY);
        // There is one update per call row, in cursor order, so the second operation targets
        // calls/7.
        assertEquals(2, ops.size());
        assertTrue(ops.get(1).isUpdate());
        assertEquals("content://call_log/calls/7", ops.get(1).getUri().toString());
        // Resolving with no back references returns the operation's plain values, in which new is
        // set to 0.
        assertEquals(Integer.valueOf(0),
                ops.get(1).resolveValueBackReferences(new ContentProviderResult[0], 0).getAsInteger("new"));
    }
}
