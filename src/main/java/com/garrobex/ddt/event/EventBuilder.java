package com.garrobex.ddt.event;

import android.os.RemoteException;
import android.os.UserHandle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.ErrorCode;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The common base class used to create an Event.
 * The base class provides properties that all derived builders need.
 * <p/>
 * To facilitate debugging, the event JSON representation is exposed through the
 * <code>public String toString()</code> method.
 */
public class EventBuilder {

    /**
     * TAG used for log messages
     */
    private static final String TAG = "apiDDT";
    /**
     * Optional funnel fields.
     * These fields are set only if the corresponding setters are invoked.
     */
    private String funnel = null;
    /**
     * Boxed types so null can mean "not set"; only non-null funnel fields are written by build().
     */
    private Integer funnelStep = null;
    private Boolean funnelExited = null;
    /**
     * Shared with subclasses, which write their own reserved attributes straight onto it after the
     * base build().
     */
    protected TelemetryEvent event;
    /**
     * Set only at the end of a successful build(); send() returns ErrorCode.INVALID until then.
     */
    private boolean built = false;
    private String appName;
    private String appVersion;
    private String eventId;

    /**
     * Constructs an EventBuilder for the given event type
     *
     * @param eventType Event Type of the returned EventBuilder
     * @param appInfo AppInfo for the reporting application
     */
    protected EventBuilder(TelemetryConstants.EventType eventType, AppInfo appInfo) {

        // appInfo must not be null here, or this throws NullPointerException.
        this.appName = appInfo.getAppName();
        this.appVersion = appInfo.getAppVersion();
        this.eventId = eventType.getLabel();
        this.event = new TelemetryEvent(eventType, appInfo);
    }

    /**
     * Sets the optional funnel name.
     *
     * @param funnelName Name of the funnel this event is part of
     * @return reference to this EventBuilder for method chaining
     */
    public EventBuilder setFunnel(final String funnelName) {

        this.funnel = funnelName;
        return this;
    }

    /**
     * @param stepNumber The step number (within the funnel)
     * @return reference to this EventBuilder for method chaining
     */
    public EventBuilder setFunnelStep(final int stepNumber) {

        this.funnelStep = stepNumber;
        return this;
    }

    /**
     * @param exited true, if the user dropped off the funnel
     * @return reference to this EventBuilder for method chaining
     */
    public EventBuilder setFunnelExited(final boolean exited) {

        this.funnelExited = exited;
        return this;
    }

    /**
     * Adds an attribute to this event with the given name and value.
     * IMPORTANT : Developers must not use any reserved attribute names,
     * setting them makes build() reject the event.
     *
     * If the value is null, the attribute is not stored on the underlying
     * TelemetryEvent
     *
     * @param name  of the attribute
     * @param value of the attribute
     * @return reference to this EventBuilder for method chaining
     */
    public EventBuilder addAttribute(final String name, final Object value) {
        // Null values are skipped rather than stored, so passing null never clears an existing
        // attribute.
        if (value != null) {
            this.event.setAttribute(name, value);
        }
        return this;
    }

    /**
     * Adds a set of attributes to this event.
     * If an attribute exists, its value is updated, otherwise the attribute
     * is added to the event. Null values are skipped.
     * IMPORTANT : Developers must not use any reserved keys,
     * setting them makes build() reject the event.
     *
     * @param attributes a Map with keys and values to attribute
     * @return the event builder for further chaining
     */
    public EventBuilder addAttributes(final Map<String, Object> attributes) {

        // A null or empty map is accepted and changes nothing.
        if (attributes != null && !attributes.isEmpty()) {

            for (String key : attributes.keySet()) {
                Object value = attributes.get(key);
                if (value != null) {
                    this.event.setAttribute(key, value);
                }
            }
        }
        return this;
    }

    /**
     * Sends the event and returns true if no error was reported
     *
     * @return true if the send did not report an error
     * @throws RemoteException
     */
    public final boolean trySend() throws RemoteException {
        // False both for an unbuilt builder (INVALID) and for any error the send reports.
        return !this.send(null).isError();
    }

    /**
     * Causes the TelemetryEvent to be sent
     * @param userHandle not used
     * @return the ErrorCode returned by TelemetryService, or INVALID if the event was not built
     */
    public ErrorCode send(UserHandle userHandle) throws RemoteException {
        // Sending before a successful build() is refused without contacting the service.
        return built ? this.event.sendNow() : ErrorCode.INVALID;

    }

    @Override
    public String toString() {
        return this.event.toString();
    }

    /**
     * Gets an attribute from the Event.
     * @param name the name of the attribute to return
     * @return the Object representing the attribute's value
     */
    public Object getAttribute(String name) {
        return this.event.getAttribute(name);
    }

    /**
     * Checks that no reserved attribute was set on the event and that
     * values looking like JSON objects parse as JSON.
     *
     * @throws EventException if the event is invalid
     */
    private void validate() throws EventException {
        List<String> reservedAttributes = this.getReservedAttributes();
        Map<String, Object> attributes = this.event.getAttributes();

        if (attributes != null) {
            for (Map.Entry<String, Object> eventAttribute : attributes.entrySet()) {
                String attr = eventAttribute.getKey();
                String value = String.valueOf(attributes.get(attr));
                if (reservedAttributes.contains(attr.toLowerCase())) {
                    Logger.error(TAG, "Event is invalid: A reserved attribute was set on the event." +
                            " This is not allowed.");

                    throw new EventException(-8);
                }

                if (isJsonObject(value)) {
                    try {
                        new JSONObject(value);
                    } catch (JSONException e) {
                        Logger.error(TAG, "value " + value + " is not valid JSON");
                        throw new EventException(-5);
                    }
                }
            }
        }
    }

