/*
 * Highlights occurrences of search words in display text. setText splits the query on whitespace
 * using the shared splitter and builds one lowercase regex that matches each word at the start of
 * the text or right after a whitespace character. highlight then runs that regex over a lowercased
 * copy and applies a wrapped copy of the style to each match. Until setText gets non-empty text,
 * the pattern is null and highlight returns its input unchanged.
 */
package com.garrobex.common.util;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class which encapsulates a CharacterStyle to apply to a search string.
 */
public class Highlighter
{
  private static final Pattern SPLITTER;
  private static final String EMPTY = "";

  static
  {
    SPLITTER = SearchQueries.SPLITTER;
  }

  private String text;
  private Pattern pattern;
  private CharacterStyle style;

  public Highlighter(CharacterStyle style)
  {
    setStyle(style);
  }

  public void setStyle(CharacterStyle style)
  {
    this.style = style;
  }

  public void setText(String text)
  {
    this.text = text;

    if (text == null || text.isEmpty())
    {
      pattern = null;
      return;
    }

    String[] tokens = split(text);
    StringBuilder builder = new StringBuilder(text.length() + (tokens.length * EMPTY.length()));

    for (int i = 0; i < tokens.length; i++)
    {
      String token = tokens[i];

      if (token.isEmpty())
      {
        continue;
      }

      // Quoting makes regex metacharacters in the query literal, and lowercasing with Locale.US
      // matches the lowercased text searched in highlight.
      token = Pattern.quote(token.toLowerCase(Locale.US));

      builder.append('^');
      builder.append(token);
      builder.append("|\\s");
      builder.append(token);
      if (i != tokens.length - 1)
      {
        builder.append('|');
      }
    }

    pattern = Pattern.compile(builder.toString());
  }

  public String getText()
  {
    return text;
  }

  public CharSequence highlight(String text)
  {
    if (text == null || text.isEmpty())
    {
      return text;
    }
    if (pattern == null)
    {
      return text;
    }

    SpannableStringBuilder str = new SpannableStringBuilder(text);
    String lower = text.toLowerCase(Locale.US);

    Matcher m = pattern.matcher(lower);
    while (m.find())
    {
      int start = m.start();
      // a match not at the beginning includes the preceding character; skip it
      if (start > 0)
      {
        // Such a match began with the whitespace, for example " jo" found at 4 is highlighted from
        // 5.
        start += 1;
      }
      // only apply the span if the adjusted range is not reversed
      if (start <= m.end())
      {
        str.setSpan(CharacterStyle.wrap(style), start, m.end(), 0);
      }
    }
    return str;
  }

  private static String[] split(String text)
  {
    return SPLITTER.split(text);
  }

}
