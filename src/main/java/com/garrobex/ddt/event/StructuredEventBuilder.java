package com.garrobex.ddt.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Structured Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class StructuredEventBuilder extends TimedEventBuilder {

    /** TAG used for log messages */
    private static final String LOG_TAG =  ("apiDDT");

    /**
     * These keys are also reserved, so callers must use the setters rather than addAttribute with
     * these names.
     */
    public static final String ACTION_KEY = "action";
    public static final String CATEGORY_KEY = "category";
    public static final String LABEL_KEY = "label";
    public static final String SOURCE_KEY = "source";
    public static final String PROPERTY_KEY = "property";
    public static final String VALUE_KEY = "value";

    private String label = null;
    private String source = null;
    private String property = null;
    /**
     * Boxed Object so null can mean "unset" and both the int and double setters can share it.
     */
    private Object mValue = null;

    /** Description of the event that happened */
    protected String eventDescription = null;

    protected String actionName = null;
    protected String mCategory = null;

    /**
     * Routes both build() and buildTimedEvent() through buildStructured() so the action and
     * category are always checked.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildStructured();
    }

    @Override
    public TimedEventBuilder buildTimedEvent() throws EventException {
        return buildStructured();
    }

    /**
     * Creates new builder instance to report a Structured Event
     *
     * @param appInfo AppInfo for the reporting application
     * @param category Category of the event; null is treated as empty
     * @param action The respective event action; null is treated as empty
     *
     */
    public StructuredEventBuilder(AppInfo appInfo, String category, String action) {
        super(TelemetryConstants.EventType.STRUCTURED, appInfo);
        // Null inputs become "" so the emptiness check in buildStructured() rejects them rather
        // than throwing NullPointerException.
        this.actionName = (action == null ? "" : action);
        this.mCategory = (category == null ? "" : category);
        // Only the first letter of each part is uppercased. For example, category "menu" and
        // action "open" give "onMenuOpen", and empty inputs give "on".
        this.eventDescription = "on" + capitalize(this.mCategory) + capitalize(this.actionName);
    }

    public StructuredEventBuilder setLabel(String dynamicElement) {
        label = dynamicElement;
        return this;
    }

    public StructuredEventBuilder setSource(String systemComponent) {
        source = systemComponent;
        return this;
    }

    public StructuredEventBuilder setProperty(String propertyName) {
        property = propertyName;
        return this;
    }

    public StructuredEventBuilder setValue(double value) {
        mValue = value;
        return this;
    }

    public StructuredEventBuilder setValue(int value) {
        mValue = value;
        return this;
    }

    public StructuredEventBuilder buildStructured() throws EventException {
        // The parent builds run first, so a missing action or category fails only after the caller
        // attributes have been checked.
        super.buildTimedEvent();

        // An empty action or category fails the build with EventException(-5).
        if (this.actionName.isEmpty() || this.mCategory.isEmpty()) {
            Logger.error(LOG_TAG, "StructedEvent action and category are requried");
            throw new EventException(-5);
        }

        addAttribute(ACTION_KEY, this.actionName);
        addAttribute(CATEGORY_KEY, this.mCategory);
        addAttribute(TelemetryConstants.EVENT_DESC_KEY, this.eventDescription);

        if (label != null) {
            addAttribute(LABEL_KEY, this.label);
        }

        if (source != null) {
            addAttribute(SOURCE_KEY, this.source);
        }

        if (property != null) {
            addAttribute(PROPERTY_KEY, this.property);
        }

        // The value is stored as Integer or Double, depending on which setValue overload was
        // called last.
        if (mValue != null) {
            addAttribute(VALUE_KEY, mValue);
        }

        Logger.debug(LOG_TAG, "StructedEventBuilder  - Completed build");
        return this;
    }

    private static String capitalize(String line) {
        // Only the first char is changed and the rest is kept as given, e.g. "oPEN" becomes
        // "OPEN".
        return (line == null || line.isEmpty()) ? "" : Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * Returns a List of attribute names that are reserved by this class and
     * its super classes. Callers may not set these attributes themselves;
     * build() rejects an event that carries one of them.
     * @return List of attribute names that are reserved
     */
    @Override
    public List<String> getReservedAttributes() {
        // These include the optional label, source, property and value keys, whether or not they
        // are set.
        List<String> attributes = Arrays.asList(
                ACTION_KEY.toLowerCase(),
                CATEGORY_KEY.toLowerCase(),
                LABEL_KEY.toLowerCase(),
                SOURCE_KEY.toLowerCase(),
                PROPERTY_KEY.toLowerCase(),
                VALUE_KEY.toLowerCase(),
                TelemetryConstants.EVENT_DESC_KEY.toLowerCase()
        );
        List<String> parentAttr =  super.getReservedAttributes();

        List<String> all = new ArrayList<String>(attributes.size() + parentAttr.size());
        all.addAll(attributes);
        all.addAll(parentAttr);

        Logger.verbose(LOG_TAG, "StructedEventBuilder.getReservedAttributes()  - # Total " +
                "Reserved Attributes=" + all.size());

        return all;
    }
}
