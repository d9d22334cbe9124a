package com.garrobex.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to parse a string into a map. Delimiters used are:
 * 
 * <pre>
 * Key/Value Pair 0x00002
 * Field Delimeter 0x00001
 * </pre>
 * 
 * Values that do not have keys will be indexed in the order that they appear.
 */
public class DelimitedMap
{

  /** Separator between map entries. */
  private static final char ENTRY_SEPARATOR = 0x00001;

  /** Separator between the key and value components of a map entry. */
  private static final char KEY_SEPARATOR = 0x00002;

  /** Encoded representation of map. */
  private String text;

  /** The map to access the data from. */
  private HashMap<String, String> map;

  /**
   * The builder class is a wrapper around a hashmap that will allow for
   * easy access.
   */
  public static class Builder
  {

    /** The hashmap to access update. */
    HashMap<String, String> mMap;

    /**
     * Create a new instance of {@link Builder}.
     */
    public Builder()
    {
      mMap = new HashMap<String, String>();
    }


    /**
     * Create a new instance of {@link Builder}.
     */
    public Builder(String text)
    {
      mMap = DelimitedMap.parse(text);
    }

    /**
     * Place the value {@code value} into the map with key {@code key}.
     * @param key     The key to update.
     * @param value   The value to update the field with.
     */
    public void put(String key, String value)
    {
      if (value == null)
      {
        mMap.remove(key);
      }
      else
      {
        mMap.put(key, value);
      }
    }

    /**
     * Return the value associated with the supplied key.
     * @param key     The key of the value to get.
     * @return        The value.
     */
    public String get(String key)
    {
      return mMap.get(key);
    }

    /**
     * Return the string representation of this builder.
     */
    @Override
    public String toString()
    {
      final StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> entry : mMap.entrySet())
      {
        if (builder.length() > 0)
        {
          builder.append(ENTRY_SEPARATOR);
        }
        builder.append(entry.getValue());
        builder.append(KEY_SEPARATOR);
        builder.append(entry.getKey());
      }
      return builder.toString();
    }
  }

  /**
   * Create a new instance of {@link DelimitedMap} using the encoded string as an
   * initial value. The encoded string is not decoded until it is needed
   * and is cached.
   *
   * @param text Encoded representation of the map.
   */
  public DelimitedMap(String text)
  {
    this.text = text;
    map = null;
  }

  /**
   * Return the value associated with the supplied key.
   * @param key     The key to fetch the data from.
   * @return        The value associated with the key.
   */
  public String get(String key)
  {
    String value;
    if (text == null)
    {
      value = null;
    }
    else
    {
      if (map == null)
      {
        map = parse(text);
      }
      value = map.get(key);
    }

    return value;
  }

  /**
   * String representation of the map.
   */
  @Override
  public String toString()
  {
    return text;
  }

  /**
   * Returns an integer value for the field specified in {@code key}.
   * @param key                   The field of the value to get.
   * @param defaultValue          The default value in case the field does
   *                              not exist.
   * @return                      The value of the field.
   */
  public int getInt(String key, int defaultValue)
  {
    if (text != null)
    {
      if (map == null)
      {
        map = parse(text);
      }
      String value = map.get(key);
      if (!TextUtils.isEmpty(value))
      {
        try
        {
          return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }
    return defaultValue;
  }

  /**
   * Returns a long value for the field specified in {@code key}.
   * @param key                   The field of the value to get.
   * @param defaultValue          The default value in case the field does
   *                              not exist.
   * @return                      The value of the field.
   */
  public long getLong(String key, long defaultValue)
  {
    if (text != null)
    {
      if (map == null)
      {
        map = parse(text);
      }
      String value = map.get(key);
      if (!TextUtils.isEmpty(value))
      {
        try
        {
          return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }
    return defaultValue;
  }

  /**
   * Return the map as real hash map. This does a full copy.
   */
  public Map<String, String> asMap()
  {
    if (map == null)
    {
      map = parse(text);
    }
    return new HashMap<String, String>(map);
  }

  /**
   * Convert the map from text to a hashmap.
   *
   * @param text The text string to parse
   * @return The parsed hashmap.
   */
  private static HashMap<String, String> parse(String text)
  {
    HashMap<String, String> map = new HashMap<String, String>();
    if (text != null && text.length() != 0)
    {
      final int length = text.length();
      int entryStart = 0;
      int keyStart = text.indexOf(KEY_SEPARATOR);

      while (entryStart < length)
      {
        int entryEnd = text.indexOf(ENTRY_SEPARATOR, entryStart);
        if (entryEnd == -1)
        {
          entryEnd = length;
        }

        String key;
        String value;
        if (keyStart != -1 && entryEnd > keyStart)
        {
          // value entry followed by its key
          value = text.substring(entryStart, keyStart);
          key = text.substring(keyStart + 1, entryEnd);
          keyStart = text.indexOf(KEY_SEPARATOR, entryEnd + 1);
        }
        else
        {
          value = text.substring(entryStart, entryEnd);

          // bare entry with no key
          key = Integer.toString(map.size());
        }
        map.put(key, value);
        entryStart = entryEnd + 1;
      }
    }
    return map;
  }

  /**
   * Returns whether a string is null or contains one of the separator characters.
   */
  public static boolean isInvalid(String mapString)
  {
    return (mapString == null || mapString.indexOf(ENTRY_SEPARATOR) != -1 || mapString.indexOf(KEY_SEPARATOR) != -1);
  }
}