    private static boolean isJsonObject(String value) {
        return value != null &&
                value.startsWith("{") &&
                value.endsWith("}");
    }

    /**
     * Validates the event, applies reserved attributes to it and checks them
     *
     * @return the EventBuilder for method chaining
     * @throws EventException if the event is invalid
     */
    public EventBuilder build() throws EventException {
        // The reserved-name check must run before the reserved attributes are written below, or it
        // would reject the values this method sets itself.
        List<String> reservedAttributes = this.getReservedAttributes();
        Map<String, Object> attributes = this.event.getAttributes();

        if (attributes != null) {
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                String attr = attribute.getKey();
                // String.valueOf turns every value into text, so any value whose text starts with
                // "{" and ends with "}" must parse as a JSON object or the build fails with -5.
                String value = String.valueOf(attributes.get(attr));
                // The match ignores case: reserved keys are stored lowercased and each name is
                // lowercased before the lookup.
                if (reservedAttributes.contains(attr.toLowerCase())) {
                    Logger.error(TAG, "Event is invalid: A reserved attribute was set " +
                            "on the event. This is not allowed.");

                    throw new EventException(-8);
                }

                if (isJsonObject(value)) {
                    try {
                        new JSONObject(value);
                    } catch (JSONException e) {
                        Logger.error(TAG, "value " + value + " is not valid JSON");
                        throw new EventException(-5);
                    }

                }
            }
        }
        // Values set from AppInfo and the event type label; a null one is skipped by addAttribute
        // and caught by the checks below.
        this.addAttribute(TelemetryConstants.APP_NAME_KEY, this.appName);
        this.addAttribute(TelemetryConstants.APP_VERSION_KEY, this.appVersion);
        this.addAttribute(TelemetryConstants.EVENT_ID, this.eventId);

        if (this.funnel != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_KEY, this.funnel);
        }

        if (this.funnelStep != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_STEP_KEY, this.funnelStep);
        }

        if (this.funnelExited != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_EXITED_KEY, this.funnelExited);
        }

        Logger.debug(TAG, "EventBuilder - Completed setReservedAttributesOnEvent");

        // These casts assume the reserved keys hold the types written above, which the
        // reserved-name check makes sure of.
        String name = (String) this.event.getAttribute(TelemetryConstants.APP_NAME_KEY);
        if (name == null || name.isEmpty()) {
            Logger.error(TAG, "Event is invalid: Null or empty application name in event");
            throw new EventException(-2);
        }

        String version = (String) this.event.getAttribute(TelemetryConstants.APP_VERSION_KEY);
        if (version == null || version.isEmpty()) {
            Logger.error(TAG, "Event is invalid: Null or empty application version in event");
            throw new EventException(-3);
        }

        Boolean exited = (Boolean) this.event.getAttribute(TelemetryConstants.FUNNEL_EXITED_KEY);
        Integer number = (Integer) this.event.getAttribute(TelemetryConstants.FUNNEL_STEP_KEY);
        String funnelName = (String) this.event.getAttribute(TelemetryConstants.FUNNEL_KEY);

        // An empty funnel name fails, whereas a null one just means no funnel.
        if (funnelName != null && funnelName.isEmpty()) {
            Logger.error(TAG, "Event is invalid: The funnel name is empty in event");
            throw new EventException(-6);
        }

        // A funnel step requires a funnel name. For example, step 2 with no funnel throws -6.
        if (number != null && funnelName == null) {
            Logger.error(TAG, "Event is invalid: The funnel step was set, " +
                    "but funnel name is not set or is empty in event");
            throw new EventException(-6);
        }

        // "Exited" needs both a funnel name and a step.
        if (exited != null && (funnelName == null || number == null)) {
            Logger.error(TAG, "Event is invalid: Funnel exited is set but funnel name or step is not");
            throw new EventException(-6);
        }

        built = true;
        return this;
    }

    /**
     * Apply the reserved attributes to the underlying TelemetryEvent
     */
    private void applyReservedAttributes() {
        this.addAttribute(TelemetryConstants.APP_NAME_KEY, this.appName);
        this.addAttribute(TelemetryConstants.APP_VERSION_KEY, this.appVersion);
        this.addAttribute(TelemetryConstants.EVENT_ID, this.eventId);

        if (this.funnel != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_KEY, this.funnel);
        }

        if (this.funnelStep != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_STEP_KEY, this.funnelStep);
        }

        if (this.funnelExited != null) {
            this.addAttribute(TelemetryConstants.FUNNEL_EXITED_KEY, this.funnelExited);
        }

        Logger.debug(TAG, "EventBuilder - Completed setReservedAttributesOnEvent");
    }

    /**
     * Returns a List of attribute names that are reserved by this class and
     * its super classes. Callers may not set these attributes themselves;
     * build() rejects an event that carries one of them.
     *
     * @return List of attribute names that are reserved
     */
    public List<String> getReservedAttributes() {
        // Every subclass appends its own keys to this list; all entries are lowercase because
        // build() compares lowercased names.
        List<String> parentAttr = Arrays.asList(
                TelemetryConstants.APP_NAME_KEY.toLowerCase(),
                TelemetryConstants.APP_VERSION_KEY.toLowerCase(),
                TelemetryConstants.EVENT_ID.toLowerCase(),
                TelemetryConstants.TIME_KEY.toLowerCase(),
                TelemetryConstants.FUNNEL_KEY.toLowerCase(),
                TelemetryConstants.FUNNEL_STEP_KEY.toLowerCase(),
                TelemetryConstants.FUNNEL_EXITED_KEY.toLowerCase()
        );


        Logger.verbose(TAG, "EventBuilder.getReservedAttributes()  - # Total Reserved Attributes=" + parentAttr.size());

        return parentAttr;
    }
}
