/*
 * Sends the launch-as-other-user broadcast, limited to this app's package, with a contacts view
 * intent as its EXTRA_INTENT. It then checks that the started activity keeps the inner intent's
 * action and data and carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.garrobex.assistantapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HybridLauncherReceiverTest {
    @Test
    public void launchAsOtherUserStartsTheWrappedIntentInThisProfile() {
        Application app = RuntimeEnvironment.getApplication();
        Intent inner = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/lookup/ann/1"));
        Intent broadcast = new Intent("com.garrobex.assistantapp.launchAsOtherUser")
                .setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_INTENT, inner);

        app.sendBroadcast(broadcast);
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // activity is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(inner.getData(), started.getData());
        // Masking with the flag tests only that bit, so any other flags on the started intent
        // don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
