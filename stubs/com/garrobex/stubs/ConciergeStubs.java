/*
 * Entry point for the concierge part's stand-ins: installs the infrastructure app
 * (com.garrobex.infrastructure) as a user's device holds it, with its concierge service provider
 * and its licensing provider (which refuses every licence).
 */
package com.garrobex.stubs;

import android.app.Application;

import com.garrobex.concierge.ConciergeContract;

import org.robolectric.Robolectric;

public final class ConciergeStubs {
    private ConciergeStubs() {
    }

    public static void install(Application application) {
        InfrastructurePackage.install(application);
        Robolectric.setupContentProvider(ConciergeServiceProvider.class, ConciergeContract.AUTHORITY);
        Robolectric.setupContentProvider(LicensingProvider.class, ConciergeContract.LICENSING_AUTHORITY);
    }
}
