/*
 * Finds e-mail addresses with the platform's EMAIL_ADDRESS pattern and records each as a LinkMatch
 * span. Later, it wraps a matched span in a mailto anchor whose target and visible text are both
 * the sliced address.
 */
package com.garrobex.common.util;

import android.util.Patterns;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Implements e-mail links for AutoLinkHtmlFormatter.
 */
public class EmailRule extends TextRule {
  @Override
  public boolean findMatches(final String haystack, final List<LinkMatch> out) {
    boolean foundEmail = false;
    // Each successful find adds one span and flips the result to true.
    for (final Matcher m = Patterns.EMAIL_ADDRESS.matcher(haystack); m.find(); ) {
      LinkMatch.add(out, m.start(), m.end(), this);
      foundEmail = true;
    }
    return foundEmail;
  }

  @Override
  public String formatMatch(final String original, final LinkMatch href) {
    if (original == null) {
      return null;
    }

    final String link = sliceText(original, href);
    return "<a href='mailto:" + link + "'>" + link + "</a>";
  }
}
