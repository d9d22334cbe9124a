package com.garrobex.assistantapp.ui;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.addContact;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.TestHostActivity;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.stubs.ShadowEnabledSubtypes;
import com.garrobex.universalsearch.results.SearchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class MoreListFragmentTest {

    @Test
    public void listsAllResultsOfOneCategoryUnderItsHeader() {
        Application app = AssistantTestSupport.startSearch();
        for (String name : new String[] {"Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith", "Joanne Ann", "Bob Ross"}) {
            addContact(app, name);
        }
        TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        host.onReady(false);
        SearchState.getInstance().setSearchTerm("ann");
        SearchItem contacts = SearchHelper.getInstance().getUniversalSearch(app).getSearchables()
                .getSearchable(SearchItem.computeId(CONTACT));
        MoreListFragment fragment = new MoreListFragment();
        fragment.setSearchable(contacts);
        host.getFragmentManager().beginTransaction().add(TestHostActivity.CONTAINER_ID, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);
        assertTrue(list.getChildAt(0) instanceof HeaderView);
        assertEquals(contacts.getLabel(app), ((TextView) list.getChildAt(0).findViewById(R.id.text_1)).getText().toString());
        Set<String> names = new HashSet<>();
        for (int i = 1; i < 6; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_1)).getText().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith", "Joanne Ann")), names);
    }
}
