/*
 * Exercises the diagnostics client against stub services that are installed before each test. It
 * covers configuration parameters that return a default until set, and static calls that create an
 * event and append data and logs to it. It also covers the state value derived from system
 * properties when no token is present.
 */
package com.garrobex.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.ddt.config.ConfigParams;
import com.garrobex.stubs.DdtStubs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsClientTest {

    @Before
    public void setUp() {
        DdtStubs.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void configurationIsSetAndReadThroughTheService() {
        // An unset parameter returns the caller's default. After setParam succeeds, the stored
        // value is returned, while other keys keep returning their defaults.
        assertEquals("x", ConfigParams.getParam("ramdump", "x"));
        assertTrue(ConfigParams.setParam("ramdump", "enable"));
        assertEquals("enable", ConfigParams.getParam("ramdump", "x"));
        assertEquals("y", ConfigParams.getParam("logs_quota", "y"));
    }

    @Test
    public void staticCallsRecordAndAppendToEvents() throws Exception {
        // A null second argument is accepted, and the returned event id is positive.
        long id = DiagnosticsClient.sendEvent(1, null, "['dumpsys://power']");
        assertTrue(id > 0);
        DiagnosticsClient.appendData(id, "['logcat://main/']");
        DiagnosticsClient.appendLog(id, 3, "logcat -d");
        JSONObject report = new JSONObject(new DiagnosticsClient(RuntimeEnvironment.getApplication()).getReport(id));
        assertEquals("257", report.getString("tool_id"));
        // appendData and appendLog each add one request to the event, and the log request carries
        // its log id 3 as a string.
        assertEquals(2, report.getJSONArray("requests").length());
        assertEquals("3", report.getJSONArray("requests").getJSONObject(1).getString("log_id"));
    }

    @Test
    public void stateFollowsTheTokenChecksNoTokenBranch() {
        DiagnosticsClient client = new DiagnosticsClient(RuntimeEnvironment.getApplication());
        // no token, secure device: not permitted
        assertEquals(1, client.getState());
        // no token, insecure device, but DDT not enabled
        ShadowSystemProperties.override("ro.secure", "0");
        assertEquals(1, client.getState());
        // On an insecure device, turning on persist.ddt.enabled moves the state from 1 to 0.
        ShadowSystemProperties.override("persist.ddt.enabled", "1");
        assertEquals(0, client.getState());
        // The production flag wins over the other two properties and brings the state back to 1.
        ShadowSystemProperties.override("ro.boot.inproductionflag", "1");
        assertEquals(1, client.getState());
    }
}
