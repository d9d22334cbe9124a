/*
 * Drives the dialog shown while providers are locked. No dialog is built while the user is
 * unlocked. Once the shadow UserManager reports the user locked, a showing dialog comes back with
 * its negative button hidden, and its positive button calls onConfirm.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvidersLockedDialogTest {
    /**
     * Counts onConfirm calls made on the anonymous subclass below.
     */
    private int confirmed;

    @Test
    public void lockedProvidersShowAnOkOnlyDialog() throws Exception {
        ConciergeHost.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProvidersLockedDialog locked = new ProvidersLockedDialog(activity, "test", "Search",
                Uri.parse(ConciergeContract.CONTENT_URI), "com.garrobex.pim.provider") {
            @Override
            public void onConfirm() {
                confirmed++;
            }
        };
        // The user has not been marked locked yet, so no dialog is created and null is returned.
        assertNull(locked.createLockedProvidersDialog());

        shadowOf((UserManager) activity.getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
        // Marking the user locked on the shadow UserManager is what makes the same call build and
        // show the dialog.
        AlertDialog dialog = (AlertDialog) locked.createLockedProvidersDialog();
        assertTrue(dialog.isShowing());
        // Only the positive button is visible, which makes this an OK-only dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted, so the count is read only after
        // pending work has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed);
    }
}
