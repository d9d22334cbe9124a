/*
 * Sends events made by EventFactory through Telemetry to the stub diagnostics service, reads the
 * stored records back and then checks the refused cases. A successful send returns NO_ERROR with
 * the new record's id in its description. A later event can use that id to append a request to the
 * same record.
 */
package com.garrobex.ddt.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.garrobex.stubs.DdtStubs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsEventsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DdtStubs.install(app);
        Telemetry.initialize(app);
    }

    @Test
    public void factoryEventsReachTheDiagnosticsService() throws Exception {
        String cmds = "['dumpsys://power']";
        ErrorCode sent = Telemetry.sendEvent(
                EventFactory.createEventWithDetails(42, cmds, new ArrayList<>(Arrays.asList(1, 2, 3, 4))));
        assertEquals(ErrorCode.NO_ERROR, sent);
        // The record id is read from the ErrorCode description, not from a return value.
        long id = Long.parseLong(sent.getDescription());
        // The record also stores the tool id as a string and the sending app's package name.
        JSONObject record = new JSONObject(DdtStubs.diagnostics().getReport(id));
        assertEquals("42", record.getString("tool_id"));
        assertEquals("1,2,3,4", record.getString("details"));
        assertEquals(app.getPackageName(), record.getString("app_name"));
        assertEquals(cmds, record.getString("cmds"));
        // A shorter, fixed-size list of details is filled up with zeros.
        sent = Telemetry.sendEvent(EventFactory.createEventWithDetails(42, cmds, Arrays.asList(5, 6)));
        assertEquals(ErrorCode.NO_ERROR, sent);
        assertEquals("5,6,0,0", new JSONObject(DdtStubs.diagnostics().getReport(
                Long.parseLong(sent.getDescription()))).getString("details"));

        // An event created with an existing record's id adds a request to that record instead of
        // creating a new one. Its cmds string becomes the first request's command.
        assertEquals(ErrorCode.NO_ERROR, Telemetry.sendEvent(EventFactory.createEventWithUserId(7, id, "['logcat://main/']")));
        JSONObject request = new JSONObject(DdtStubs.diagnostics().getReport(id)).getJSONArray("requests").getJSONObject(0);
        assertEquals("['logcat://main/']", request.getString("command"));
    }

    @Test
    public void badDiagnosticsEventsAreRefused() {
        // Both factory calls return null instead of an event, and sending null gives
        // EVENT_DATA_ERROR.
        assertNull(EventFactory.createEvent(0x4000));
        assertNull(EventFactory.createEventWithUserId(7, 1, "[]"));
        assertEquals(ErrorCode.EVENT_DATA_ERROR, Telemetry.sendEvent(null));
        // an euid the service never issued
        assertEquals(ErrorCode.SEND_EVENT_ERROR,
                Telemetry.sendEvent(EventFactory.createEventWithUserId(7, 999, "['dumpsys://power']")));
        // neither telemetry nor diagnostics flags
        assertEquals(ErrorCode.EVENT_DATA_ERROR, Telemetry.sendEvent(new Attributes(5)));
    }
}
