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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchResultLauncherTest {
    private static final String[] COLUMNS = {"category_id", "primary_text", "secondary_text", "viewinfo", "duid",
            "profile_value", "begin_time", "end_time"};

    @Test
    public void clickStartsTheCategoryIntentSavesHistoryAndToastsOnFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssistantTestSupport.installHistoryProvider();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("save_usage_history", true).commit();

        Intent contact = click(activity, "universalsearch/vnd.bb.contact", "Ann Lee", null, "ann-key", "7", 0, 0);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/lookup/ann-key/7", contact.getDataString());

        Intent event = click(activity, "universalsearch/vnd.bb.calendar", "Standup", null, "42", "42", 1000L, 2000L);
        assertEquals("content://com.android.calendar/events/42", event.getDataString());
        assertEquals(1000L, event.getLongExtra("beginTime", 0));
        assertEquals(2000L, event.getLongExtra("endTime", 0));

        File file = new File(Environment.getExternalStorageDirectory(), "Documents/ann.pdf");
        Intent document = click(activity, "universalsearch/vnd.bb.document", "ann.pdf", file.getPath(), "", "3", 0, 0);
        assertEquals(ContentResolver.SCHEME_CONTENT, document.getData().getScheme());
        assertEquals("com.garrobex.universalsearch.bbiafileprovider", document.getData().getAuthority());
        assertEquals("application/pdf", document.getType());

        try (Cursor history = activity.getContentResolver().query(UserHistoryContract.CONTENT_URI, null, null, null,
                "result_opened_timestamp DESC")) {
            assertEquals(2, history.getCount());
            history.moveToFirst();
            assertEquals("ann.pdf", history.getString(history.getColumnIndex("primary_text")));
        }

        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(click(activity, "universalsearch/vnd.bb.contact", "Bob", null, "bob-key", "8", 0, 0));
        assertEquals(activity.getString(R.string.toast_view_contact_fail), ShadowToast.getTextOfLatestToast());
    }

    private static Intent click(Activity activity, String category, String title, String description, String viewInfo,
                                String duid, long begin, long end) {
        MatrixCursor row = new MatrixCursor(COLUMNS);
        row.addRow(new Object[] {category, title, description, viewInfo, duid, 0, begin, end});
        row.moveToFirst();
        SearchResult result = new SearchResult(activity, row);
        SearchResultView view = RowFactory.createForType(category, activity, -1);
        view.setSearchResultData(result);
        new ActionClickListener(result).onClick(view);
        return shadowOf(activity).getNextStartedActivity();
    }
}
