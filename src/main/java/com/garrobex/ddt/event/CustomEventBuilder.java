package com.garrobex.ddt.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Custom Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class CustomEventBuilder extends TimedEventBuilder {

    /**
     * TAG used for log messages
     */
    private static final String LOG_TAG = ("apiDDT");
    private String eventDesc = null;

    /**
     * Routes both build() and buildTimedEvent() through buildCustom() so the description is always
     * added.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildCustom();
    }

    @Override
    public TimedEventBuilder buildTimedEvent() throws EventException {
        return buildCustom();
    }

    /**
     * Creates new builder instance to report a Custom Event
     *
     * @param appInfo   AppInfo for the reporting application
     * @param eventDesc description of the event to report
     */
    public CustomEventBuilder(AppInfo appInfo, String eventDesc) {
        super(TelemetryConstants.EventType.CUSTOM, appInfo);
        this.eventDesc = eventDesc;
    }

    /**
     * Builds the event
     *
     * @return CustomEventBuilder - builder used to report the event
     */
    public CustomEventBuilder buildCustom() throws EventException {
        // The parent build validates caller attributes first, so the description added below is
        // not caught by the reserved-name check.
        super.buildTimedEvent();

        // A null description leaves the attribute out rather than failing the build.
        if (this.eventDesc != null) {
            addAttribute(TelemetryConstants.EVENT_DESC_KEY, this.eventDesc);
        }


        Logger.debug(LOG_TAG, "CustomEventBuilder  - Completed build");

        return this;
    }

    /**
     * Returns a List of attribute names that are reserved by this class and
     * its super classes. Callers may not set these attributes themselves;
     * build() rejects an event that carries one of them.
     *
     * @return List of attribute names that are reserved
     */
    @Override
    public List<String> getReservedAttributes() {

        // Lowercased because the base build() compares lowercased attribute names against this
        // list.
        List<String> customAttr = Arrays.asList(
                TelemetryConstants.EVENT_DESC_KEY.toLowerCase()
        );
        List<String> parentAttr = super.getReservedAttributes();

        // Sized for this class's key plus everything the parent chain reserves.
        List<String> all = new ArrayList<String>(customAttr.size() + parentAttr.size());
        all.addAll(customAttr);
        all.addAll(parentAttr);

        Logger.verbose(LOG_TAG, "CustomEventBuilder.getReservedAttributes()  - # Total Reserved " +
                "Attributes=" + all.size());

        return all;
    }
}
