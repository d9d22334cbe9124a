/*
 * Tests the instant-action searchable from the infrastructure package. The adapter reads each
 * query term as a spoken-style command and answers with rows whose columns 0, 1 and 3 hold the
 * action title, its detail and a view-info tag. A song and an email contact row are inserted
 * first, so the "play" and "email" commands have data to resolve against. The
 * ShadowEnabledSubtypes shadow is applied to the whole class.
 */
package com.garrobex.universalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.stubs.ShadowEnabledSubtypes;
import com.garrobex.stubs.UniversalSearchStubs;
import com.garrobex.universalsearch.adapters.SearchAdapter;
import com.garrobex.universalsearch.results.SearchTypes;
import com.garrobex.universalsearch.results.SearchableXmlLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class InstantActionsTest {

    private Application app;
    private SearchAdapter actions;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UniversalSearchStubs.install(app);
        SearchableXmlLoader loader = new SearchableXmlLoader(app);
        loader.addPackage("com.garrobex.infrastructure", "universalsearch.searchables");
        // The adapter of the first searchable found for the instant-action MIME type is used for
        // every query.
        actions = loader.findSearchables(Collections.singletonList(SearchTypes.MIME_TYPE_INSTANT_ACTION))
                .get(0).getAdapter();
    }

    /** The first row of the term's actions as primary text, secondary text and view info. */
    private String firstRow(String term) {
        // The adapter is queried directly, with no onSearchStart or postProcess step and with null
        // for the third argument and the signal.
        Cursor cursor = actions.query(app, term, null, "0", null);
        cursor.moveToFirst();
        // Column 2 is skipped. For example, "note buy milk" gives "Create note|buy milk|NOTE_SET".
        return cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(3);
    }

    @Test
    public void commandsGiveTheirActionRows() {
        ContentValues song = new ContentValues();
        song.put("title", "Jazz Suite");
        song.put("artist", "Ann Band");
        song.put("album", "Suites");
        app.getContentResolver().insert(
                Uri.parse("content://com.garrobex.unified.media.provider/external/audio/media"), song);

        ContentValues email = new ContentValues();
        email.put("display_name", "Ann Lee");
        email.put("mimetype", "vnd.android.cursor.item/email_v2");
        email.put("data1", "ann@example.com");
        // A data2 value of 1 shows up as the "Home:" prefix in the email row's detail.
        email.put("data2", 1);
        app.getContentResolver().insert(Uri.parse("content://com.garrobex.unified.contacts.provider/data"), email);

        assertEquals("Call 5551234||CALL_CALLING", firstRow("call 5551234"));
        // A bare number with separators is a call too.
        assertEquals("Call (555) 123-4567||CALL_CALLING", firstRow("(555) 123-4567"));
        assertEquals("Create note|buy milk|NOTE_SET", firstRow("note buy milk"));
        assertEquals("Text 5551234||MESSAGING_SEND_TEXT", firstRow("text 5551234"));
        // "ann" resolves to the contact "Ann Lee" without regard to case, and that contact's
        // address becomes the detail.
        assertEquals("Email Ann Lee|Home: ann@example.com|MESSAGING_SEND_EMAIL", firstRow("email ann"));
        // The words after "navigate to" become the destination shown as the detail.
        assertEquals("Directions|work|NAVIGATION_ROUTE_FROM_X_TO_Y", firstRow("navigate to work"));
        assertEquals("Create task|buy milk|REMINDER_SET", firstRow("remind me to buy milk"));
        // Only the title is checked. "jazz" matches "Jazz Suite" without regard to case.
        assertEquals("Jazz Suite", firstRow("play jazz").split("\\|")[0]);
        // A term that is not a command gives a null cursor, not an empty one.
        assertNull(actions.query(app, "xyzzy", null, "0", null));
    }
}
