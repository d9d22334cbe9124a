package com.garrobex.intent;

/**
 * Action keys for the the Hub.
 *
 */
public final class HubActions {
  /**
   * Holds action and extra keys only and is not meant to be instantiated. The extra keys are plain
   * short names, while the action keys share a dotted prefix; senders and receivers must use the
   * same constant for each.
   */
  private HubActions() {
  }

  /**
   * Action to Pin the URI.
   */
  public static final String ACTION_PIN = "com.garrobex.action.Pin";

  /**
   * Action to Unpin the URI.
   */
  public static final String ACTION_UNPIN = "com.garrobex.action.UnPin";

  /**
   * Action to snooze the URI.
   */
  public static final String ACTION_SNOOZE = "com.garrobex.action.Snooze";

  /**
   * Action to unsnooze the URI.
   */
  public static final String ACTION_UNSNOOZE = "com.garrobex.action.UnSnooze";

  /**
   * Action to let the system know that a snooze on a URI has expired.
   */
  public static final String ACTION_EXPIRE_SNOOZE = "com.garrobex.action.ExpireSnooze";

  /**
   * An extra that contains the URI to be used when an ACTION_SNOOZE is performed.
   */
  public static final String EXTRA_SNOOZE_URI = "snooze_uri";

  /**
   * Extra that holds a String value of an URI.
   */
  public static final String EXTRA_URI = "uri";

  /**
   * Extra that holds a String value of the MimeType of the subject of the Hub ACTION.
   */
  public static final String EXTRA_MIME_TYPE = "mime_type";

  /**
   * Action to Hide an item in the Hub.
   */
  public static final String ACTION_HIDE = "com.garrobex.action.Hide";

  /**
   * Action to UnHide an item in the Hub.
   */
  public static final String ACTION_UNHIDE = "com.garrobex.action.UnHide";

  /**
   * Extra that holds an array of strings representing Uris of Hub items.
   */
  public static final String EXTRA_URIS = "uris";

  /**
   * Action to tell the hub that an account has changed.
   */
  public static final String ACTION_ACCOUNT_CHANGE = "com.garrobex.action.AccountChange";

  /**
   * Action to tell the hub to clean snooze data.
   */
  public static final String ACTION_CLEAN_SNOOZE_DATA = "com.garrobex.action.CleanSnoozeData";
}
