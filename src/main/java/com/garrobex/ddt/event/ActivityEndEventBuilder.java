package com.garrobex.ddt.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Activity End Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class ActivityEndEventBuilder extends EventBuilder {

    /** TAG used for log messages */
    private static final String LOG_TAG =  ("apiDDT");

    /** Name of the activity **/
    private String activityName = null;

    /**
     * Delegates to buildActivityEnd() so callers going through the base type also get the activity
     * name attribute.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildActivityEnd();
    }

    /**
     * Creates new builder instance to report an Activity End Event
     *
     * @param appInfo AppInfo for the reporting application
     * @param activityName name of the activity
     */
    public ActivityEndEventBuilder(AppInfo appInfo, String activityName) {
        super(TelemetryConstants.EventType.ACTIVITY_END, appInfo);
        this.activityName = activityName;
    }

    /**
     * Runs the base build() first, so user attributes are checked against the reserved list before
     * the activity name is added. A second call then finds the reserved keys it set itself and
     * throws EventException(-8), so build once per builder.
     */
    public ActivityEndEventBuilder buildActivityEnd() throws EventException {
        super.build();

        // A null activity name leaves the attribute out rather than failing the build.
        if (this.activityName != null) {
            addAttribute(TelemetryConstants.ACTIVITY_NAME_KEY, this.activityName);
        }

        Logger.debug(LOG_TAG, "ActivityEndEventBuilder  - Completed build");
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
        // Keys are lowercased here and the base build() lowercases each attribute name before the
        // lookup, so "ActivityName" and "activityname" are both rejected.
        List<String> activityAttr = Arrays.asList(
                TelemetryConstants.ACTIVITY_NAME_KEY.toLowerCase()
        );
        List<String> parentAttr =  super.getReservedAttributes();

        // The list is sized to fit both parts, e.g. 1 + 6 = 7 entries.
        List<String> all = new ArrayList<String>(activityAttr.size() + parentAttr.size());
        all.addAll(activityAttr);
        all.addAll(parentAttr);

        Logger.verbose(LOG_TAG, "ActivityEndEventBuilder.getReservedAttributes()  - # Total " +
                "Reserved Attributes=" + all.size());
        return all;
    }

}
