package com.garrobex.common.util;

import java.util.List;

/**
 * Base class for defining rules that generate AutoLinks (see AutoLinkHtmlFormatter) HTML output.
 */
public class TextRule implements UrlPrefixes.Rule {
  // These are the "well-known" HTML tags, returned by getSkipTags().
  public final static String SKIP_TAGS[] = new String[] { "a", "title", "script", "style", "applet", "head" };

    /* -------------------------------------------------------------
     * The default implementation of this interface produces no output.
     * ------------------------------------------------------------- */

  @Override
  public boolean findMatches(final String s, final List<LinkMatch> out) {
    // Base rules find nothing and format nothing; subclasses override both methods.
    return false;
  }

  @Override
  public String format(final String s) {
    // Formats the whole string as one match.
    return formatMatch(s, null);
  }

  @Override
  public String formatMatch(final String s, final LinkMatch m) {
    return null;
  }

  @Override
  public String[] getSkipTags() {
    return SKIP_TAGS;
  }

  /** Extracts the text covered by a {@link LinkMatch}.
     *
     * @param originalString the complete string
     * @param m the link match to extract the clickable text out of, or null
     * @return the text between start and end of the match, the whole string if there is no
     *         match, or null if the string is null
     */
  protected String sliceText(final String originalString, final LinkMatch m) {
    if (originalString == null) {
      return null;
    }

    if (m != null) {
      // mStart and mEnd must lie within the string or substring throws.
      return originalString.substring(m.mStart, m.mEnd);
    }

    return originalString;
  }
}
