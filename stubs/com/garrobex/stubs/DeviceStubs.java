/*
 * The device as the app finds it: installs every part's stand-ins (the infrastructure and help
 * packages, the other apps' providers and the system services) into Robolectric, the app's host.
 */
package com.garrobex.stubs;

import android.app.Application;

public final class DeviceStubs {
    private DeviceStubs() {
    }

    public static void install(Application app) {
        ConciergeStubs.install(app);
        UniversalSearchStubs.install(app);
        CommonStubs.install(app);
        ProfileStubs.install(app);
        MessageStubs.install(app);
        MenuWidgetStubs.install(app);
        DdtStubs.install(app);
        AssistantAppStubs.install(app);
    }
}
