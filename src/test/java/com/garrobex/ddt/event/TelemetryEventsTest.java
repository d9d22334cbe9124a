/*
 * Builds telemetry events with the event builders and reads back what reaches a stub agent
 * provider. On success the events carry their attributes, app info, timing fields and event ids.
 * Missing consent, disabled sending and an unbuilt event each return their own ErrorCode, and
 * invalid input makes build throw EventException with a specific code. Setup installs the stubs,
 * grants agreement on the agent and only then initializes Telemetry.
 */
package com.garrobex.ddt.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.ErrorCode;
import com.garrobex.ddt.telemetry.Telemetry;
import com.garrobex.ddt.telemetry.TelemetryClient;
import com.garrobex.stubs.DdtStubs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelemetryEventsTest {
    private Application app;
    /**
     * App name and version that every sent event is expected to carry as appname and appversion.
     */
    private final AppInfo appInfo = new AppInfo("app", "1");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DdtStubs.install(app);
        DdtStubs.agent().agree();
        Telemetry.initialize(app);
    }

    /**
     * Queries every row the stub agent provider holds and parses each event column as JSON, in the
     * order the rows come back.
     */
    private List<JSONObject> agentEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + TelemetryClient.AGENT_AUTHORITY), null, null, null, null)) {
            while (c.moveToNext()) {
                events.add(new JSONObject(c.getString(c.getColumnIndexOrThrow("event"))));
            }
        }
        return events;
    }

    @Test
    public void builtEventsReachTheAgentWithTheirAttributes() throws Exception {
        CustomEventBuilder custom = new CustomEventBuilder(appInfo, "desc");
        custom.addAttribute("k", "v");
        // Calling start and stop before building gives the event a duration, plus start and end
        // times once it is sent.
        custom.start();
        custom.stop();
        // Building must come before sending; an unbuilt builder returns INVALID, as a later test
        // shows.
        custom.buildCustom();
        JSONObject json = new JSONObject(custom.toString());
        assertEquals("onCustomEvent", json.getString("eventid"));
        assertEquals("desc", json.getString("eventDesc"));
        assertTrue(json.has("eventDuration"));
        // send accepts a null argument here and returns NO_ERROR.
        assertEquals(ErrorCode.NO_ERROR, custom.send(null));

        // trySend reports the outcome as a boolean instead of an ErrorCode.
        assertTrue(new SessionStartEventBuilder(appInfo).buildSessionStart().trySend());
        assertTrue(new ActivityStartEventBuilder(appInfo, "Main").buildActivityStart().trySend());

        List<JSONObject> events = agentEvents();
        // Rows come back in send order: the custom event, then session start, then activity start.
        assertEquals(3, events.size());
        JSONObject sent = events.get(0);
        assertEquals("v", sent.getString("k"));
        assertEquals("app", sent.getString("appname"));
        assertEquals("1", sent.getString("appversion"));
        assertEquals("onCustomEvent", sent.getString("eventid"));
        assertTrue(sent.has("eventStart") && sent.has("eventEnd") && sent.has("time"));
        assertEquals("sessionStartEvent", events.get(1).getString("eventid"));
        assertEquals("Main", events.get(2).getString("activityName"));
    }

    @Test
    public void withoutConsentNothingIsSent() throws Exception {
        // With consent withdrawn on the stub agent, send returns the consent error and trySend
        // returns false.
        DdtStubs.agent().consentGranted = false;
        CustomEventBuilder custom = new CustomEventBuilder(appInfo, "desc").buildCustom();
        assertEquals(ErrorCode.TELEMETRY_CONSENT_NOT_GRANTED, custom.send(null));
        assertFalse(custom.trySend());

        DdtStubs.agent().consentGranted = true;
        // With consent granted but sending disabled, send returns the security-exception code, and
        // the agent still holds no events.
        DdtStubs.agent().sendEnabled = false;
        assertEquals(ErrorCode.SEND_SECURITY_EXCEPTION_ERROR, custom.send(null));
        assertEquals(0, agentEvents().size());
    }

    @Test
    public void unbuiltEventsAreNotSent() throws Exception {
        assertEquals(ErrorCode.INVALID, new CustomEventBuilder(appInfo, "desc").send(null));
        assertEquals(0, agentEvents().size());
    }

    /**
     * Calls build and expects an EventException carrying the given code; a build that succeeds
     * fails the test.
     */
    private static void assertBuildFails(int code, EventBuilder builder) {
        try {
            builder.build();
            fail("built");
        } catch (EventException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void buildRejectsBadEvents() throws Exception {
        CustomEventBuilder twice = new CustomEventBuilder(appInfo, "desc");
        twice.buildCustom();
        // Building the same builder a second time fails with -8.
        assertBuildFails(-8, twice);
        // The attribute keys "TIME" and "funnelExited" are refused with the same code as a second
        // build.
        assertBuildFails(-8, new CustomEventBuilder(appInfo, "d").addAttribute("TIME", "1"));
        assertBuildFails(-8, new CustomEventBuilder(appInfo, "d").addAttribute("funnelExited", "yes"));
        // A value that looks like JSON but does not parse, and an empty first argument for a
        // structured event, both give -5.
        assertBuildFails(-5, new CustomEventBuilder(appInfo, "d").addAttribute("j", "{bad}"));
        assertBuildFails(-5, new StructuredEventBuilder(appInfo, "", "act"));
        // An empty app version gives -3, and a null app name gives -2.
        assertBuildFails(-3, new CustomEventBuilder(new AppInfo("app", ""), "d"));
        assertBuildFails(-2, new CustomEventBuilder(new AppInfo(null, "1"), "d"));
        // A funnel step of 2 set on a custom event gives -6.
        assertBuildFails(-6, new CustomEventBuilder(appInfo, "d").setFunnelStep(2));
    }
}
