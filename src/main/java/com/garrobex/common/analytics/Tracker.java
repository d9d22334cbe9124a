/*
 * Sink for analytics calls: activity start and stop hooks, actions and values keyed by int ids,
 * events keyed by category and action or by an int type, screen names, and flush; Analytics hands
 * out one implementation.
 */
package com.garrobex.common.analytics;

import android.app.Activity;

public abstract interface Tracker
{
  public abstract void flush();
  
  public abstract void onActivityStarted(Activity activity);
  
  public abstract void onActivityStopped(Activity activity);
  
  public abstract void trackAction(int actionId, String label);
  
  public abstract void trackEvent(String category, String action, String label, long value);

  public abstract void trackEventType(String category, int type, String label, long value);

  public abstract void trackScreen(String screenName);
  
  public abstract void trackValue(int valueId, Long value);
}
