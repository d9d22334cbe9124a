/*
 * Walks the coach marks shown in the alert placeholder. On the first run the intro mark shows and
 * can be cleared. After the contact result has been opened three times and the term is typed
 * again, the enter-key mark appears. Pressing its countdown button writes the allowed preference
 * as false and removes the mark.
 */
package com.garrobex.assistantapp.helpers;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.MainActivity;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.stubs.ShadowEnabledSubtypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class CoachMarkTest {

    @Test
    public void introOnFirstRunEnterKeyAfterThreeOpensAndItsButtonTurnsItOff() {
        MainActivity activity = AssistantTestSupport.startBehindTheGate("Ann Lee");
        ViewGroup placeholder = activity.findViewById(R.id.alertViewPlaceholder);
        // On the first run the placeholder holds exactly one view, the intro mark.
        assertEquals(1, placeholder.getChildCount());
        IntroCoachMark.getInstance().clearCoachMark();
        // The placeholder is counted only after queued main-thread work has run, so the clearing
        // has fully taken effect.
        ShadowLooper.idleMainLooper();
        assertEquals(0, placeholder.getChildCount());

        EditText field = activity.findViewById(R.id.search_text);
        field.setText("ann");
        ResultCard contacts = AssistantTestSupport.card((CardListFragment) AssistantTestSupport.current(activity), CONTACT);
        idleUntil(() -> contacts.getSelected() != null);
        // Three opens of the selected contact result. The placeholder is still expected to be
        // empty right after them; the mark only comes with the next term.
        for (int i = 0; i < 3; i++) {
            contacts.getSelected().performClick();
        }
        assertEquals(0, placeholder.getChildCount());
        // Clearing and retyping "ann" starts a new search, which is when the placeholder is
        // expected to gain the enter-key mark.
        field.setText("");
        field.setText("ann");
        assertEquals(1, placeholder.getChildCount());

        // The button is located by its simple class name through find, walking the placeholder's
        // view tree.
        View button = find(placeholder, "CountdownButton");
        assertNotNull(button);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The read defaults to true, so the assertion passes only if false was actually stored
        // under the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(EnterKeyCoachMark.PREF_KEY_ALLOWED, true));
        assertEquals(0, placeholder.getChildCount());
    }

    /**
     * Depth-first search that returns the first view whose class simple name equals type, or null
     * if none matches.
     */
    private static View find(View view, String type) {
        if (view.getClass().getSimpleName().equals(type)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
