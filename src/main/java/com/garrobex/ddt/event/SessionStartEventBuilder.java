package com.garrobex.ddt.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Session Start Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class SessionStartEventBuilder extends EventBuilder {

    /** TAG used for log messages */
    private static final String LOG_TAG =  ("apiDDT");

    /** Timeout of the session (in milliseconds) */
    private Long timeout = null;

    /**
     * Delegates to buildSessionStart() so callers going through the base type also get the timeout
     * attribute.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildSessionStart();
    }

    /**
     * Creates new builder instance to report a Session Start Event
     *
     * @param appInfo AppInfo for the reporting application
     */
    public SessionStartEventBuilder(AppInfo appInfo) {
        super(TelemetryConstants.EventType.SESSION_START, appInfo);
    }

    /**
     * Sets the session timeout to the given value in milliseconds.
     *
     * @param timeout the requested timeout of the session in milliseconds
     * @return Builder instance for method chaining
     */
    public SessionStartEventBuilder setTimeout(long timeout) {
        // The stored timeout is the value passed in, in milliseconds.
        this.timeout = timeout;
        return this;
    }

    public SessionStartEventBuilder buildSessionStart() throws EventException {
        // The base build() runs first, so the timeout written below is not seen by the
        // reserved-name check.
        super.build();


        if (this.timeout != null) {

            if (this.timeout < 0 || this.timeout > Long.MAX_VALUE) {
                Logger.error(LOG_TAG, "Event is invalid: A timeout was set, "
                        + "but the value is negative or over max allowed in event");
                throw new EventException(-7);
            }
        }

        // Written directly on the event; it appears only when setTimeout() was called.
        if (this.timeout != null) {
            this.event.setAttribute(TelemetryConstants.TIMEOUT, this.timeout);
        }

        Logger.debug(LOG_TAG, "SessionStartEventBuilder  - Completed build");
        return this;
    }

    /**
     * Returns a List of attribute names that are reserved by this class and
     * its super classes. Callers may not set these attributes themselves;
     * build() rejects an event that carries one of them.
     * @return List of attribute names that are reserved
     */
    @Override
    public List<String> getReservedAttributes() {
        // Lowercased because the base build() compares lowercased attribute names against this
        // list.
        List<String> defaultAttr = Arrays.asList(
                TelemetryConstants.TIMEOUT.toLowerCase()
        );
        List<String> parentAttr =  super.getReservedAttributes();

        List<String> all = new ArrayList<String>(defaultAttr.size() + parentAttr.size());
        all.addAll(defaultAttr);
        all.addAll(parentAttr);

        Logger.verbose(LOG_TAG, "SessionStartEventBuilder.getReservedAttributes()  - # Total " +
                "Reserved Attributes=" + all.size());
        return all;
    }
}
