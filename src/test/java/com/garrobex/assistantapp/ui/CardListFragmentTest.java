/*
 * Drives the search screen end to end under Robolectric: a started main activity holds a search
 * field, and typing into it makes the current card list fragment fill one result card per
 * category. The first test follows a contact card through a matching query, a query with no
 * matches, and a timed-out result whose banner requeries. The second test checks which part of a
 * row gets the match highlight. Two helpers read the rendered views: one counts visible result
 * rows through the view tree, the other pulls out the highlighted text.
 */
package com.garrobex.assistantapp.ui;

import static com.garrobex.assistantapp.AssistantTestSupport.CONTACT;
import static com.garrobex.assistantapp.AssistantTestSupport.card;
import static com.garrobex.assistantapp.AssistantTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.MainActivity;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.stubs.ShadowEnabledSubtypes;
import com.garrobex.stubs.UnifiedMediaProvider;
import com.garrobex.universalsearch.results.SearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEnabledSubtypes.class)
public class CardListFragmentTest {

    @Test
    public void cardPerCategoryWithMoreArrowNoResultsAndTimeoutRequery() {
        // Five contacts are seeded; four of them start with the term typed below and one does not.
        MainActivity activity = AssistantTestSupport.startBehindTheGate(
                "Ann Lee", "Anna Bell", "Annie Hall", "Ann Smith", "Bob Ross");
        EditText field = activity.findViewById(R.id.search_text);
        field.setText("ann");
        CardListFragment fragment = (CardListFragment) AssistantTestSupport.current(activity);

        ResultCard contacts = card(fragment, CONTACT);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
        // Four contacts match but only three rows are visible, and the more arrow is shown for the
        // rest.
        assertEquals(3, visibleRows(contacts));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.moreArrow).getVisibility());
        // Running the pending main-looper work lets layout finish, so the selected row's text has
        // a measured width.
        ShadowLooper.idleMainLooper();
        assertTrue(contacts.getSelected().findViewById(R.id.text_1).getWidth() > 0);
        // The header's gradient is tinted with the card's own searchable color.
        assertEquals(contacts.getSearchable().getColor(), ((GradientDrawable) contacts.findViewById(R.id.card_header)
                .getBackground()).getColor().getDefaultColor());
        // No calendar data is seeded, so that card stays hidden.
        assertEquals(View.GONE, card(fragment, "universalsearch/vnd.bb.calendar").getVisibility());

        View noResults = fragment.getView().findViewById(R.id.no_results_view);
        field.setText("zzyzx");
        // A term matching nothing shows the fragment-wide empty view and hides the contact card.
        idleUntil(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contacts.getVisibility());

        field.setText("ann");
        // Restores the term, then hands the fragment a contact result for it that the card shows
        // as timed out, as the banner check below proves.
        fragment.onResult(new SearchResults(null, "ann", CONTACT, 5000, true));
        View banner = contacts.findViewById(R.id.timeoutBanner);
        idleUntil(() -> banner.getVisibility() == View.VISIBLE && contacts.getVisibility() == View.VISIBLE);
        // Clicking the banner requeries; once the banner hides, the card again holds the same
        // three rows.
        banner.performClick();
        idleUntil(() -> banner.getVisibility() == View.GONE);
        assertEquals(3, visibleRows(contacts));
    }

    @Test
    public void theTermIsHighlightedInTheFirstFieldThatHoldsIt() {
        MainActivity activity = AssistantTestSupport.startBehindTheGate("Ann Lee");
        // A PDF row in the stub media provider gives the documents card a single result.
        ContentValues file = new ContentValues();
        file.put("title", "Hannah notes");
        file.put("_data", "/sdcard/Hannah notes.pdf");
        file.put("mime_type", "application/pdf");
        activity.getContentResolver().insert(
                Uri.parse("content://" + UnifiedMediaProvider.AUTHORITY + "/external/file"), file);
        ((EditText) activity.findViewById(R.id.search_text)).setText("Ann");
        CardListFragment fragment = (CardListFragment) AssistantTestSupport.current(activity);

        ResultCard contacts = card(fragment, CONTACT);
        ResultCard documents = card(fragment, "universalsearch/vnd.bb.document");
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE && documents.getVisibility() == View.VISIBLE);
        // The name's word start (PREFIX); the document's path, whose title has no word starting so
        // (SUBSTRING, whatever the case).
        assertEquals("Ann", highlighted(contacts.findViewById(R.id.text_1)));
        // The highlight keeps the case of the shown text, not of the query: the term "Ann" marks
        // the lowercase "ann" inside a word of the path.
        assertEquals("ann", highlighted(documents.findViewById(R.id.text_2)));
    }

    /**
     * Returns the text under the first CharacterStyle span; fails with a cast error if the text is
     * not Spanned and with an index error if no span exists.
     */
    private static String highlighted(TextView view) {
        Spanned text = (Spanned) view.getText();
        CharacterStyle span = text.getSpans(0, text.length(), CharacterStyle.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    /**
     * Counts visible SearchResultView rows by a depth-first walk; a result view counts as 1 or 0
     * and its own children are not searched, and any other view that is not a group counts 0.
     */
    static int visibleRows(View view) {
        int count = 0;
        if (view instanceof SearchResultView) {
            return view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += visibleRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
