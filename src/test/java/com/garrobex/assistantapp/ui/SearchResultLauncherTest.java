/*
 * Checks how a clicked search result becomes a started intent for each result category. Each click
 * builds a one-row cursor, wraps it in a SearchResult with the term "ann", creates its row view
 * and fires ActionClickListener on it. The next started activity is then compared with the
 * expected action, data, type, component and extras. All clicks share one activity, so rows in the
 * usage history provider build up across the test and are read back part way through. A last click
 * with activity resolution switched on checks the failure toast.
 */
package com.garrobex.assistantapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.assistantapp.ui.results.RowFactory;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.stubs.MenuWidgetStubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchResultLauncherTest {

    @Test
    public void clickStartsTheCategoryIntentSavesHistoryAndToastsOnFailure() {
        Activity activity = AssistantTestSupport.startBehindTheGate();
        // Turns on history saving before any click, so the opens below can be found in the usage
        // history provider.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("save_usage_history", true).commit();

        // A contact whose viewinfo is a lookup key opens a view intent on the contacts lookup URI
        // built from that key and the duid; ann-key and 7 give .../lookup/ann-key/7.
        Intent contact = click(activity, "category_id", "universalsearch/vnd.bb.contact", "primary_text", "Ann Lee",
                "viewinfo", "ann-key", "duid", "7");
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/lookup/ann-key/7", contact.getDataString());

        // The same category with the contact-search value as viewinfo launches the remote search
        // screen instead. It carries the term set in click as the search term and the duid as the
        // directory.
        Intent remote = click(activity, "category_id", "universalsearch/vnd.bb.contact", "primary_text", "Search directory",
                "viewinfo", "universalsearch/vnd.bb.contact.search", "duid", "5");
        assertEquals(RemoteContactSearchActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("ann", remote.getStringExtra(RemoteContactSearchActivity.SEARCH_TERM_KEY));
        assertEquals("5", remote.getStringExtra(RemoteContactSearchActivity.REMOTE_DIRECTORY_KEY));

        // A calendar result uses viewinfo as the event id in the event URI and passes its begin
        // and end times as extras.
        Intent event = click(activity, "category_id", "universalsearch/vnd.bb.calendar", "primary_text", "Standup",
                "viewinfo", "42", "begin_time", 1000L, "end_time", 2000L);
        assertEquals("content://com.android.calendar/events/42", event.getDataString());
        assertEquals(1000L, event.getLongExtra("beginTime", 0));
        assertEquals(2000L, event.getLongExtra("endTime", 0));

        // A document is given by its path under external storage in secondary_text, with an empty
        // viewinfo. It must come back as a content URI from a file provider, with the MIME type
        // taken from the .pdf name.
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/ann.pdf");
        Intent document = click(activity, "category_id", "universalsearch/vnd.bb.document", "primary_text", "ann.pdf",
                "secondary_text", file.getPath(), "viewinfo", "", "duid", "3");
        assertEquals(ContentResolver.SCHEME_CONTENT, document.getData().getScheme());
        assertEquals("com.garrobex.universalsearch.bbiafileprovider", document.getData().getAuthority());
        assertEquals("application/pdf", document.getType());

        // History is read newest first, with ties broken by id, so the first row is the most
        // recent saved open.
        try (Cursor history = activity.getContentResolver().query(UserHistoryContract.CONTENT_URI, null, null, null,
                "result_opened_timestamp DESC, _id DESC")) {
            // After four clicks, two saved opens are expected, and the document is the latest.
            assertEquals(2, history.getCount());
            history.moveToFirst();
            assertEquals("ann.pdf", history.getString(history.getColumnIndex("primary_text")));
        }

        MenuWidgetStubs.install(activity.getApplication());
        // An SMS result carries its own uri and mime_type columns, and its view intent must use
        // that uri as its data.
        Intent sms = click(activity, "category_id", "universalsearch/vnd.bb.sms", "primary_text", "Lunch?",
                "uri", "content://sms/12", "mime_type", "vnd.android-dir/mms-sms");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("content://sms/12", sms.getDataString());

        // With activity checking on, starting an intent that no activity can handle fails. The
        // contact click therefore starts nothing, and the launcher shows the view-contact failure
        // toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(click(activity, "category_id", "universalsearch/vnd.bb.contact", "primary_text", "Bob",
                "viewinfo", "bob-key", "duid", "8"));
        assertEquals(activity.getString(R.string.toast_view_contact_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns alternating column names and values into a one-row cursor, clicks a view built for it,
     * and returns the intent that click started, or null if none was started.
     */
    private static Intent click(Activity activity, Object... columnsAndValues) {
        // There is one column per name-value pair plus one for profile_value; eight arguments give
        // four pairs and five columns.
        String[] columns = new String[columnsAndValues.length / 2 + 1];
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length - 1; i++) {
            columns[i] = (String) columnsAndValues[2 * i];
            values[i] = columnsAndValues[2 * i + 1];
        }
        // Every row gets profile_value 0 added as its last column.
        columns[columns.length - 1] = "profile_value";
        values[columns.length - 1] = 0;
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(values);
        // The cursor must be positioned on its row before SearchResult reads it.
        row.moveToFirst();
        SearchResult result = new SearchResult(activity, row);
        // The remote-search intent carries this term as its search-term extra.
        result.setSearchTerm("ann");
        // The view is created for the row's category and given the result before the listener is
        // called with it.
        SearchResultView view = RowFactory.createForType(result.getCategoryId(), activity, -1);
        view.setSearchResultData(result);
        new ActionClickListener(result).onClick(view);
        // The shadow's next started intent is taken off its queue, so each click sees only its own
        // intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
