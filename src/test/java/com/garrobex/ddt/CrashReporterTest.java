/*
 * Checks the crash path end to end. Constructing CrashReporter installs it as the default
 * uncaught-exception handler. Handling an exception writes a report file holding the stack trace,
 * custom data and thread info, and hands it to the stubbed diagnostics service. The local copy is
 * then removed, the home screen is started and the process is killed.
 */
package com.garrobex.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garrobex.stubs.DdtStubs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsSavedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DdtStubs.install(app);
        // The previous default handler is saved and restored in finally, because the reporter
        // replaces the process-wide handler and would otherwise stay installed for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // as the Application creates it
            CrashReporter reporter = new CrashReporter(app);
            assertEquals(reporter, Thread.getDefaultUncaughtExceptionHandler());
            // The newline in this value is expected in the report as an escaped backslash-n, so
            // each custom entry stays on one line.
            reporter.putCustomData("user", "a\nb");
            reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

            // The crash is expected to be stored as record 1 in the stub diagnostics service.
            JSONObject record = new JSONObject(DdtStubs.diagnostics().getReport(1));
            assertEquals("257", record.getString("tool_id"));
            JSONObject file = record.getJSONArray("files").getJSONObject(0);
            String name = file.getString("name");
            assertTrue(name.startsWith("crash_report_" + app.getPackageName() + "_"));
            assertEquals("['crash://" + app.getPackageName() + "/" + name + "']", record.getString("cmds"));
            String report = new String(Files.readAllBytes(Paths.get(file.getString("path"))));
            assertTrue(report.contains("STACK_TRACE") && report.contains("boom"));
            assertTrue(report.contains("user = a\\nb"));
            assertTrue(report.contains("THREAD_INFO\n*******************\nid="));

            // No crash_report file may remain in the files directory once the report has been
            // handed over.
            assertEquals(0, app.getFilesDir().list((dir, n) -> n.startsWith("crash_report")).length);
            Intent home = shadowOf(app).getNextStartedActivity();
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            // ShadowProcess records the kill instead of ending the test JVM.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
