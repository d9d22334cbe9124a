/*
 * Entry point of the assistant app's stand-ins: puts them into Robolectric as a device would hold
 * them. RemoteDirectoryProvider stands in for the remote contacts directory search provider.
 */
package com.garrobex.stubs;

import android.app.Application;

import org.robolectric.Robolectric;

public final class AssistantAppStubs {
    private AssistantAppStubs() {
    }

    public static void install(Application app) {
        Robolectric.setupContentProvider(RemoteDirectoryProvider.class, RemoteDirectoryProvider.AUTHORITY);
    }
}
