/*
 * Marks each case-insensitive occurrence of a fixed needle as a LinkMatch span, then wraps a
 * matched span in a span element styled with the given text and background colours.
 */
package com.garrobex.common.util;

import java.util.List;

public class HighlightRule extends TextRule {
  private final String needle, backgroundColor, textColor;
  public HighlightRule(final String needle, final int backgroundColorRgb, final int textColorRgb) {
    // All operations on the needle will be case-insensitive
    this.needle = needle.toLowerCase();
    // Masking keeps only the low 24 RGB bits, dropping any alpha; for example 0xFF336699 becomes
    // "#336699".
    backgroundColor = String.format("#%06X", 0xFFFFFF & backgroundColorRgb);
    textColor = String.format("#%06X", 0xFFFFFF & textColorRgb);
  }

  @Override
  public boolean findMatches(final String s, final List<LinkMatch> matches) {
    final String haystack = s.toLowerCase();
    boolean found = false;

    int lastMatch = haystack.indexOf(needle);
    final int needleLength = needle.length();
    while (lastMatch >= 0) {
      LinkMatch.add(matches, lastMatch, lastMatch + needleLength, this);
      // Searching resumes at the end of the previous hit, so matches never overlap: needle "aa" in
      // "aaaa" yields spans 0-2 and 2-4.
      lastMatch = haystack.indexOf(needle, lastMatch + needleLength);
      found = true;
    }

    return found;
  }

  @Override
  public String formatMatch(final String in, final LinkMatch m) {
    if (in == null) {
      return null;
    }

    final String prefix = "<span " + "style='" + "color:" + textColor + ";" + "background-color:" + backgroundColor + "'" + ">";
    final String suffix = "</span>";
    return prefix + sliceText(in, m) + suffix;
  }
}
