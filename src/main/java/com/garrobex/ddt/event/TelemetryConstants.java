/*
 * Holds the attribute key strings and the event-type enum that the event builders and
 * TelemetryEvent share. Each EventType pairs a numeric id with a label. EventBuilder writes that
 * label into the event under EVENT_ID, and TelemetryEvent.fromJson turns a stored label back into
 * a type through fromLabel. The class cannot be instantiated.
 */
package com.garrobex.ddt.event;

import com.garrobex.ddt.telemetry.Attributes;

/**
 * Attribute keys and event types used by telemetry events.
 */
public final class TelemetryConstants {

    public static final String EVENT_ID = "eventid";
    public static final String EVENT_DATA_KEY = "event_data";
    /**
     * Mixed-case keys like this one are still reserved case-insensitively: each builder
     * lower-cases them in getReservedAttributes and build() lower-cases the caller's key, so
     * CustomEventBuilder rejects "eventdesc" as well as "eventDesc".
     */
    public static final String EVENT_DESC_KEY = "eventDesc";
    /**
     * No builder sets this key; TelemetryEvent.send stamps it with the current time in
     * milliseconds, as a string, just before sending, which is why callers may not set it.
     */
    public static final String TIME_KEY = "time";
    public static final String APP_NAME_KEY = "appname";
    public static final String APP_VERSION_KEY = "appversion";
    public static final String ACTIVITY_NAME_KEY = "activityName";
    public static final String FUNNEL_KEY = "funnel";
    public static final String FUNNEL_STEP_KEY = "funnelstep";
    public static final String FUNNEL_EXITED_KEY = "funnelExited";
    public static final String TIMEOUT = "timeout";

    private TelemetryConstants() {
        // Throwing here, rather than only keeping the constructor private, also blocks creating an
        // instance through reflection.
        throw new AssertionError("Cannot instantiate TelemetryConstants");
    }

    public static enum EventType {
        CUSTOM(1, ("onCustomEvent")),
        APPLICATION_START(2, ("onApplicationStart")),
        APPLICATION_END(3, ("onApplicationEnd")),
        APPLICATION_FOREGROUND(4, ("onApplicationForeground")),
        APPLICATION_BACKGROUND(5, ("onApplicationBackground")),
        APPLICATION_ERROR(6, ("onApplicationError")),
        APPLICATION_INSTALLED(7, ("onApplicationInstalled")),
        APPLICATION_UNINSTALLED(8, ("onApplicationUninstalled")),
        APPLICATION_CHANGED(9, ("onApplicationChanged")),
        STRUCTURED(10, ("onStructuredEvent")),
		ACTIVITY_START(11, ("onActivityStart")),
        ACTIVITY_END(12, ("onActivityEnd")),
        ACTIVITY_PAUSE(13, ("onActivityPause")),
        SESSION_START(14, ("sessionStartEvent")),
        SESSION_END(15, ("sessionEndEvent")),
        INVALID(Integer.MAX_VALUE, "invalid");

        private String label;
        private Attributes telemetryId;

        private EventType(int id, String label) {
            this.label = label;
            // The id is stored combined with FLAG_BIT30, so getCode reads it back through
            // getFlagsWithoutHighBits instead of returning the id directly.
            this.telemetryId = new Attributes(Attributes.FLAG_BIT30 | id);
        }

        public int getCode() {
            return telemetryId.getFlagsWithoutHighBits();
        }

        public String getLabel() {
            return label;
        }

        public static EventType fromLabel(String name) {
            // Matching is exact and case-sensitive, and any other label, including "invalid",
            // falls through to INVALID; for example "onactivitystart" yields INVALID. A null name
            // makes the string switch throw NullPointerException.
            switch (name) {
                case "onCustomEvent":
                    return CUSTOM;
                case "onApplicationStart":
                    return APPLICATION_START;
                case "onApplicationEnd":
                    return APPLICATION_END;
                case "onApplicationForeground":
                    return APPLICATION_FOREGROUND;
                case "onApplicationBackground":
                    return APPLICATION_BACKGROUND;
                case "onApplicationError":
                    return APPLICATION_ERROR;
                case "onApplicationInstalled":
                    return APPLICATION_INSTALLED;
                case "onApplicationUninstalled":
                    return APPLICATION_UNINSTALLED;
                case "onApplicationChanged":
                    return APPLICATION_CHANGED;
                case "onStructuredEvent":
                    return STRUCTURED;
                case "onActivityStart":
                    return ACTIVITY_START;
                case "onActivityEnd":
                    return ACTIVITY_END;
                case "onActivityPause":
                    return ACTIVITY_PAUSE;
                case "sessionEndEvent":
                    return SESSION_END;
                case "sessionStartEvent":
                    return SESSION_START;
            }
            return INVALID;
        }
    }
}
