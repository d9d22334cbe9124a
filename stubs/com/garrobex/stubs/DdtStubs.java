/*
 * Entry point of the ddt part's stand-ins: puts into Robolectric the system services and apps a
 * device holds for the DDT library - the "diagnostics" service (also as the bind target
 * com.garrobex.infrastructure/com.garrobex.ddt.diagnostics.DiagnosticsService), the "diagnosticsd"
 * daemon, the telemetry agent, the bug report store and the activity manager's openContentUri.
 * No "TokenService" is installed: no DDT token is provisioned.
 */
package com.garrobex.stubs;

import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.net.Uri;

import com.garrobex.ddt.IDiagnosticService;
import com.garrobex.ddt.IDiagnosticsDaemon;
import com.garrobex.ddt.telemetry.TelemetryClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

public final class DdtStubs {

    /**
     * One service object per class loader: DiagnosticsClient keeps the first one it finds for the
     * rest of the process, so each install resets the same object.
     */
    private static final DiagnosticsServiceStub DIAGNOSTICS = new DiagnosticsServiceStub();
    private static final DiagnosticsDaemonStub DAEMON = new DiagnosticsDaemonStub();
    private static TelemetryAgentStub agent;
    private static BugReportFilesStub bugReports;

    private DdtStubs() {
    }

    public static void install(Application app) {
        DIAGNOSTICS.reset(app);
        DAEMON.reset();
        ShadowServiceManager.addBinderService("diagnostics", IDiagnosticService.class, DIAGNOSTICS);
        ShadowServiceManager.addBinderService("diagnosticsd", IDiagnosticsDaemon.class, DAEMON);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.garrobex.infrastructure", "com.garrobex.ddt.diagnostics.DiagnosticsService"), DIAGNOSTICS);
        agent = Robolectric.setupContentProvider(TelemetryAgentStub.class, TelemetryClient.AGENT_AUTHORITY);
        bugReports = Robolectric.setupContentProvider(BugReportFilesStub.class, BugReportFilesStub.AUTHORITY);
        // the activity manager's content URI access; Robolectric registers no "activity" binder
        IActivityManager activityManager = (IActivityManager) Proxy.newProxyInstance(
                IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "openContentUri":
                            return app.getContentResolver().openFileDescriptor(Uri.parse((String) args[0]), "r");
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "IActivityManager stand-in";
                        // Every other activity manager call does nothing here and returns 0, false
                        // or null, while the real service carries it out.
                        default:
                            // nothing else of the activity manager is served here
                            Class<?> type = method.getReturnType();
                            return type.isPrimitive() && type != void.class
                                    ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0) : null;
                    }
                });
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, activityManager);
    }

    public static DiagnosticsServiceStub diagnostics() {
        return DIAGNOSTICS;
    }

    public static DiagnosticsDaemonStub daemon() {
        return DAEMON;
    }

    public static TelemetryAgentStub agent() {
        return agent;
    }

    public static BugReportFilesStub bugReports() {
        return bugReports;
    }
}
