package com.garrobex.ddt.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

/**
 * The concrete builder used to report Activity Pause Events.
 * <p/>
 * It is not necessary to set any of the reserved attributes like the <code>applicationName</code>,
 * <code>applicationVersion</code>, <code>funnel</code> name or <code>funnelStep</code> as those
 * are set by the implementation of the build() method of this class
 */
public class ActivityPauseEventBuilder extends EventBuilder {

    /** TAG used for log messages */
    private static final String LOG_TAG =  ("apiDDT");

    /** Name of the activity **/
    private String activityName = null;

    /**
     * Delegates to buildActivityPause() so callers going through the base type also get the
     * activity name attribute.
     */
    @Override
    public EventBuilder build() throws EventException {
        return buildActivityPause();
    }

    /**
     * Creates new builder instance to report an Activity Pause Event
     *
     * @param appInfo AppInfo for the reporting application
     * @param activityName name of the activity
     */
    public ActivityPauseEventBuilder(AppInfo appInfo, String activityName) {
        super(TelemetryConstants.EventType.ACTIVITY_PAUSE, appInfo);
        this.activityName = activityName;
    }

    /**
     * The base build() runs first, so the reserved-name check sees only caller attributes. Calling
     * it again throws EventException(-8) because the reserved keys are then already present.
     */
    public ActivityPauseEventBuilder buildActivityPause() throws EventException {
        super.build();

        // A null activity name leaves the attribute out rather than failing the build.
        if (this.activityName != null) {
            addAttribute(TelemetryConstants.ACTIVITY_NAME_KEY, this.activityName);
        }
        Logger.debug(LOG_TAG, "ActivityPauseEventBuilder  - Completed build");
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
        // Keys are lowercased to match the base build(), which lowercases each attribute name
        // before the lookup, so the match ignores case.
        List<String> activityAttr = Arrays.asList(
                TelemetryConstants.ACTIVITY_NAME_KEY.toLowerCase()
        );
        List<String> parentAttr =  super.getReservedAttributes();

        // Sized for both parts, e.g. 1 own key + 6 parent keys = 7.
        List<String> all = new ArrayList<String>(activityAttr.size() + parentAttr.size());
        all.addAll(activityAttr);
        all.addAll(parentAttr);

        Logger.verbose(LOG_TAG, "ActivityPauseEventBuilder.getReservedAttributes()  - # Total " +
                "Reserved Attributes=" + all.size());
        return all;
    }

}
