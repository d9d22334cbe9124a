/*
 * Tests the permission request round trip for one essential READ_CONTACTS permission. Without the
 * concierge's permissions, checkOrRequestPermissions returns false and starts
 * ConciergePermissionRequestActivity; built from that intent, the activity finishes once the
 * service answers, without restarting the caller. After the grant a second request activity
 * finishes during setup and restarts the caller with its original extras, and the check returns
 * true.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garrobex.runtimepermissions.RuntimePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConciergePermissionRequestsTest {
    @Test
    public void requestActivityRunsTheChecksAndRestartsTheCaller() throws Exception {
        Application app = ConciergeHost.setUp();
        // The caller carries a query extra so the test can see it come back when the caller is
        // restarted.
        Activity caller = Robolectric.buildActivity(Activity.class,
                new Intent(app, Activity.class).putExtra("query", "anna")).setup().get();
        ArrayList<RuntimePermission> permissions = new ArrayList<>(List.of(
                new RuntimePermission.RuntimePermissionBuilder(Manifest.permission.READ_CONTACTS).setEssential(true).build()));

        // Returns false and starts the request activity instead of granting.
        assertFalse(ConciergePermissionRequests.checkOrRequestPermissions(caller, permissions));
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(ConciergePermissionRequestActivity.class.getName(), request.getComponent().getClassName());

        // The service reports its permissions missing: the activity finishes, the caller stays.
        ConciergePermissionRequestActivity denied = Robolectric.buildActivity(ConciergePermissionRequestActivity.class, request).setup().get();
        // The refusal arrives from background work, so the test waits for the activity to finish.
        ConciergeHost.await(denied::isFinishing);
        assertTrue(denied.isFinishing());
        // On refusal the caller is not restarted.
        assertNull(shadowOf(denied).getNextStartedActivity());

        shadowOf(app).grantPermissions(ConciergeContract.ALL_PERMISSIONS);
        ConciergePermissionRequestActivity granted = Robolectric.buildActivity(ConciergePermissionRequestActivity.class, request).setup().get();
        // With the grant in place the activity finishes during setup, without waiting on
        // background work.
        assertTrue(granted.isFinishing());
        // The restarted caller gets the extras it was first started with.
        assertEquals("anna", shadowOf(granted).getNextStartedActivity().getStringExtra("query"));
        assertTrue(ConciergePermissionRequests.checkOrRequestPermissions(caller, permissions));
    }
}
