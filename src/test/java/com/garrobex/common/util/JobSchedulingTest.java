/*
 * Tests JobServiceRegistry and ServiceNotifications. A registered component name is scheduled as a
 * pending JobScheduler job whose id is the hash code of its class name; an unknown component, or
 * an intent with no component, is refused with false and no job. startServiceCompat starts the
 * intent's service, and createPersistentNotification throws when called from this test app.
 */
package com.garrobex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulingTest {
    /**
     * The class name whose String.hashCode() the scheduler uses as the job id.
     */
    private static final String MAINTENANCE = "com.garrobex.pimbase.service.CPMaintenanceService";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registeredComponentLeavesAJobAndUnknownOnesAreRefused() {
        ComponentName maintenance = new ComponentName("com.garrobex.infrastructure", MAINTENANCE);
        assertTrue(JobServiceRegistry.isRegistered(maintenance));
        assertTrue(JobServiceRegistry.enqueueJobIntent(app, new Intent("sync").setComponent(maintenance)));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job is looked up by the class name's hash code and points back at the same
        // component.
        assertNotNull(shadowOf(scheduler).getPendingJob(MAINTENANCE.hashCode()));
        assertEquals(maintenance, shadowOf(scheduler).getPendingJob(MAINTENANCE.hashCode()).getService());

        ComponentName unknown = new ComponentName(app, "com.example.Unknown");
        assertFalse(JobServiceRegistry.isRegistered(unknown));
        assertFalse(JobServiceRegistry.enqueueJobIntent(app, new Intent("sync").setComponent(unknown)));
        // An intent with no component at all is refused too.
        assertFalse(JobServiceRegistry.enqueueJobIntent(app, new Intent("sync")));
    }

    @Test
    public void startServiceCompatStartsTheNamedService() {
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.garrobex.SomeService"));
        ServiceNotifications.startServiceCompat(app, intent);
        // The started service intent is the one passed in.
        assertEquals(intent, shadowOf(app).getNextStartedService());
    }

    /**
     * Called from the test app rather than the infrastructure package, the method throws
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void persistentNotificationIsOnlyForTheInfrastructurePackage() {
        ServiceNotifications.createPersistentNotification(app);
    }
}
