/*
 * Checks how a menu item launches its intent. It may start an activity, start a service, or send a
 * broadcast for a job service in the infrastructure package. That broadcast goes to the package's
 * StartServiceReceiver with the original intent as an extra. It also checks that
 * MultiIntentActivity replays each of several items merged into one multi-intent item.
 */
package com.garrobex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuItemDetailsTest {

    /**
     * Builds a VIEW item for the URI, with fixed values for the other constructor arguments.
     */
    private static MenuItemDetails view(String uri) {
        return new MenuItemDetails(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 16, "com.test", "View", 0);
    }

    @Test
    public void launchStartsActivityServiceOrRelayBroadcast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain item starts its intent as an activity, returns true and keeps the data URI.
        assertTrue(view("content://a/1").launch(activity));
        assertEquals(Uri.parse("content://a/1"), shadowOf(activity).getNextStartedActivity().getData());

        MenuItemDetails service = new MenuItemDetails(
                new Intent().setComponent(new ComponentName("com.test", "com.test.SyncService")), 3);
        // setStartAsService makes launch start a service instead of an activity.
        service.setStartAsService(true);
        service.launch(activity);
        assertEquals("com.test.SyncService", shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A job service of the infrastructure package goes through its StartServiceReceiver.
        Intent job = new Intent().setComponent(new ComponentName("com.garrobex.infrastructure",
                "com.garrobex.bbsis.service.InfrastructureBroadcastService"));
        MenuItemDetails relayed = new MenuItemDetails(job, 4);
        relayed.setStartAsService(true);
        Application app = RuntimeEnvironment.getApplication();
        // Launched from the Application context; the relay is taken from the last entry of the
        // recorded broadcasts.
        relayed.launch(app);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent relay = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.garrobex.infrastructure.receiver.StartServiceReceiver", relay.getComponent().getClassName());
        // The wrapped intent travels under the standard Intent.EXTRA_INTENT key and keeps its
        // target component.
        assertEquals(job.getComponent(), ((Intent) relay.getParcelableExtra("android.intent.extra.INTENT")).getComponent());
    }

    @Test
    public void multiIntentActivityLaunchesEachMergedItemAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // The two VIEW items are merged into one item, whose intent is then handed to
        // MultiIntentActivity.
        MenuItemDetails merged = MenuItemDetails.merge(app, view("content://a/1"), view("content://a/2"));
        assertTrue(merged.isMultiIntent());

        Activity multi = Robolectric.buildActivity(MultiIntentActivity.class, merged.getIntent()).setup().get();

        // A set is used so the test does not depend on the order in which the two activities
        // start.
        Set<Uri> started = new HashSet<>();
        started.add(shadowOf(multi).getNextStartedActivity().getData());
        started.add(shadowOf(multi).getNextStartedActivity().getData());
        assertEquals(Set.of(Uri.parse("content://a/1"), Uri.parse("content://a/2")), started);
        // Once both intents are started, the activity finishes itself.
        assertTrue(multi.isFinishing());
    }
}
