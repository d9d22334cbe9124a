/*
 * Sends telemetry events through the event library, using a shared static AppInfo that init
 * creates once. Each send method maps its enum constant to an event name, builds a custom event,
 * adds an attribute carrying the caller's value where one applies, and tries to send it. Until
 * init has run, eventLogger is null and every send call silently does nothing. Failures of the two
 * caught checked kinds are logged and swallowed, so callers never see them.
 */
package com.garrobex.assistantapp;

import android.app.Application;
import android.os.RemoteException;
import android.util.Log;

import com.garrobex.ddt.event.AppInfo;
import com.garrobex.ddt.event.CustomEventBuilder;
import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Telemetry;

public class EventTracker {
    /**
     * Event names sent to the telemetry service; changing a string changes what gets recorded.
     */
    public static final String CATEGORY_DISABLED_EVENT = "CategoryDisabled";
    public static final String CATEGORY_ENABLED_EVENT = "CategoryEnabled";
    public static final String EXTENDED_PROVIDER_EVENT = "ExtendedProvider";
    public static final String APP_NAME = "com_garrobex_universalsearch";
    public static final String INSTANT_ACTION_EVENT = "InstantAction";
    public static final String RESULT_CLICKED_EVENT = "ResultClicked";
    public static final String TIMEOUT_OCCURRED_EVENT = "TimeoutOccurred";
    public static final String MORE_BUTTON_CLICKED_EVENT = "MoreButtonClicked";
    public static final String USAGE_HISTORY_DISABLED_EVENT = "UsageHistoryDisabled";
    public static final String USAGE_HISTORY_ENABLED_EVENT = "USageHistoryEnabled";

    /**
     * Attribute names used by sendGeneralEvent; each general event carries exactly one of them.
     */
    private static final String APPLICATION_NAME_PARAM = "ApplicationName";
    private static final String CATEGORY_NAME_PARAM = "CategoryName";
    private static final String MIME_TYPE_PARAM = "MimeType";
    private static final String INSTANT_ACTION_TYPE_PARAM = "InstantActionType";
    private static final String EXTENDED_PROVIDER_NAME_PARAM = "ExtendedProviderName";
    private static final String SEARCHABLE_MIME_TYPE_PARAM = "SearchableMimeType";

    private static final String TAG = EventTracker.class.getSimpleName();
    private static String appVersion;

    /**
     * Read by every static send method; a non-null value is the only sign that init has completed.
     */
    private static AppInfo eventLogger;
    private static EventTracker instance = null;

    /**
     * Only the first call has any effect; later calls with a different version are ignored.
     */
    public static synchronized void init(Application application, String appVersion) {
        // The method is synchronized on the class, so concurrent first calls still construct only
        // one instance.
        if (instance == null) {
            instance = new EventTracker(application, appVersion);
        }
    }

    private EventTracker(Application application, String appVersion) {
        // DDT initialization failures are logged and otherwise ignored
        try {
            Telemetry.initialize(application);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to initialize DDT. " + e.getMessage());
        }

        // eventLogger is created even when Telemetry.initialize failed, so the send methods still
        // try to build and send events.
        EventTracker.appVersion = appVersion;

        // Only the first call has any effect; later calls with a different version are ignored.
        eventLogger = new AppInfo(APP_NAME, EventTracker.appVersion);
    }

