/*
 * Walks one MIME type through the owner and guest registry kept by the stub menu widget service:
 * registration, role queries and unregistration.
 */
package com.garrobex.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.garrobex.stubs.MenuWidgetStubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceHelperTest {

    @Test
    public void registersQueriesAndUnregistersOwnerAndGuest() {
        Application app = RuntimeEnvironment.getApplication();
        MenuWidgetStubs.install(app);
        Uri owner = Uri.parse("content://test.owner");
        Uri guest = Uri.parse("content://test.guest");

        assertFalse(MenuServiceHelper.hasOwner(app, "vnd.test/x"));
        assertTrue(MenuServiceHelper.registerOwner(app, "vnd.test/x", owner));
        // An owner and a guest can both be registered for the same MIME type, and each call
        // returns true.
        assertTrue(MenuServiceHelper.registerGuest(app, "vnd.test/x", guest));

        // Role checks take the provider URI as a string and tell owner and guest apart.
        assertTrue(MenuServiceHelper.isOwner(app, "vnd.test/x", owner.toString()));
        assertFalse(MenuServiceHelper.isOwner(app, "vnd.test/x", guest.toString()));
        assertTrue(MenuServiceHelper.isGuest(app, "vnd.test/x", guest.toString()));
        assertTrue(MenuServiceHelper.hasOwner(app, "vnd.test/x"));

        // Unregistering the owner clears hasOwner for the type.
        assertTrue(MenuServiceHelper.unregisterProvider(app, "vnd.test/x", owner));
        assertFalse(MenuServiceHelper.hasOwner(app, "vnd.test/x"));
        // Unregistering a provider that is already gone returns false.
        assertFalse(MenuServiceHelper.unregisterProvider(app, "vnd.test/x", owner));
    }
}
