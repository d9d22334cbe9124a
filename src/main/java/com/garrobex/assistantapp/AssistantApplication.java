/*
 * At process start, looks up this package's installed version name and hands it to
 * EventTracker.init, then constructs a CrashReporter on the application.
 */
package com.garrobex.assistantapp;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garrobex.ddt.CrashReporter;

/**
 * Starts the app's telemetry and installs the crash reporter.
 */
public class AssistantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is not fatal; the tracker is then set up with a null
            // version.
            versionName = null;
        }
        EventTracker.init(this, versionName);
        new CrashReporter(this);
    }
}
