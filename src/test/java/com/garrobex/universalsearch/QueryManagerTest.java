/*
 * Tests QueryManager, which runs a query for each requested searchable in the background and hands
 * each outcome to registered observers as a SearchResults. The observer pushes every result into a
 * blocking queue, and the tests wait on it with a 10 s limit. HangingProvider takes over the
 * settings authority with a source that blocks until its query is cancelled. It signals each query
 * start through a semaphore, so a test can start a second search exactly while the first one is in
 * flight. shutdown runs after every test.
 */
package com.garrobex.universalsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.stubs.GenericSearchProvider;
import com.garrobex.stubs.UniversalSearchStubs;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchResults;
import com.garrobex.universalsearch.results.SearchTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QueryManagerTest {

    /**
     * poll on this queue blocks the test thread until a result arrives or the wait runs out, and
     * returns null if it runs out.
     */
    private final LinkedBlockingQueue<SearchResults> results = new LinkedBlockingQueue<>();
    private QueryManager queryManager;

    /** A source that answers only when its query is cancelled. */
    public static class HangingProvider extends GenericSearchProvider {
        /**
         * Static and starting with no permits: each query that enters the provider adds one
         * permit, and the permits are shared by every instance.
         */
        static final Semaphore QUERIES = new Semaphore(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder, CancellationSignal signal) {
            QUERIES.release();
            try {
                // Checks the cancel flag every 20 ms and returns only once the search that owns
                // the signal has been cancelled.
                while (!signal.isCanceled()) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // ends the wait as a cancellation does
            }
            // Reached on cancellation and on interruption alike, so this source never yields a
            // cursor.
            throw new OperationCanceledException();
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        UniversalSearchStubs.install(app);
        // Registered under the settings authority, so searching MIME_TYPE_SETTING reaches the
        // hanging source.
        Robolectric.setupContentProvider(HangingProvider.class, "com.garrobex.unified.setting.provider");
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann Lee");
        // The lookup key is expected back later in column 3 (viewinfo).
        ann.put("lookup", "lookup-ann");
        app.getContentResolver().insert(Uri.parse("content://com.garrobex.unified.contacts.provider/contacts"), ann);
        ContentValues bob = new ContentValues();
        bob.put("display_name", "Bob Ray");
        app.getContentResolver().insert(Uri.parse("content://com.garrobex.unified.contacts.provider/contacts"), bob);
        queryManager = new QueryManager(app);
        queryManager.registerObserver(results::add);
    }

    @After
    public void tearDown() {
        queryManager.shutdown();
    }

    @Test
    public void searchDeliversTheMatchingRowsUnderTheSearchablesColumnNames() throws Exception {
        // The map is keyed by the searchable's computed id, and its value is 5.
        queryManager.search("ann", Collections.singletonMap(SearchItem.computeId(SearchTypes.MIME_TYPE_CONTACT), 5));

        SearchResults result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(SearchTypes.MIME_TYPE_CONTACT, result.getMimeType());
        Cursor cursor = result.getCursor();
        // Only "Ann Lee" matches "ann", so the count is 1.
        assertEquals(1, cursor.getCount());
        // The columns are renamed to the searchable's names and come in this fixed order, so index
        // 3 is viewinfo and holds the lookup key.
        assertArrayEquals(new String[] {"duid", "primary_text", "imageuri", "viewinfo", "tertiary_text",
                "secondary_text", "profile_value"}, cursor.getColumnNames());
        cursor.moveToFirst();
        assertEquals("Ann Lee", cursor.getString(cursor.getColumnIndex("primary_text")));
        assertEquals("lookup-ann", cursor.getString(3));
    }

    @Test
    public void newSearchCancelsThePreviousOnesTasksAndSlowSourcesTimeOut() throws Exception {
        int settings = SearchItem.computeId(SearchTypes.MIME_TYPE_SETTING);
        queryManager.search("ann", Collections.singletonMap(settings, 5));
        // Waits until the first query is inside the provider, so the second search really meets a
        // running task.
        assertTrue(HangingProvider.QUERIES.tryAcquire(10, TimeUnit.SECONDS));
        long start = System.currentTimeMillis();
        queryManager.search("bob", Collections.singletonMap(settings, 5));

        SearchResults cancelled = results.poll(10, TimeUnit.SECONDS);
        // The cancelled result arrives in under 4 s, before the 5 s timeout, so it came from
        // cancellation and not from the timeout.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals("ann", cancelled.getSearchTerm());
        assertFalse(cancelled.isTimedOut());
        assertNull(cancelled.getCursor());

        // Nothing cancels the second search, so it ends at the 5 s timeout as a timed-out result.
        SearchResults timedOut = results.poll(10, TimeUnit.SECONDS);
        // Skips any results that are not timed out. The loop ends at the first timed-out result or
        // at a poll that waits 10 s with nothing.
        while (timedOut != null && !timedOut.isTimedOut()) {
            timedOut = results.poll(10, TimeUnit.SECONDS);
        }
        assertEquals("bob", timedOut.getSearchTerm());
        assertNull(timedOut.getCursor());
    }
}
