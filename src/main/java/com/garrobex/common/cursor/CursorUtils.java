/*
 * Attaches a Bundle to a cursor as its extras through reflection, and falls back to a logged
 * warning when the call cannot be made.
 */
package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public final class CursorUtils
{
  private static final String TAG = "PIMDBUtils";
  
  private CursorUtils() {}
  
  public static void setCursorExtras(Cursor cursor, Bundle extras)
  {
    // null becomes a new empty Bundle, so the call still replaces any extras the cursor already
    // had.
    Bundle bundle = extras == null ? new Bundle() : extras;
    // Calls AbstractCursor.setExtras through reflection
    try
    {
      Class cursorClass = Class.forName("android.database.AbstractCursor");
      Method setExtrasMethod = cursorClass.getMethod("setExtras", new Class[] {Bundle.class});
      setExtrasMethod.invoke(cursor, new Object[] { bundle });
    }
    catch (Exception e) {
      Log.w("PIMDBUtils", "Unable to set section bundle on cursor");
    }
  }
}
