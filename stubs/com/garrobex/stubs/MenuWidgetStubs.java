/*
 * Entry point of the menu and widgets part's stand-ins: puts the Menu Service (its registry
 * provider and its fallback menu provider) into Robolectric as a device would hold them.
 */
package com.garrobex.stubs;

import android.app.Application;

import com.garrobex.menu.contract.MenuContract;

import org.robolectric.Robolectric;

public final class MenuWidgetStubs {

    private MenuWidgetStubs() {
    }

    public static void install(Application application) {
        Robolectric.setupContentProvider(MenuServiceRegistryProvider.class, MenuContract.AUTHORITY);
        Robolectric.setupContentProvider(OwnerMenuProvider.class,
                MenuContract.ProvidersTable.FallbackMenuTable.CONTENT_URI.getAuthority());
    }
}
