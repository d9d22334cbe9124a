/*
 * Drives the main activity end to end. Without the gate's dependencies it stops at a dialog. Past
 * the gate, the search field moves the fragment container between the history, the result cards
 * and the more list. Turning on the usage-history setting makes a launched result appear in the
 * history. The helpers at the end read the container's current fragment, pick a card by mime type,
 * and search a view tree depth first for the first visible result row.
 */
package com.garrobex.assistantapp;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.addContact;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.HistoryFragment;
import com.garrobex.assistantapp.ui.MoreListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.concierge.ConciergeContract;
import com.garrobex.stubs.ConciergeStubs;
import com.garrobex.stubs.DeviceStubs;
import com.garrobex.stubs.ShadowEnabledSubtypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class MainActivityTest {

    @Test
    public void startRunsTheConciergeGateAndStopsAtItsDependencyDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the device side is installed here, without the search sources and concierge service
        // that startBehindTheGate adds, so the gate is expected to end at its dependency dialog.
        DeviceStubs.install(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog may come from queued work, so the looper is pumped until one exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty container shows that no screen was placed behind the dialog.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void behindTheGateTheFieldShowsCardsInstantActionsTheMoreListAndTheHistory() {
        // Four contacts matching "ann" are seeded; the test expects that to be enough for the
        // contact card to show its more arrow.
        MainActivity activity = AssistantTestSupport.startBehindTheGate("Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith");
        // The field is still empty, so the container starts on the history.
        assertTrue(current(activity) instanceof HistoryFragment);

        EditText field = activity.findViewById(R.id.search_text);
        field.setText("ann");
        ResultCard contacts = card(activity, CONTACT);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.moreArrow).getVisibility());

        contacts.findViewById(R.id.moreArrow).performClick();
        // The fragment swap from the arrow click is queued, so it is applied before the container
        // is read; the same holds after back.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(current(activity) instanceof MoreListFragment);
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(current(activity) instanceof CardListFragment);

        // A "call" term with a number feeds the instant action card. The wait also needs a visible
        // row, since the card can become visible before its rows are filled.
        field.setText("call 5551234");
        ResultCard action = card(activity, "universalsearch/vnd.bb.instantaction");
        idleUntil(() -> action.getVisibility() == View.VISIBLE && firstRow(action) != null);

        // Emptying the field again puts the history back in the container.
        field.setText("");
        assertTrue(current(activity) instanceof HistoryFragment);
    }

    @Test
    public void usageHistorySwitchedOnInSettingsKeepsALaunchedResult() {
        MainActivity activity = AssistantTestSupport.startBehindTheGate("Ann Lee");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The intent started from the menu is used to build the settings screen, whose checkbox
        // switches history saving on before any result is opened.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ((CheckBoxPreference) screen.findPreference("save_usage_history")).setChecked(true);

        EditText field = activity.findViewById(R.id.search_text);
        field.setText("ann");
        ResultCard contacts = card(activity, CONTACT);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE && firstRow(contacts) != null);
        // Opening the first contact row must start an activity; with the setting on, that open is
        // what the history should then list.
        firstRow(contacts).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        field.setText("");
        HistoryFragment history = (HistoryFragment) current(activity);
        ListView list = history.getView().findViewById(R.id.history_list_view);
        // The history entry is read at child index 1, so the wait needs at least two children.
        idleUntil(() -> list.getChildCount() > 1);
        assertEquals("Ann Lee", ((TextView) list.getChildAt(1).findViewById(R.id.history_text_view)).getText().toString());
    }

    private static Fragment current(MainActivity activity) {
        return AssistantTestSupport.current(activity);
    }

    private static ResultCard card(MainActivity activity, String mimeType) {
        return AssistantTestSupport.card((CardListFragment) current(activity), mimeType);
    }

    /**
     * Depth-first search for the first visible SearchResultView. A hidden row returns null without
     * looking inside it, and any view that is neither a row nor a group returns null.
     */
    private static SearchResultView firstRow(View view) {
        if (view instanceof SearchResultView) {
            return view.getVisibility() == View.VISIBLE ? (SearchResultView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchResultView row = firstRow(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
