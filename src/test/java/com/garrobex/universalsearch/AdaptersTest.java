/*
 * Robolectric tests that drive each search adapter the way a search task does. A
 * SearchableXmlLoader reads the searchable definitions from two packages' meta-data. Each test
 * inserts rows into the content providers behind a category and checks which rows come back for
 * the term "ann". The search helper keeps the task's call order: onSearchStart, then query, then
 * postProcess on the query's cursor. It flattens one column of the result into a ';'-joined
 * string, so a single assertion shows both the membership and the order of the rows.
 */
package com.garrobex.universalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.format.Time;

import com.garrobex.stubs.AccountProviderStub;
import com.garrobex.stubs.CommonStubs;
import com.garrobex.stubs.UniversalSearchStubs;
import com.garrobex.universalsearch.adapters.CalendarSearchProvider;
import com.garrobex.universalsearch.adapters.SearchAdapter;
import com.garrobex.universalsearch.adapters.UnsupportedSearchSource;
import com.garrobex.universalsearch.results.SearchTypes;
import com.garrobex.universalsearch.results.SearchableXmlLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Application app;
    private SearchableXmlLoader loader;

    @Before
    public void setUp() {
        // The application, providers and loader are rebuilt before every test, so rows inserted by
        // one test are not seen by another.
        app = RuntimeEnvironment.getApplication();
        UniversalSearchStubs.install(app);
        loader = new SearchableXmlLoader(app);
        loader.addPackage("com.garrobex.infrastructure", "universalsearch.searchables");
        // The help package is added as well, so the help searchable is found alongside those
        // defined by the infrastructure package.
        loader.addPackage("com.garrobex.help", "universalsearch.searchables");
    }

    /** Inserts one row of column/value pairs at content://authority/path. */
    private void insert(String authorityAndPath, Object... pairs) {
        ContentValues values = new ContentValues();
        // The arguments alternate column name and value, so the loop steps by two. An odd count
        // fails at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as text through String.valueOf. For example, the timestamp
            // 1000 is put as "1000" and the due date 2 as "2".
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        app.getContentResolver().insert(Uri.parse("content://" + authorityAndPath), values);
    }

    /** Runs the category's adapter as a search task does and returns the column of each row. */
    private String search(String mimeType, String column) {
        // Only the first searchable found for the MIME type is used. get(0) throws if the loaded
        // packages define none.
        SearchAdapter adapter = loader.findSearchables(Collections.singletonList(mimeType)).get(0).getAdapter();
        CancellationSignal signal = new CancellationSignal();
        adapter.onSearchStart();
        // The cursor that query returns is passed on to postProcess with the same MIME type, term
        // and signal, as a search task would pass it.
        Cursor cursor = adapter.postProcess(mimeType, "ann",
                adapter.query(app, "ann", "5", "0", signal), signal);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // Each row adds its value and a ';'. So "Ann Lee;" means exactly one row, and an empty
            // cursor gives "".
            rows.append(cursor.getString(cursor.getColumnIndex(column))).append(';');
        }
        return rows.toString();
    }

    @Test
    public void eachSourceAnswersTheRowsMatchingTheTerm() {
        String contacts = "com.garrobex.unified.contacts.provider/contacts";
        insert(contacts, "display_name", "Ann Lee");
        insert(contacts, "display_name", "Bob Ray");
        // Matching ignores case: "ann" finds "Ann Lee" but not "Bob Ray".
        assertEquals("Ann Lee;", search(SearchTypes.MIME_TYPE_CONTACT, "display_name"));

        // Both events are placed on the current Julian day (offset 0), so only the titles decide
        // which one matches.
        int today = Time.getJulianDay(System.currentTimeMillis(), 0);
        String instances = "com.garrobex.unified.calendar.provider/instances";
        insert(instances, "title", "Ann's birthday", "event_id", 1, "startDay", today, "endDay", today, "begin", 1, "end", 2);
        insert(instances, "title", "Team lunch", "event_id", 2, "startDay", today, "endDay", today, "begin", 1, "end", 2);
        assertEquals("Ann's birthday;", search(SearchTypes.MIME_TYPE_CALENDAR, "title"));

        String media = "com.garrobex.unified.media.provider/external/";
        insert(media + "audio/media", "title", "Anna", "_display_name", "anna.mp3");
        insert(media + "audio/media", "title", "Bolero", "_display_name", "bolero.mp3");
        assertEquals("Anna;", search(SearchTypes.MIME_TYPE_MUSIC, "title"));
        insert(media + "video/media", "title", "Annual party", "_data", "/sdcard/party.mp4");
        insert(media + "video/media", "title", "Beach", "_data", "/sdcard/beach.mp4");
        assertEquals("Annual party;", search(SearchTypes.MIME_TYPE_VIDEO, "title"));
        insert(media + "images/media", "title", "Annecy", "_data", "/sdcard/annecy.jpg");
        insert(media + "images/media", "title", "Paris", "_data", "/sdcard/paris.jpg");
        assertEquals("Annecy;", search(SearchTypes.MIME_TYPE_PHOTO, "title"));
        // The two files share a title, so the expected value is read from _data. Only the msword
        // path comes back, which shows the document search leaves out the audio MIME type.
        insert(media + "file", "title", "Annual report", "_data", "/sdcard/annual.docx", "mime_type", "application/msword");
        insert(media + "file", "title", "Annual report", "_data", "/sdcard/annual.mp3", "mime_type", "audio/mpeg");
        assertEquals("/sdcard/annual.docx;", search(SearchTypes.MIME_TYPE_DOCUMENT, "_data"));

        insert("com.garrobex.unified.note.provider/note", "primary_text", "Gift for Ann");
        insert("com.garrobex.unified.note.provider/note", "primary_text", "Groceries");
        assertEquals("Gift for Ann;", search(SearchTypes.MIME_TYPE_NOTE, "primary_text"));
        insert("com.garrobex.unified.task.provider/list_item", "primary_text", "Call Ann", "due_date", 2);
        insert("com.garrobex.unified.task.provider/list_item", "primary_text", "Annotate slides", "due_date", 1);
        insert("com.garrobex.unified.task.provider/list_item", "primary_text", "Pay rent", "due_date", 3);
        // The two matches come back by ascending due date: "Annotate slides" (1) before "Call Ann"
        // (2). "Pay rent" does not match.
        assertEquals("Annotate slides;Call Ann;", search(SearchTypes.MIME_TYPE_TASK, "primary_text"));

        insert("com.garrobex.unified.bbm.provider/Conversations", "title", "Ann", "timestamp", 1000);
        insert("com.garrobex.unified.bbm.provider/Conversations", "title", "Bob", "timestamp", 1000);
        assertEquals("Ann;", search(SearchTypes.MIME_TYPE_BBM, "title"));
        // Calls query alone, with null for the third argument and for the signal. This reads the
        // timestamp before any postProcess step.
        Cursor chats = loader.findSearchables(Collections.singletonList(SearchTypes.MIME_TYPE_BBM)).get(0)
                .getAdapter().query(app, "ann", null, "0", null);
        chats.moveToFirst();
        assertEquals(1000000, chats.getLong(chats.getColumnIndex("timestamp"))); // seconds become ms
        // The title "Team" does not contain "ann", so this hit comes from the preview "ask Ann".
        insert("com.garrobex.unified.bbme.provider/Conversations", "title", "Team", "preview", "ask Ann", "timestamp", 5);
        assertEquals("Team;", search(SearchTypes.MIME_TYPE_BBME, "title"));

        insert("com.garrobex.help.provider/search", "primary_text", "Annotate a photo");
        insert("com.garrobex.help.provider/search", "primary_text", "Share a photo");
        assertEquals("Annotate a photo;", search(SearchTypes.MIME_TYPE_HELP, "primary_text"));
        insert("com.garrobex.unified.extended.provider/search", "primary_text", "Ann's page");
        assertEquals("Ann's page;", search(SearchTypes.MIME_TYPE_EXTENDED, "primary_text"));
        insert("com.garrobex.unified.setting.provider/search", "primary_text", "Announcements");
        insert("com.garrobex.unified.setting.provider/search", "primary_text", "Display");
        assertEquals("Announcements;", search(SearchTypes.MIME_TYPE_SETTING, "primary_text"));

        // An unsupported source answers with a null cursor rather than an empty one.
        assertNull(new UnsupportedSearchSource(null).query(app, "ann", "5", "0", null));
    }

    @Test
    public void recurringEventsCollapseToTheNextOccurrenceWithTheirFlags() {
        int today = Time.getJulianDay(System.currentTimeMillis(), 0);
        String instances = "com.garrobex.unified.calendar.provider/instances";
        // The three occurrences of event 7 are one past (today - 2) and two upcoming days.
        for (int day : new int[] {today - 2, today + 1, today + 3}) {
            insert(instances, "title", "Ann's class", "event_id", 7, "rrule", "FREQ=DAILY", "startDay", day,
                    "endDay", day, "hasAttendeeData", 0, "hasAlarm", 1);
        }
        // One row, the next occurrence, flagged recurring and without attendee data.
        assertEquals((today + 1) + ";", search(SearchTypes.MIME_TYPE_CALENDAR, "startDay"));
        // After postProcess, the rrule column holds a flag bitmask instead of the rule text.
        // hasAttendeeData 0 yields NO_ATTENDEE_DATA, and hasAlarm 1 adds no bit to the expected
        // value.
        assertEquals((CalendarSearchProvider.EventFlags.RECURRING | CalendarSearchProvider.EventFlags.NO_ATTENDEE_DATA)
                + ";", search(SearchTypes.MIME_TYPE_CALENDAR, "rrule"));
    }

    @Test
    public void accountSourcesAnswerTheirAccountsMessages() {
        // This account provider is registered here, so only this test sees its account rows.
        Robolectric.setupContentProvider(AccountProviderStub.class, AccountProviderStub.AUTHORITY);
        String accounts = AccountProviderStub.AUTHORITY + "/account";
        insert(accounts, "type", "com.garrobex.email.unified");
        insert(accounts, "type", "vnd.android-dir/mms-sms-conversation");
        insert(accounts, "type", "com.twitter.android.auth.login");
        // The messages below use account ids 1, 2 and 3 for these three accounts in turn.
        String messages = "com.garrobex.unified.message.provider/message";
        String email = "vnd.android.cursor.item/vnd.bb.email-message";
        insert(messages, "account_id", 1, "mime_type", email, "primary_text", "Ann's report", "timestamp", 2);
        insert(messages, "account_id", 1, "mime_type", email, "primary_text", "Notes for Ann", "timestamp", 1);
        insert(messages, "account_id", 1, "mime_type", email, "primary_text", "Bob's report", "timestamp", 3);
        insert(messages, "account_id", 1, "mime_type", email, "primary_text", "Ann spam", "type", 22);
        insert(messages, "account_id", 1, "mime_type", "vnd.android.cursor.item/vnd.bb.email-folder", "primary_text", "Ann");
        // An SMS from a number shows the contact name the phone lookup gives.
        CommonStubs.install(app);
        insert("com.android.contacts/data/phones", "data1", "5551234", "display_name", "Ann Lee");
        insert(messages, "account_id", 2, "mime_type", "sms", "primary_text", "5551234", "secondary_text", "ann, are you there?");
        insert(messages, "account_id", 3, "mime_type", "tweet", "primary_text", "Ann tweeted");

        // Trace: "Bob's report" lacks the term, "Ann spam" has type 22 and the email-folder row
        // has another MIME type, and all three are left out. The remaining two come back by
        // ascending timestamp: "Notes for Ann" (1), then "Ann's report" (2).
        assertEquals("Notes for Ann;Ann's report;", search(SearchTypes.MIME_TYPE_MESSAGE, "primary_text"));
        // The number "5551234" does not contain "ann", so this SMS matches through its secondary
        // text "ann, are you there?".
        assertEquals("Ann Lee;", search(SearchTypes.MIME_TYPE_SMS, "primary_text"));
        assertEquals("Ann tweeted;", search(SearchTypes.MIME_TYPE_TWITTER, "primary_text"));
    }
}
