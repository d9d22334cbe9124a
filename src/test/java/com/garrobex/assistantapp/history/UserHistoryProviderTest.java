/*
 * Checks the history provider's row limit, how it merges equal inserts, and which columns decide
 * equality. Each test gets a freshly registered provider from installHistoryProvider.
 */
package com.garrobex.assistantapp.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.assistantapp.AssistantTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHistoryProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        AssistantTestSupport.installHistoryProvider();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void keepsTheNewestRowsAndAnswersAnEqualInsertWithItsUri() {
        // The loop runs HISTORY_LIMIT + 1 times, with timestamps 1000 to 1000 + HISTORY_LIMIT,
        // giving one row more than the limit. The oldest row, "Ann 0" at 1000, must be dropped,
        // which leaves "Ann 1" first in ascending order.
        for (int i = 0; i <= UserHistoryProvider.HISTORY_LIMIT; i++) {
            resolver.insert(UserHistoryContract.CONTENT_URI, AssistantTestSupport.historyRow("Ann " + i, 1000 + i));
        }
        try (Cursor c = resolver.query(UserHistoryContract.CONTENT_URI, null, null, null,
                "result_opened_timestamp ASC")) {
            assertEquals(UserHistoryProvider.HISTORY_LIMIT, c.getCount());
            c.moveToFirst();
            assertEquals("Ann 1", c.getString(c.getColumnIndex("primary_text")));
        }

        // "Ann 5" is already stored at 1005. Inserting an equal row twice returns the same URI
        // both times. The stored timestamp ends up above 1005 rather than the given 1, so an equal
        // insert refreshes the open time, and the row count stays at the limit.
        ContentValues again = AssistantTestSupport.historyRow("Ann 5", 1);
        Uri first = resolver.insert(UserHistoryContract.CONTENT_URI, again);
        Uri second = resolver.insert(UserHistoryContract.CONTENT_URI, again);
        assertEquals(first, second);
        try (Cursor c = resolver.query(first, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Ann 5", c.getString(c.getColumnIndex("primary_text")));
            assertTrue(c.getLong(c.getColumnIndex("result_opened_timestamp")) > 1005);
        }
        try (Cursor c = resolver.query(UserHistoryContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(UserHistoryProvider.HISTORY_LIMIT, c.getCount());
        }
    }

    @Test
    public void equalityIgnoresBrowserIdsAndTheTermOutsideHelpAndExtended() {
        // Browser rows differing only in duid count as equal, as do contact rows differing only in
        // search term. Extended rows with different terms stay distinct, and so do contact rows
        // with different duids.
        assertEquals(insert("universalsearch/vnd.bb.browser", "duid", "1"),
                insert("universalsearch/vnd.bb.browser", "duid", "2"));
        assertEquals(insert("universalsearch/vnd.bb.contact", "search_term", "ann"),
                insert("universalsearch/vnd.bb.contact", "search_term", "anna"));
        assertNotEquals(insert("universalsearch/vnd.bb.extended", "search_term", "ann"),
                insert("universalsearch/vnd.bb.extended", "search_term", "anna"));
        assertNotEquals(insert("universalsearch/vnd.bb.contact", "duid", "1"),
                insert("universalsearch/vnd.bb.contact", "duid", "2"));
    }

    /**
     * Starts from the base row "Ann" opened at 1000, then overrides its category and one other
     * column, so each pair above differs in exactly that column.
     */
    private Uri insert(String category, String column, String value) {
        ContentValues values = AssistantTestSupport.historyRow("Ann", 1000);
        values.put("category_id", category);
        values.put(column, value);
        return resolver.insert(UserHistoryContract.CONTENT_URI, values);
    }
}
