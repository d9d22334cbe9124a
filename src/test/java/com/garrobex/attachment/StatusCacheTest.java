/*
 * Tests that the status cache loads an account's colour in the background, passes it to a
 * registered listener, and then serves later listeners from its cache. The async executor is
 * replaced with a paused one so the test decides when the load runs, and the main looper is idled
 * so the result is delivered before it is checked.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;

import com.garrobex.contract.EntityLinkContract;
import com.garrobex.stubs.ProfileStubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StatusCacheTest {

    @Test
    public void aRegisteredListenerHearsTheAccountColour() {
        Application app = RuntimeEnvironment.getApplication();
        ProfileStubs.install(app);
        ContentValues values = new ContentValues();
        values.put("name", "me@example.com");
        values.put("color", 0xff336699);
        long id = ContentUris.parseId(app.getContentResolver().insert(EntityLinkContract.AccountTable.CONTENT_URI, values));
        PausedExecutorService executor = new PausedExecutorService();
        // The paused executor holds the background load until runAll, so registering and loading
        // can be stepped through in order.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Slot 0 receives the status id and slot 1 the colour; arrays let the lambdas write to
        // them.
        final long[] heard = new long[2];

        StatusCache.getInstance(app).register(id, (statusId, color) -> {
            heard[0] = statusId;
            heard[1] = color;
        });
        // Runs the queued load, then idles the main looper so its result reaches the listener.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(id, heard[0]);
        // heard holds longs, so the colour is cast back to int to compare it with the int literal.
        assertEquals(0xff336699, (int) heard[1]);

        // A listener that registers later hears the cached colour at once.
        final long[] later = new long[1];
        StatusCache.getInstance(app).register(id, (statusId, color) -> later[0] = color);
        assertEquals(0xff336699, (int) later[0]);
    }
}
