package com.garrobex.ddt.telemetry;

import android.util.Log;

/**
 * Wrapper around android.util.Log that only logs when the tag is loggable at the given level
 * or when debug logging is enabled.
 */
public class Logger {

  public static final String LOG_TAG = "apiDDT";

  public static void debug(String tag, String msg) {
    if (!isLoggable(tag, Log.DEBUG)) return;
    Log.d(tag, msg);
  }

  public static void debug(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.DEBUG)) return;
    Log.d(tag, msg, tr);
  }

  public static void error(String tag, String msg) {
    if (!isLoggable(tag, Log.ERROR)) return;
    Log.e(tag, msg);
  }

  public static void error(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.ERROR)) return;
    Log.e(tag, msg, tr);
  }

  public static void warn(String tag, String msg) {
    if (!isLoggable(tag, Log.WARN)) return;
    Log.w(tag, msg);
  }

  public static void warn(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.WARN)) return;
    Log.w(tag, msg, tr);
  }

  public static void info(String tag, String msg) {
    if (!isLoggable(tag, Log.INFO)) return;
    Log.i(tag, msg);
  }

  public static void info(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.INFO)) return;
    Log.i(tag, msg, tr);
  }

  public static void verbose(String tag, String msg) {
    if (!isLoggable(tag, Log.VERBOSE)) return;
    Log.v(tag, msg);
  }

  public static void verbose(String tag, String msg, Throwable tr) {
    if (!isLoggable(tag, Log.VERBOSE)) return;
    Log.v(tag, msg, tr);
  }

  /*
  "What a Terrible Failure": Report a condition that should never happen.
  The wtf methods always log, without a log level check.
  */

  public static void wtf(String tag, String msg) {
    // The wtf methods bypass isLoggable. Depending on system settings, Log.wtf may terminate the
    // process.
    Log.wtf(tag, msg);
  }

  public static void wtf(String tag, String msg, Throwable tr) {
    Log.wtf(tag, msg, tr);
  }

  public static void wtf(String tag, Throwable tr) {
    Log.wtf(tag, tr);
  }

  public static boolean isLoggable(String tag, int level) {
    // In a debug build every level logs, regardless of the per-tag setting.
    if (Telemetry.isDebugBuild()) return true;

    // make sure the log tag is less than or equal to 23 chars before calling isLoggable
    return Log.isLoggable(tag.substring(0, Math.min(tag.length(), 23)), level);
  }
}
