package com.garrobex.ddt.telemetry;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attributes holds a set of flag bits and a map of named attribute values.
 *
 */
public final class Attributes {
  /**
   * High flag bit 31.
   */
  public static final int FLAG_BIT31 = 1 << 31;
  /**
   * High flag bit 30.
   */
  public static final int FLAG_BIT30 = 1 << 30;

  private int flags                        = 0;
  private Map<String, Object> attributes = null;

  /**
   * The context is ignored. The flags start at 0 and no attributes are set.
   */
  public Attributes(Context context) {
  }

  public Attributes(int flags) {
    this.flags = flags;
  }

  /**
   * Check whether or not bit 31 is set.  See {@link Attributes#FLAG_BIT31}
   *
   * @return true, if bit31 is set
   */
  public boolean isBit31Set() {
    // Comparing with == FLAG_BIT31 rather than > 0 is required, because the masked result is
    // negative when the bit is set.
    return ((this.flags & Attributes.FLAG_BIT31) == Attributes.FLAG_BIT31);
  }

  /**
   * Check whether or not bit 30 is set.
   * See {@link Attributes#FLAG_BIT30}
   *
   * @return true, if bit30 is set
   */
  public boolean isBit30Set() {
    return ((this.flags & Attributes.FLAG_BIT30) == Attributes.FLAG_BIT30);
  }

  /**
   * Get flags with high bits removed.
   *
   * @return int
   */
  public int getFlagsWithoutHighBits() {
    boolean isBit31Set = this.isBit31Set();
    boolean isBit30Set = this.isBit30Set();

    // Each XOR runs only when its bit is known to be set, so it always clears and never sets. The
    // result equals flags & ~(FLAG_BIT31 | FLAG_BIT30). For example, 0xC0000005 becomes 5.
    if (isBit31Set && isBit30Set) {
      return (this.flags ^ Attributes.FLAG_BIT31 ^ Attributes.FLAG_BIT30);
    }
    else if (isBit31Set) {
      return (this.flags ^ Attributes.FLAG_BIT31);
    }
    else if (isBit30Set) {
      return (this.flags ^ Attributes.FLAG_BIT30);
    }

    return this.flags;
  }

  /**
   * Default Attributes value as a string.
   *
   * @return always null
   */
  public static String getDefaultString() {
    return null;
  }

  /**
   * Get the Attributes value associated with this key.
   *
   * @param key the Attributes key
   * @return the value if the key is present, else null
   */
  public Object getAttribute(String key) {
    // A null return covers a null key, no map yet, and an absent key. It never means a stored
    // null, because setAttribute rejects null values.
    if (attributes != null && key != null) {
      return this.attributes.get(key);
    }
    else {
      return null;
    }
  }

  /**
   * Set an Attributes value for a given key.
   *
   * @param key   the key
   * @param value the value
   */
  public void setAttribute(String key, Object value) {
    // A null key or null value is silently ignored rather than stored or removed.
    if (key != null && value != null) {
      if (this.attributes == null) {
        // The map is created lazily on the first valid put. LinkedHashMap keeps first-insertion
        // order, and re-putting an existing key keeps its position.
        this.attributes = new LinkedHashMap<String, Object>();
      }
      this.attributes.put(key, value);
    }
  }

  /**
   * Remove a Attributes key/value pair
   *
   * @param key a key that identifies the Attributes to remove.
   */
  public void removeAttribute(String key) {
    if (key != null && attributes != null) {
      attributes.remove(key);
    }
  }

  /**
   * Get the entire Map of all key/value pairs contained in this Attributes.
   *
   * @return a Map of Attributes
   */
  public Map<String, Object> getAttributes() {
    // The live map is returned when it exists, so callers' changes affect this object. Before any
    // attribute is set, a new empty map is returned and writes to it are lost.
    return this.attributes == null
        ? new LinkedHashMap<String, Object>()
        : this.attributes;
  }
}
