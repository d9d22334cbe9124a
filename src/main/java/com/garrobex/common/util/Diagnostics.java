package com.garrobex.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.ddt.telemetry.Attributes;
import com.garrobex.ddt.telemetry.ErrorCode;
import com.garrobex.ddt.telemetry.EventFactory;
import com.garrobex.ddt.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides utilities for diagnostics.
 */

public final class Diagnostics {
  /**
   * Event type values passed to sendQuip and on to EventFactory.createEvent.
   */
  public static final int EVENT_TYPE_1 = 1;
  public static final int EVENT_TYPE_2 = 2;
  public static final int EVENT_TYPE_3 = 3;
  public static final int EVENT_TYPE_4 = 4;
  public static final int EVENT_TYPE_5 = 5;
  private static final String LOG_TAG = Diagnostics.class.getSimpleName();
  /**
   * Set only after a successful initialize, so a failed attempt is retried on the next call. Not
   * synchronized.
   */
  private static boolean ddtInitialized = false;
  /**
   * Caps how many stack frames are added to an exception event.
   */
  private static final int MAX_STACK_LINES = 20;

  private Diagnostics() {
  }

  /**
   * Send event to telemetry
   * @param context The context.
   * @param error The error type.
   * @param sync The sync type.
   * @param mod The module event.
   * @param aux The additional information to log.
   */
  public static void sendEvent(@NonNull final Context context, @NonNull final EventDefs.ErrorType error,
      @NonNull final EventDefs.SyncType sync, @NonNull final EventDefs.ModuleEvent mod,
      @Nullable final Map<String, Object> aux) {
    final TelemetryLogger telemetry = new TelemetryLogger(context, EventDefs.INFRASTRUCTURE_ID);
    telemetry.logEvent(error, sync, mod, aux);
  }

  /**
   * Send an exception event to telemetry
   * @param context The context
   * @param error The error type.
   * @param sync The sync type.
   * @param mod The module event.
   * @param e The exception to log.
   * @param aux Additional information to log.
   */
  public static void sendExceptionEvent(@NonNull final Context context, @NonNull final EventDefs.ErrorType error,
      @NonNull final EventDefs.SyncType sync, @NonNull final EventDefs.ModuleEvent mod, @NonNull final Throwable e,
      @Nullable final Map<String, Object> aux) {
    // Caller extras are copied first, so the exception keys below overwrite any clashing entries.
    final TreeMap<String, Object> extras = new TreeMap<>();

    if (aux != null) {
      extras.putAll(aux);
    }

    extras.put("exception_class", e.getClass().getName());

    if (e.getMessage() != null) {
      extras.put("exception_message", e.getMessage());
    }

    final Throwable cause = e.getCause();
    if (cause != null) {
      final String causeMessage = cause.getMessage();
      if (causeMessage != null) {
        extras.put("exception_cause", causeMessage);
      }
    }

    final StackTraceElement[] stackTraceElements = e.getStackTrace();
    if (stackTraceElements != null) {
      // Only the top MAX_STACK_LINES frames are sent; shorter traces send all of theirs.
      final int n = Math.min(stackTraceElements.length, MAX_STACK_LINES);
      for (int i = 0; i < n; ++i) {
        final StackTraceElement element = stackTraceElements[i];
        // Two-digit numbering from 01 keeps the keys in frame order inside the sorted TreeMap,
        // e.g. line_02 before line_10.
        final String key = String.format("stack_trace_line_%02d", i + 1);
        extras.put(key, element.toString());
      }
    }

    final TelemetryLogger telemetry = new TelemetryLogger(context, EventDefs.INFRASTRUCTURE_ID);
    telemetry.logEvent(error, sync, mod, extras);
  }

  /**
   * Send a QUIP event through DDT, initializing DDT on first use.
   *
   * @param context The context
   * @param eventType The type of event to create.
   * @param reason The first value of the event details.
   * @param major The second value of the event details.
   * @param minor The third value of the event details.
   * @param patch The fourth value of the event details.
   * @return A boolean to indicate if the event was successfully sent.
   */
  public static boolean sendQuip(@NonNull final Context context,
                                 final int eventType,
                                 final int reason,
                                 final int major,
                                 final int minor,
                                 final int patch) {
    boolean success = false;
    Logger.d(LOG_TAG, "sendQuip: eventType=%d; reason=%d", eventType, reason);
    // Either a false return or a RuntimeException from initialize aborts the send and returns
    // false.
    if (!ddtInitialized) {
      try {
        if (!Telemetry.initialize(context)) {
          Logger.e(LOG_TAG, "Failed to initialize DDT");
          return success;
        }
      } catch (RuntimeException e) {
        Logger.e(LOG_TAG, e, "Failed to initialize DDT");
        return success;
      }
      ddtInitialized = true;
    }

    // The event details: the reason followed by the major, minor and patch values.
    final List<Integer> details = new ArrayList<>();
    details.add(reason);
    details.add(major);
    details.add(minor);
    details.add(patch);

    // Create our event and add our data
    Attributes a = EventFactory.createEvent(eventType);
    if (a != null) {
      final String commands = "['logcat://main/', 'dumpsys://package/com.garrobex.infrastructure'," +
          " 'dumpsys://package/com.garrobex.hub'," +
          " 'dumpsys://package/com.garrobex.calendar'," +
          " 'dumpsys://package/com.garrobex.contacts'," +
          " 'dumpsys://package/com.garrobex.tasks'," +
          " 'dumpsys://package/com.garrobex.notes']";
      // The commands attribute is only set when the library accepts the string.
      if (EventFactory.isValidCommands(commands)) {
        a.setAttribute("cmds", commands);
      }
      if (!details.isEmpty()) {
        a.setAttribute("details", details);
      }
    }

    if (a == null) {
      Logger.e(LOG_TAG, "Error creating QUIP event");
    } else {
      try {
        // Any exception from sending is logged and reported as a false return rather than
        // propagated.
        ErrorCode err = Telemetry.sendEvent(a);
        if (err == ErrorCode.NO_ERROR) {
          Logger.i(LOG_TAG, "Quip Event was successfully sent");
          success = true;
        } else {
          Logger.e(LOG_TAG, "Failed to send Quip event: " + err.getDescription());
        }
      } catch (Exception e) {
        Logger.e(LOG_TAG, e, "Could not send Quip event");
      }
    }
    return success;
  }

}
