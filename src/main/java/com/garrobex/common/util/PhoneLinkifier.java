/*
 * Finds phone numbers in text with libphonenumber and turns each into a link. findMatches records
 * the span of every valid number, read against the default locale's country, as a LinkMatch owned
 * by this rule. formatMatch slices that span from the text and prepends the prefix that
 * UrlPrefixes gives for it.
 */
package com.garrobex.common.util;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.List;
import java.util.Locale;

/**
 * Phone number linkifier. Linkifies telephone numbers in a string using the
 * phone library's matcher.
 *
 */
public class PhoneLinkifier extends TextRule
{
  /**
   * Shared by all instances; the first constructor call fetches the library singleton.
   */
  private static PhoneNumberUtil phoneUtil;

  public PhoneLinkifier()
  {
    if (phoneUtil == null)
    {
      phoneUtil = PhoneNumberUtil.getInstance();
    }
  }

  @Override
  public boolean findMatches(String original, List<LinkMatch> matches)
  {
    final Iterable<PhoneNumberMatch> pm = phoneUtil.findNumbers(original, Locale.getDefault().getCountry(),
            PhoneNumberUtil.Leniency.VALID, Long.MAX_VALUE);

    boolean found = false;
    for (PhoneNumberMatch pnm : pm)
    {
      LinkMatch.add(matches, pnm.start(), pnm.end(), this);
      found = true;
    }

    return found;
  }

  @Override
  public String formatMatch(String text, LinkMatch match)
  {
    if (text == null)
    {
      return null;
    }
    else
    {
      final String sliced = sliceText(text, match);
      return "" + UrlPrefixes.getPrefix(sliced) + "" + sliced + "";
    }
  }
}
