/*
 * Entry point of the assistant app's stand-ins: puts them into Robolectric as a device would hold
 * them. RemoteDirectoryProvider stands in for the remote contacts directory search provider; the
 * packages stand in for the installed (enabled) apps that open the search results: hub, calendar,
 * contacts, notes and tasks.
 */
package com.garrobex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;

public final class AssistantAppStubs {
    private static final String[] APPS = {
            "com.garrobex.hub", "com.garrobex.calendar", "com.garrobex.contacts",
            "com.garrobex.notes", "com.garrobex.tasks"
    };

    private AssistantAppStubs() {
    }

    public static void install(Application app) {
        Robolectric.setupContentProvider(RemoteDirectoryProvider.class, RemoteDirectoryProvider.AUTHORITY);
        for (String packageName : APPS) {
            try {
                app.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                PackageInfo info = new PackageInfo();
                info.packageName = packageName;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = packageName;
                info.applicationInfo.enabled = true;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
    }
}
