/*
 * Builds event attributes for the diagnostics path: a bare event, one with commands and details,
 * or one with a user id and commands. Each builder returns null when its inputs are rejected.
 */
package com.garrobex.ddt.telemetry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventFactory {

	private static final String LOG_TAG = "apiDDT";

	// prevent instantiation of this class
	private EventFactory() {
	}
	
	public static Attributes createEvent(int eventId) {
        Attributes attributes = null;
        // Ids outside 0 to 0x3FFF (16383), such as 20000, give null; valid ids are combined with
        // FLAG_BIT31.
        if (eventId >= 0 && eventId <= 0x3FFF) {
            attributes = new Attributes(Attributes.FLAG_BIT31 | eventId);
        }
        return attributes;
    }

	public static Attributes createEventWithDetails(int eventId, String commands, List<Integer> details) {
		Attributes event = EventFactory.createEvent(eventId);
		if (event != null) {
			// Invalid commands are left out without failing the event. details must be non-null,
			// since isEmpty is called on it.
			if (isValidCommands(commands)) {
				event.setAttribute(TelemetryKeys.KEY_CMDS, commands);
			}
            if (!details.isEmpty()) {
			    event.setAttribute(TelemetryKeys.KEY_DETAILS, details);
            }
        }
		return event;
	}

	public static Attributes createEventWithUserId(int eventId, long euid, String commands) {
		Attributes event = null;
		// Needs valid commands and a positive euid, since diagnostics submitRequest rejects an
		// euid without commands.
		if (isValidCommands(commands) && euid > 0) {
			event = EventFactory.createEvent(eventId);
			if (event != null) {
				event.setAttribute(TelemetryKeys.KEY_EUID, euid);
				event.setAttribute(TelemetryKeys.KEY_CMDS, commands);
			}
		}
		return event;
	}

	/**
	 * Accepts only text that parses as a JSON array with at least one element: "[]" and "{}" both
	 * return false, the second through JSONException.
	 */
	public static boolean isValidCommands(String commands) {
		if (commands != null && !commands.isEmpty()) {
			try {
				final JSONArray json;
				json = new JSONArray(commands);
				if (json.length() == 0) {
					Logger.error(LOG_TAG, "Empty json array");
					return false;
				}
			} catch (JSONException e) {
				Logger.error(LOG_TAG, e.toString());
				return false;
			}
			return true;
		}
		return false;
	}
}
