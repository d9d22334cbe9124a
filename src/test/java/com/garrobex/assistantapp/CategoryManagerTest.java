package com.garrobex.assistantapp;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.addContact;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.stubs.ShadowEnabledSubtypes;
import com.garrobex.universalsearch.results.SearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class CategoryManagerTest {

    @Test
    public void disablingACategoryHidesItsCardAndStopsSearchingIt() throws InterruptedException {
        Application app = AssistantTestSupport.startSearch();
        addContact(app, "Ann Lee");
        addContact(app, "Anna Bell");
        TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        host.onReady(false);
        CategoryManager categories = CategoryManager.getInstance();
        SearchState.getInstance().setSearchTerm("ann");
        CardListFragment fragment = new CardListFragment();
        host.getFragmentManager().beginTransaction().add(TestHostActivity.CONTAINER_ID, fragment).commitNow();
        ResultCard contacts = AssistantTestSupport.card(fragment, CONTACT);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);

        categories.setCategoryEnabled(host, CONTACT, false);
        categories.onPreferenceChanged(host, "enabled_categories");
        assertFalse(categories.getEnabledCategories(host).contains(CONTACT));
        assertFalse(categories.getSelectedCategoryIds().contains(SearchItem.computeId(CONTACT)));
        assertEquals(View.GONE, contacts.getVisibility());
        SearchState.getInstance().setSearchTerm("anna");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, contacts.getVisibility());

        categories.setCategoryEnabled(host, CONTACT, true);
        categories.onPreferenceChanged(host, "enabled_categories");
        SearchState.getInstance().setSearchTerm("ann");
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
    }
}
