package com.garrobex.common.util;

import android.text.TextUtils;

import com.garrobex.common.content.WhereClause;

import java.util.regex.Pattern;

/**
 * Provides utility methods for creating SQL commands for searching text.
 */
public final class SearchQueries
{
  /**
   * Pattern for splitting search text into tokens.
   */
  public static final Pattern SPLITTER;

  public static final String EMPTY = "";

  static
  {
    SPLITTER = Pattern.compile("\\s+");
  }

  private SearchQueries()
  {}

  private static String[] split(String text)
  {
    return SPLITTER.split(text);
  }

  /**
   * Returns the first non-empty string of the given ones, or an empty string
   * if all of them are empty.
   */
  public static String firstNonEmpty(String given, String middle, String family, String nickname, String organization,
          String nameOrDefault)
  {
    String first = "";
    if (!TextUtils.isEmpty(given))
    {
      first = given;
    }
    else if (!TextUtils.isEmpty(middle))
    {
      first = middle;
    }
    else if (!TextUtils.isEmpty(family))
    {
      first = family;
    }
    else if (!TextUtils.isEmpty(nickname))
    {
      first = nickname;
    }
    else if (!TextUtils.isEmpty(organization))
    {
      first = organization;
    }
    else if (!TextUtils.isEmpty(nameOrDefault))
    {
      first = nameOrDefault;
    }
    return first;
  }


  /**
   * Build the clause that matches every word of the search string at the
   * start of a word in the given column.
   * @param column The column to search
   * @param query The unparsed search string passed from the user
   */
  public static WhereClause.Clause buildLikeQuery(String column, String query)
  {
    String[] words = SPLITTER.split(query);

    StringBuilder search = new StringBuilder();
    String[] arguments = new String[words.length * 2];

    int arg = 0;
    String searchTemplate = String.format("%s LIKE ?||'%%' OR %s LIKE '%% '||?||'%%'", column, column);

    for (String word : words)
    {
      if (arg != 0)
      {
        search.append(" AND ");
      }
      search.append("(").append(searchTemplate).append(")");
      arguments[arg++] = word;
      arguments[arg++] = word;
    }

    return new WhereClause.Clause(search.toString(), arguments);
  }
}
