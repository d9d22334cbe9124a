/*
 * Checks the effects of switching the contact category off through the category manager. Its id
 * leaves the selected set, its card hides at once and it stays hidden for a new term. Switching
 * the category back on lets the card return. Card visibility is the signal throughout, with
 * idleUntil pumping the main looper while results arrive.
 */
package com.garrobex.assistantapp;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.stubs.ShadowEnabledSubtypes;
import com.garrobex.universalsearch.results.SearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class CategoryManagerTest {

    @Test
    public void disablingACategoryHidesItsCardAndStopsSearchingIt() {
        // Both seeded contacts match "ann", so the contact card is expected to show before the
        // category is touched.
        MainActivity activity = AssistantTestSupport.startBehindTheGate("Ann Lee", "Anna Bell");
        EditText field = activity.findViewById(R.id.search_text);
        field.setText("ann");
        CardListFragment fragment = (CardListFragment) AssistantTestSupport.current(activity);
        ResultCard contacts = AssistantTestSupport.card(fragment, CONTACT);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);

        CategoryManager categories = CategoryManager.getInstance();
        categories.setCategoryEnabled(activity, CONTACT, false);
        assertFalse(categories.getSelectedCategoryIds().contains(SearchItem.computeId(CONTACT)));
        assertEquals(View.GONE, contacts.getVisibility());
        // "Anna Bell" would match "anna", so the no-results view appearing means this search
        // finished without the contact category. Only then is the card checked again.
        field.setText("anna");
        View noResults = fragment.getView().findViewById(R.id.no_results_view);
        idleUntil(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contacts.getVisibility());

        // The term is set again after re-enabling, so a fresh search can bring the card back.
        categories.setCategoryEnabled(activity, CONTACT, true);
        field.setText("ann");
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
    }
}