    /**
     * A null generalEvent throws NullPointerException at the switch; eventValue is attached
     * unchanged as the attribute value.
     */
    public static void sendGeneralEvent(GeneralEvent generalEvent, String eventValue) {
        if (eventLogger != null) {
            String paramName = null;
            CustomEventBuilder eventToSend = null;

            // Every current constant has a case, so the default branch runs only for a constant
            // added without one, and then nothing is sent.
            switch (generalEvent) {
                case CATEGORY_DISABLED:
                    eventToSend = new CustomEventBuilder(eventLogger, CATEGORY_DISABLED_EVENT);
                    paramName = CATEGORY_NAME_PARAM;
                    break;
                case CATEGORY_ENABLED:
                    eventToSend = new CustomEventBuilder(eventLogger, CATEGORY_ENABLED_EVENT);
                    paramName = CATEGORY_NAME_PARAM;
                    break;
                case TIMEOUT_EXCEPTION:
                    eventToSend = new CustomEventBuilder(eventLogger, TIMEOUT_OCCURRED_EVENT);
                    paramName = MIME_TYPE_PARAM;
                    break;
                case INSTANT_ACTION:
                    eventToSend = new CustomEventBuilder(eventLogger, INSTANT_ACTION_EVENT);
                    paramName = INSTANT_ACTION_TYPE_PARAM;
                    break;
                case EXTENDED_PROVIDER:
                    eventToSend = new CustomEventBuilder(eventLogger, EXTENDED_PROVIDER_EVENT);
                    paramName = EXTENDED_PROVIDER_NAME_PARAM;
                    break;
                case RESULT_CLICKED:
                    eventToSend = new CustomEventBuilder(eventLogger, RESULT_CLICKED_EVENT);
                    paramName = SEARCHABLE_MIME_TYPE_PARAM;
                    break;
                default:
                    Log.e(TAG, "Not a generalEvent type!");
                    break;
            }

            // Each case sets both values together, so every built event gets its attribute.
            if (eventToSend != null) {
                if (paramName != null) {
                    eventToSend.addAttribute(paramName, eventValue);
                }

                try {
                    // buildCustom must run before trySend; a validation failure throws
                    // EventException, which skips both sending and the debug log.
                    eventToSend.buildCustom();
                    // The result of trySend is not checked; only an exception it throws is
                    // handled.
                    eventToSend.trySend();
                    Log.d(TAG, "CCLsendGeneralEvent: " + generalEvent + " " + paramName + ": " + eventValue);
                } catch (RemoteException err) {
                    Log.e(TAG, "Could not send event using StructuredEventBuilder " + err.getMessage());
                } catch (EventException e) {
                    Log.e(TAG, "Could not validate event, code: " + e.getErrorCode());
                }
            }
        }
    }

    /**
     * Works like sendGeneralEvent, except that settings events carry no attribute, only the event
     * name.
     */
    public static void sendSettingsEvent(SettingsEvent settingsEvent) {
        if (eventLogger != null) {
            CustomEventBuilder eventToSend = null;

            switch (settingsEvent) {
                case MORE_BUTTON_CLICKED:
                    eventToSend = new CustomEventBuilder(eventLogger, MORE_BUTTON_CLICKED_EVENT);
                    break;
                case USAGE_HISTORY_DISABLED:
                    eventToSend = new CustomEventBuilder(eventLogger, USAGE_HISTORY_DISABLED_EVENT);
                    break;
                case USAGE_HISTORY_ENABLED:
                    eventToSend = new CustomEventBuilder(eventLogger, USAGE_HISTORY_ENABLED_EVENT);
                    break;
                default:
                    Log.e(TAG, "Not a known settingsEvent type!");
                    break;
            }

            if (eventToSend != null) {
                try {
                    eventToSend.buildCustom();
                    eventToSend.trySend();
                    Log.d(TAG, "CCLsendSettingsEvent: " + settingsEvent);
                } catch (RemoteException err) {
                    Log.e(TAG, "Could not send event using StructuredEventBuilder " + err.getMessage());
                } catch (EventException e) {
                    Log.e(TAG, "Could not validate event, code: " + e.getErrorCode());
                }
            }
        }
    }

    /**
     * Each constant selects one event name and one attribute name in sendGeneralEvent.
     */
    public enum GeneralEvent {
        CATEGORY_DISABLED,
        CATEGORY_ENABLED,
        TIMEOUT_EXCEPTION,
        INSTANT_ACTION,
        RESULT_CLICKED,
        EXTENDED_PROVIDER
    }

    /**
     * Each constant selects an event name without attributes in sendSettingsEvent; CategoryManager
     * sends the usage-history pair when that preference changes.
     */
    public enum SettingsEvent {
        MORE_BUTTON_CLICKED,
        USAGE_HISTORY_DISABLED,
        USAGE_HISTORY_ENABLED
    }
}
