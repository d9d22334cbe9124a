/*
 * Tests how the concierge's permission answer gates a search screen that SearchHelper attaches its
 * concierge fragment to. With the infrastructure package disabled, a registered listener hears a
 * refusal; re-enabled but without grants, the screen finishes and registers no receiver for the
 * insufficient-permissions action. After every permission in ConciergeContract.ALL_PERMISSIONS is
 * granted, a new screen stays open, registers that receiver, and the concierge reports all
 * permissions granted. Listener results arrive from background work, so the test waits on them
 * with ConciergeHost.await.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.stubs.InfrastructurePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConciergePermissionCheckTest {
    /**
     * The broadcast action the search screen listens for once permissions are granted; used only
     * to look up registered receivers.
     */
    private static final Intent INSUFFICIENT = new Intent("com.garrobex.infrastructure.INSUFFICIENT_PERMISSIONS");

    @Test
    public void serviceAnswerGatesTheSearchScreen() throws Exception {
        Application app = ConciergeHost.setUp();

        // A service that gives no answer counts as a refusal, and the next check runs afresh.
        app.getPackageManager().setApplicationEnabledSetting(InfrastructurePackage.PACKAGE_NAME,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        List<Boolean> unanswered = new ArrayList<>();
        // Results come back from background work, so each listener appends to a list that the test
        // then waits on.
        Concierge.getInstance().registerListener(app, result -> unanswered.add(result.isAllPermissionsGranted()));
        ConciergeHost.await(() -> !unanswered.isEmpty());
        assertEquals(List.of(false), unanswered);
        // Re-enables the package before the next check.
        app.getPackageManager().setApplicationEnabledSetting(InfrastructurePackage.PACKAGE_NAME,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);

        // Permissions are not yet granted, so this screen is expected to be refused.
        ActivityController<Activity> denied = searchScreen();
        List<Boolean> heard = new ArrayList<>();
        Concierge.getInstance().registerListener(app, result -> heard.add(result.isAllPermissionsGranted()));
        ConciergeHost.await(() -> !heard.isEmpty());
        assertEquals(List.of(false), heard);
        assertTrue(denied.get().isFinishing());
        assertTrue(shadowOf(app).getReceiversForIntent(INSUFFICIENT).isEmpty());
        // Drives the refused screen to destroyed before the granted screen is built.
        denied.pause().stop().destroy();

        // Grants every permission the concierge checks for.
        shadowOf(app).grantPermissions(ConciergeContract.ALL_PERMISSIONS);
        Activity granted = searchScreen().get();
        assertFalse(granted.isFinishing());
        assertFalse(shadowOf(app).getReceiversForIntent(INSUFFICIENT).isEmpty());
        assertTrue(Concierge.getInstance().getPermissionCheckResult(app).isAllPermissionsGranted());
    }

    /**
     * Builds a plain activity, attaches the concierge fragment and runs the looper so the fragment
     * is added.
     */
    private static ActivityController<Activity> searchScreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SearchHelper.getInstance().attachConciergeFragment(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // onPause resets the helper's shared state, so onResume checks afresh
        return controller.pause().resume();
    }
}
