package com.garrobex.common.util;

import java.util.List;

/**
 * A span of text, [mStart, mEnd), that a {@link UrlPrefixes.Rule} found and formats.
 */
public class LinkMatch {
    public final int mStart;
    public final int mEnd;
    public final UrlPrefixes.Rule mRule;

    public LinkMatch(final int start, final int end, final UrlPrefixes.Rule rule) {
        mStart = start;
        mEnd = end;
        mRule = rule;
    }

    /**
     * Appends a new match as given; start and end are not checked against each other or the text.
     */
    public static void add(final List<LinkMatch> out, final int start, final int end, final UrlPrefixes.Rule rule) {
        out.add(new LinkMatch(start, end, rule));
    }
}
