/*
 * Holds one process-wide Tracker behind static accessors and tells whether the app is being used
 * by a real user. getTracker installs a NoOpTracker the first time it finds none set, and
 * setTracker replaces whatever is held. Both lock on the Analytics class, so a tracker set on one
 * thread is seen by getTracker on another.
 */
package com.garrobex.common.analytics;

import android.app.Activity;
import android.app.ActivityManager;

public final class Analytics
{
  public static final int EVENT_TYPE_1 = 1;
  public static final int EVENT_TYPE_2 = 2;
  public static final int EVENT_TYPE_3 = 3;
  public static final int EVENT_TYPE_4 = 4;
  public static final int EVENT_TYPE_5 = 5;
  public static final int EVENT_TYPE_6 = 6;
  public static final int EVENT_TYPE_7 = 7;
  public static final String MENU_ITEM_KEY = "menu_item";
  private static Tracker tracker;
  
  private Analytics() {}
  
  public static Tracker getTracker()
  {
    synchronized (Analytics.class)
    {
      if (tracker == null) {
        tracker = new NoOpTracker();
      }
    }
    return tracker;
  }
  
  /**
   * False when the monkey UI exerciser drives the device or the process runs in a test harness.
   */
  public static boolean isRealUser()
  {
    return (!ActivityManager.isUserAMonkey()) && 
      (!ActivityManager.isRunningInTestHarness());
  }
  
  /**
   * Passing null is allowed: the next getTracker call swaps in a fresh NoOpTracker.
   */
  public static void setTracker(Tracker tracker)
  {
    synchronized (Analytics.class)
    {
      Analytics.tracker = tracker;
    }
  }
  
  /**
   * Its empty bodies let callers report through getTracker before a real tracker is set.
   */
  private static final class NoOpTracker
    implements Tracker
  {
    public void flush() {}
    
    public void onActivityStarted(Activity activity) {}
    
    public void onActivityStopped(Activity activity) {}
    
    public void trackAction(int actionId, String label) {}
    
    public void trackEvent(String category, String action, String label, long value) {}
    
    public void trackEventType(String category, int type, String label, long value) {}
    
    public void trackScreen(String screenName) {}
    
    public void trackValue(int valueId, Long value) {}
  }
}
