/*
 * Tests that Diagnostics.sendExceptionEvent delivers an event to the telemetry agent's content
 * provider. After DdtStubs.install and agree() on its agent, one exception event is sent with
 * error, sync and module types and an extra account entry. The newest row of the provider at
 * AGENT_AUTHORITY holds the event as JSON in its event column, and the test checks each field from
 * the enums, the extra map and the exception.
 */
package com.garrobex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.ddt.telemetry.TelemetryClient;
import com.garrobex.stubs.DdtStubs;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    @Test
    public void exceptionEventReachesTheTelemetryAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DdtStubs.install(app);
        DdtStubs.agent().agree();

        // The enum constants appear in the event as lower camel case strings, and each extra map
        // entry becomes a top-level key.
        Diagnostics.sendExceptionEvent(app, EventDefs.ErrorType.EXCEPTION, EventDefs.SyncType.SYNC,
                EventDefs.ModuleEvent.MOD_EXCHANGE, new IllegalStateException("boom"),
                Collections.<String, Object>singletonMap("account", "a1"));

        Cursor events = app.getContentResolver().query(
                Uri.parse("content://" + TelemetryClient.AGENT_AUTHORITY), null, null, null, null);
        // moveToLast reads the most recent event, so rows left from earlier sends do not matter.
        assertTrue(events.moveToLast());
        JSONObject event = new JSONObject(events.getString(events.getColumnIndex("event")));
        events.close();
        assertEquals(EventDefs.INFRASTRUCTURE_ID, event.getString(TelemetryLogger.KEY_APP_ID));
        assertEquals("exception", event.getString(TelemetryLogger.KEY_ERROR));
        assertEquals("sync", event.getString(TelemetryLogger.KEY_SYNC));
        assertEquals("modExchange", event.getString(TelemetryLogger.KEY_MODULE));
        assertEquals("a1", event.getString("account"));
        // The exception is broken into its class name, its message and numbered stack trace lines.
        assertEquals(IllegalStateException.class.getName(), event.getString("exception_class"));
        assertEquals("boom", event.getString("exception_message"));
        // The exception was created in this test method, so the first stack trace line names this
        // class.
        assertTrue(event.getString("stack_trace_line_01").contains("DiagnosticsTest"));
    }
}
