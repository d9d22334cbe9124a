/*
 * Wraps the system AlarmManager so callers can set alarms that may fire while the device is idle.
 * It uses the idle-aware calls on Marshmallow (API 23) and later, and falls back to plain set or
 * setExact on older levels.
 */
package com.garrobex.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * AlarmScheduler is a wrapper for AlarmManager, which serves as a single point to build-in
 * backwards compatibility with earlier API versions.
 */
public class AlarmScheduler
{
  public final AlarmManager manager;

  public AlarmScheduler(Context context)
  {
    manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  public void cancel(PendingIntent operation)
  {
    manager.cancel(operation);
  }

  private static boolean isMarshmallowOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public void setAndAllowWhileIdle(int type,
                                   long triggerAtMillis,
                                   PendingIntent operation)
  {
    // Older levels lack the while-idle variants, so the inexact set call is used instead.
    if (isMarshmallowOrLater()) {
      manager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
    }
    else {
      manager.set(type, triggerAtMillis, operation);
    }
  }

  public void setExactAndAllowWhileIdle(int type,
                                        long triggerAtMillis,
                                        PendingIntent operation)
  {
    // Below Marshmallow, setExact keeps exact timing but without the idle allowance.
    if (isMarshmallowOrLater()) {
      manager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
    }
    else {
      manager.setExact(type, triggerAtMillis, operation);
    }
  }

}
