/*
 * Runs a search on the main screen for a term that matches five of six seeded contacts, then taps
 * the contact card's more-arrow. It checks that the list fragment this opens shows a header with
 * the card's label, followed by exactly those five names. Rows after the header are bound by hand,
 * so the check does not depend on how many rows the RecyclerView has laid out.
 */
package com.garrobex.assistantapp.ui;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.card;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.MainActivity;
import com.garrobex.assistantapp.R;
import com.garrobex.stubs.ShadowEnabledSubtypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class MoreListFragmentTest {

    @Test
    public void listsAllResultsOfOneCategoryUnderItsHeader() {
        // Six contact names are seeded, and all but the last contain "ann" ignoring case, so five
        // matches are expected.
        MainActivity activity = AssistantTestSupport.startBehindTheGate(
                "Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith", "Joanne Ann", "Bob Ross");
        ((EditText) activity.findViewById(R.id.search_text)).setText("ann");
        ResultCard contacts = card((CardListFragment) AssistantTestSupport.current(activity), CONTACT);
        // The card stays hidden until the search returns, so the test waits for it to become
        // visible before it clicks.
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
        contacts.findViewById(R.id.moreArrow).performClick();
        // The click only queues a fragment transaction; running it now makes the more-list
        // fragment current before it is read.
        activity.getFragmentManager().executePendingTransactions();

        MoreListFragment fragment = (MoreListFragment) AssistantTestSupport.current(activity);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Six items are one header plus the five matches; the test also waits for a laid-out child
        // so that position 0 can be read from the view.
        idleUntil(() -> adapter.getItemCount() == 6 && list.getChildCount() > 0);
        assertTrue(list.getChildAt(0) instanceof HeaderView);
        assertEquals(contacts.getSearchable().getLabel(activity),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_1)).getText().toString());
        Set<String> names = new HashSet<>();
        // Rows 1 to 5 are created and bound through the adapter itself, so each one is checked
        // whether or not the list has laid it out. The names go into a set because the order of
        // the matches is not asserted.
        for (int i = 1; i < 6; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.text_1)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith", "Joanne Ann")), names);
    }
}
