/*
 * Tests four link rules on one sentence: PhoneLinkifier, EmailRule, HighlightRule and TextRule.
 * findMatches appends LinkMatch entries holding a start, an end and the rule that made them;
 * formatMatch and format turn a match into HTML. The helper found maps the entries to the text
 * they cover so the results can be compared as strings.
 */
package com.garrobex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    /**
     * Also checks that every match points back to the rule that found it.
     */
    private static List<String> found(UrlPrefixes.Rule rule, String text) {
        List<LinkMatch> matches = new ArrayList<>();
        rule.findMatches(text, matches);
        List<String> out = new ArrayList<>();
        for (LinkMatch m : matches) {
            assertEquals(rule, m.mRule);
            out.add(text.substring(m.mStart, m.mEnd));
        }
        return out;
    }

    @Test
    public void phoneEmailAndHighlightRulesFindTheirMatches() {
        // Pins the default locale before the phone rule runs; Locale.setDefault is process-wide
        // and stays in force after this test.
        Locale.setDefault(Locale.US);
        String text = "Call (650) 253-0000 or mail bob@example.com, Bob.";

        PhoneLinkifier phone = new PhoneLinkifier();
        assertEquals(List.of("(650) 253-0000"), found(phone, text));
        List<LinkMatch> one = new ArrayList<>();
        phone.findMatches(text, one);
        // The formatted phone match carries a tel: link built from the matched text.
        assertTrue(phone.formatMatch(text, one.get(0)).contains("tel:(650) 253-0000"));

        EmailRule email = new EmailRule();
        assertEquals(List.of("bob@example.com"), found(email, text));
        List<LinkMatch> mail = new ArrayList<>();
        email.findMatches(text, mail);
        assertEquals("<a href='mailto:bob@example.com'>bob@example.com</a>", email.formatMatch(text, mail.get(0)));

        // The term BOB matches regardless of case, so both "bob" in the address and "Bob" are
        // found; the second argument becomes the background colour and the third the text colour,
        // written as #RRGGBB with the alpha byte dropped.
        HighlightRule highlight = new HighlightRule("BOB", 0xFFFFFF00, 0xFF000000);
        assertEquals(List.of("bob", "Bob"), found(highlight, text));
        assertEquals("<span style='color:#000000;background-color:#FFFF00'>Bob</span>",
                highlight.format("Bob"));
        // findMatches returns a boolean, and TextRule returns false for this text.
        assertFalse(new TextRule().findMatches(text, new ArrayList<LinkMatch>()));
    }
}
