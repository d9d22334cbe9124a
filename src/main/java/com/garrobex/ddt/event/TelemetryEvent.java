package com.garrobex.ddt.event;

import android.os.RemoteException;
import android.os.UserHandle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garrobex.ddt.telemetry.Attributes;
import com.garrobex.ddt.telemetry.ErrorCode;
import com.garrobex.ddt.telemetry.Logger;
import com.garrobex.ddt.telemetry.Telemetry;

/**
 * An Event that can be sent using Telemetry.
 */
public class TelemetryEvent {

    /**
     *  TAG used for log messages
     */
    protected static final String TAG = "apiDDT";

    protected Attributes attributes;
    protected TelemetryConstants.EventType eventType;
    protected long lastSentTime;

    /**
     * Constructor
     *
     * @param eventType the type of the event
     * @param appInfo application name and version (not stored here)
     */
    protected TelemetryEvent(TelemetryConstants.EventType eventType, AppInfo appInfo) {
        // The code is combined with 0x40000000 again, so the flags carry it whether or not
        // getCode() strips it.
        this.attributes = new Attributes(
                (eventType.getCode() | Attributes.FLAG_BIT30));

        this.eventType = eventType;
        this.lastSentTime = 0;
    }

    /**
     * Sets an Attribute on the Event.
     * @param key the key to use for the attribute
     * @param value the value to set for the attribute
     */
    public void setAttribute(String key, Object value) {
        attributes.setAttribute(key, value);
    }

    /**
     * Returns a specific attribute from the Event by key
     * @param key the key used to identify the attribute
     * @return the Object representation of the value
     */
    public Object getAttribute(String key) {
        return attributes.getAttribute(key);
    }

    /**
     * Getter for event type
     * @return the event type
     */
    public TelemetryConstants.EventType getEventType() {
        return this.eventType;
    }

    /**
     * Sends the Event without a user handle.
     */

    protected ErrorCode sendNow() throws RemoteException {
        return send(null);
    }

    /**
     * Stamps the current time on the Event, then sends it.
     *
     * @param userHandle not used
     * @return the ErrorCode contained in the results of this call.
     * @throws RemoteException
     */
    protected ErrorCode send(UserHandle userHandle) throws RemoteException {
        ErrorCode ret;

        // The time is overwritten on every send, so it reflects the latest send rather than
        // when the event was built.
        this.attributes.setAttribute(TelemetryConstants.TIME_KEY,
                String.valueOf(System.currentTimeMillis()));

        ret = Telemetry.sendEvent(attributes);
        this.lastSentTime = System.currentTimeMillis();

        return ret;
    }

    /**
     * Returns a String JSON object representation of the Event's internal Attributes object.
     * @return String representation of the Event
     */
    @Override
    public String toString() {
        // Keys that cannot be encoded are logged and skipped, so the output may lack some
        // attributes.
        JSONObject json = new JSONObject();
        Map <String, Object> jsonAttributes = attributes.getAttributes();
        for (String key : jsonAttributes.keySet()) {
            try {
                json.put(key, jsonAttributes.get(key));
            } catch (JSONException e) {
                Logger.info(TAG, "Could not JSON encode key=" + key + ", value=" +
                        jsonAttributes.get(key));
            }
        }
        String jsonString;
        try {
            // Indented by 4 spaces for readability; if encoding fails this returns "" rather than
            // throwing.
            jsonString = json.toString(4);
        } catch (JSONException e) {
            Logger.error(TAG, "Could not encode Event", e);
            jsonString = "";
        }
        return jsonString;
    }

    /**
     * Returns a new TelemetryEvent built from a String JSON object representation
     * @param jsonString String JSON representation of a TelemetryEvent
     * @return a new TelemetryEvent
     */
    public static TelemetryEvent fromJson(String jsonString) {

        // This is returned if parsing fails or any of appname, appversion or eventid is missing.
        TelemetryEvent event = new TelemetryEvent (
                TelemetryConstants.EventType.INVALID, new AppInfo("invalid", "invalid"));

        try {
            JSONObject json = new JSONObject(jsonString);

            String appName = json.getString(TelemetryConstants.APP_NAME_KEY);
            String appVersion = json.getString(TelemetryConstants.APP_VERSION_KEY);
            String eventId = json.getString(TelemetryConstants.EVENT_ID);

            AppInfo appInfo = new AppInfo(appName, appVersion);
            // An unknown eventid label produces an INVALID event type, but the attributes are
            // still copied.
            event = new TelemetryEvent(TelemetryConstants.EventType.fromLabel(eventId), appInfo);

            // Each pass removes one key, so the loop ends once all keys are moved
            while (json.keys().hasNext()) {
                // keys() is asked for a fresh iterator each pass because remove() changes the
                // object underneath.
                String key = json.keys().next();
                event.setAttribute(key, json.remove(key));
            }
        } catch (JSONException e) {
            Logger.info(TAG, "Could not decode TelemetryEvent");
        }
        return event;
    }

    /**
     * Private helper to add a current timestamp value to the Event's reserved attributes.
     */
    private void updateTimestamp() {
        this.attributes.setAttribute(TelemetryConstants.TIME_KEY,
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the Map of Attributes for the Event.
     * @return a Map containing the Event's Attributes
     */
    public Map<String, Object> getAttributes() {
        // Callers such as EventBuilder.build() iterate this map.
        return this.attributes.getAttributes();
    }
}
