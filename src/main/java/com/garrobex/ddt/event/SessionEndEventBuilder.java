package com.garrobex.ddt.event;

import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Session End Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class SessionEndEventBuilder extends EventBuilder {

    /** TAG used for log messages */
    private static final String LOG_TAG =  ("apiDDT");

    /**
     * Delegates to buildSessionEnd() so callers going through the base type get the same result.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildSessionEnd();
    }

    /**
     * Creates new builder instance to report a Session End Event
     *
     * @param appInfo AppInfo for the reporting application
     */
    public SessionEndEventBuilder(AppInfo appInfo) {
        super(TelemetryConstants.EventType.SESSION_END, appInfo);
    }


    /**
     * Adds nothing beyond the base build(), so the base rules apply unchanged, including the -8
     * thrown by a second call.
     */
    public SessionEndEventBuilder buildSessionEnd() throws EventException {
        super.build();
        Logger.debug(LOG_TAG, "SessionEndEventBuilder  - Completed build");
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
        // No keys of its own, so the list is exactly the base reserved set.
        List<String> parentAttr =  super.getReservedAttributes();
        Logger.verbose(LOG_TAG, "SessionEndEventBuilder.getReservedAttributes()  - # Total " +
                "Reserved Attributes=" + parentAttr.size());
        return parentAttr;
    }
}
