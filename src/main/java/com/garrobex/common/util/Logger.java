package com.garrobex.common.util;

import android.util.Log;

import java.util.Locale;

/**
 * Static wrapper around {@link android.util.Log}. A message is run through
 * {@link String#format} only when arguments are given, so text that holds a '%' can be logged as is.
 */
public final class Logger {
    public static final String TAG = "Garrobex";

    private Logger() {
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void d(String tag, Throwable tr, String format, Object... args) {
        Log.d(tag, format(format, args), tr);
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void w(String tag, Throwable tr, String format, Object... args) {
        Log.w(tag, format(format, args), tr);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        Log.e(tag, format(format, args), tr);
    }

    public static void wtf(String tag, Throwable tr, String format, Object... args) {
        Log.wtf(tag, format(format, args), tr);
    }

    /**
     * The long names only forward to the one-letter methods.
     */
    public static void verbose(String tag, String format, Object... args) {
        v(tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        d(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        i(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        w(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        e(tag, format, args);
    }

    public static void error(String tag, Throwable tr, String format, Object... args) {
        e(tag, tr, format, args);
    }

    /** Logs a plain message, no formatting. */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Logs a plain benchmark / performance message. */
    public static void b(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * Returns text that may hold personal data in a form fit for the log: the text itself only where the
     * tag is loggable at VERBOSE, else its length.
     */
    public static String redact(String tag, String text) {
        if (text == null) {
            return "null";
        }
        // The full text appears only when VERBOSE is loggable for this tag. Otherwise only the
        // length is shown, e.g. "hello" becomes "[5 chars]".
        return Log.isLoggable(tag, Log.VERBOSE) ? text : "[" + text.length() + " chars]";
    }

    /**
     * sanitize, t, formatTerm and prefix all behave exactly like redact.
     */
    public static String sanitize(String tag, String text) {
        return redact(tag, text);
    }

    public static String t(String tag, String text) {
        return redact(tag, text);
    }

    public static String formatTerm(String tag, String text) {
        return redact(tag, text);
    }

    public static String prefix(String tag, String text) {
        return redact(tag, text);
    }

    /** The name of the method that calls this one. */
    public static String callerName() {
        // Index 3 is fixed, so adding a call between the caller and frame changes which frame gets
        // named.
        return frame(3);
    }

    public static String getCallerName() {
        return frame(3);
    }

    public static String getMethodName() {
        return frame(3);
    }

    private static String frame(int depth) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A stack shorter than the depth gives "unknown" instead of an
        // ArrayIndexOutOfBoundsException.
        if (trace.length <= depth) {
            return "unknown";
        }
        return trace[depth].getClassName() + "." + trace[depth].getMethodName();
    }

    private static String format(String format, Object... args) {
        // A null format logs as the text "null". A null or empty args array skips formatting
        // entirely.
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            // Locale.US keeps numbers and decimals the same whatever the device locale is.
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            // A bad pattern or mismatched arguments logs the raw pattern rather than losing the
            // line.
            return format;
        }
    }
}
