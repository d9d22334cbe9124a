package com.garrobex.common.util;

import android.content.Context;

import com.garrobex.ddt.telemetry.Attributes;
import com.garrobex.ddt.telemetry.ErrorCode;
import com.garrobex.ddt.telemetry.Telemetry;

import java.util.Map;

/**
 * Logs an application's telemetry events (error, sync and module kind plus extra values) through
 * the DDT telemetry library.
 */
public class TelemetryLogger {
    /** The error type of an event (see EventDefs.ErrorType). */
    public interface ErrorKind {
    }

    /** The sync type of an event (see EventDefs.SyncType). */
    public interface SyncKind {
    }

    /** The module event of an event (see EventDefs.ModuleEvent). */
    public interface ModuleKind {
    }

    public static final String KEY_APP_ID = "appid";
    public static final String KEY_ERROR = "error";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_MODULE = "module";

    private static final String TAG = "TelemetryLogger";

    /** Set after a successful initialize, so a failed attempt is retried on the next event. */
    private static boolean telemetryInitialized = false;

    private final Context context;
    private final String appId;

    public TelemetryLogger(final Context context, final String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Sends one telemetry event; the kinds are sent under their wire names (toString), followed by
     * the extra values.
     */
    public void logEvent(final ErrorKind error, final SyncKind sync, final ModuleKind module,
                         final Map<String, Object> extras) {
        // The class lock guards the static flag shared by every instance. Only the init check runs
        // under it, not the send.
        synchronized (TelemetryLogger.class) {
            if (!telemetryInitialized) {
                if (!Telemetry.initialize(context)) {
                    Logger.e(TAG, "Failed to initialize DDT");
                    // The event is dropped here, not queued.
                    return;
                }
                telemetryInitialized = true;
            }
        }

        // Bit 30 routes the event to the telemetry agent.
        final Attributes event = new Attributes(Attributes.FLAG_BIT30);
        event.setAttribute(KEY_APP_ID, appId);
        // String.valueOf turns a null kind into the text "null" rather than throwing.
        event.setAttribute(KEY_ERROR, String.valueOf(error));
        event.setAttribute(KEY_SYNC, String.valueOf(sync));
        event.setAttribute(KEY_MODULE, String.valueOf(module));
        // A null extras map just adds nothing beyond the four fixed keys.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                event.setAttribute(entry.getKey(), entry.getValue());
            }
        }

        final ErrorCode result = Telemetry.sendEvent(event);
        // A failed send is only logged; logEvent returns normally either way.
        if (result != ErrorCode.NO_ERROR) {
            Logger.e(TAG, "Failed to send telemetry event: %s", result);
        }
    }
}
