/*
 * Tests the remote contact search screen against a stub directory provider. Rows are inserted per
 * directory, and the activity is launched with a search term and a directory extra. The tests
 * check which rows are listed, the state of the progress and empty views, and the extra row that
 * ends a hundred matches. The search helper builds the launch intent and waits for loading to end,
 * and addRemote writes one row to the provider.
 */
package com.garrobex.assistantapp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.R;
import com.garrobex.stubs.RemoteDirectoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteContactSearchActivityTest {

    @Test
    public void queriesTheDirectoryWithTheTermAndShowsItsRowsOrNoResults() {
        Application app = AssistantTestSupport.startSearch();
        // Only the first two rows are in directory 5 and contain "ann". The Bob row misses on the
        // term and the last row is in directory 6, so searching directory 5 for "ann" should list
        // two rows.
        addRemote(app, "5", "Ann Remote");
        addRemote(app, "5", "Annika Far");
        addRemote(app, "5", "Bob Remote");
        addRemote(app, "6", "Ann Elsewhere");

        RemoteContactSearchActivity found = search(app, "ann", "5");
        RecyclerView list = found.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, found.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, found.findViewById(R.id.no_results_view).getVisibility());
        // Two items means neither the non-matching name nor the other directory's row got in, and
        // no extra row is added for a short result.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ann Remote", ((TextView) list.getChildAt(0).findViewById(R.id.text_1)).getText().toString());
        assertEquals("Annika Far", ((TextView) list.getChildAt(1).findViewById(R.id.text_1)).getText().toString());

        // A term that no row contains must leave the adapter empty and show the no-results view.
        RemoteContactSearchActivity none = search(app, "zed", "5");
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_results_view).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aHundredRowsEndWithTheMaxResultsRow() {
        Application app = AssistantTestSupport.startSearch();
        // The zero-padded names Ann 000 to Ann 099 all match, which gives exactly a hundred rows
        // in directory 5.
        for (int i = 0; i < 100; i++) {
            addRemote(app, "5", String.format("Ann %03d", i));
        }
        RecyclerView list = search(app, "ann", "5").findViewById(R.id.recycler_view);
        // The hundred matches plus one extra row make 101 items, and the extra row sits at
        // position 100.
        assertEquals(101, list.getAdapter().getItemCount());
        // Position 100 is well off screen, so the list is scrolled and the main looper idled to
        // lay out a holder for it before the lookup.
        list.scrollToPosition(100);
        ShadowLooper.idleMainLooper();
        TextView last = list.findViewHolderForAdapterPosition(100).itemView.findViewById(R.id.text_1);
        assertEquals(app.getString(R.string.max_results_reached), last.getText().toString());
    }

    /**
     * Launches a new activity for the term and directory and runs it through setup. It returns
     * only once the progress bar is gone and pending main-thread work has run, so the list and
     * empty view are in their final state.
     */
    private static RemoteContactSearchActivity search(Application app, String term, String directory) {
        Intent intent = new Intent(app, RemoteContactSearchActivity.class)
                .putExtra(RemoteContactSearchActivity.SEARCH_TERM_KEY, term)
                .putExtra(RemoteContactSearchActivity.REMOTE_DIRECTORY_KEY, directory);
        RemoteContactSearchActivity activity = Robolectric.buildActivity(RemoteContactSearchActivity.class, intent)
                .setup().get();
        AssistantTestSupport.idleUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Inserts one contact row for the given directory through the stub provider. The lookup value
     * is built from the name, so each row gets its own key; for example, Ann Remote becomes
     * remote-Ann Remote.
     */
    private static void addRemote(Application app, String directory, String name) {
        ContentValues values = new ContentValues();
        values.put("directory", directory);
        values.put("display_name", name);
        values.put("lookup", "remote-" + name);
        app.getContentResolver().insert(RemoteDirectoryProvider.CONTACTS_URI, values);
    }
}
