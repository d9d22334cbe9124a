/*
 * Tests a runtime permission flow in which a request for a set of permissions goes to a manager
 * that either reports to a listener at once or starts a request activity to ask the user. The
 * activity receives the system's result and then finishes, or shows a rationale dialog or a
 * SkullAndCrossbones dialog. It reports granted, denied or never-ask to the listener, and grants
 * are also broadcast to the app's own package. Every request here marks all six permissions
 * essential. The cases vary the implicit flag and whether a rationale should be shown.
 */
package com.garrobex.runtimepermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garrobex.concierge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * Six essential permissions in a fixed order; the request activity is expected to ask for them
     * in this same order.
     */
    private static final String[] ESSENTIAL = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Filled with PERMISSION_DENIED (-1) in the static block; a fresh int array is all zeros,
     * which equals PERMISSION_GRANTED.
     */
    private static final int[] DENIED = new int[ESSENTIAL.length];
    static {
        java.util.Arrays.fill(DENIED, PackageManager.PERMISSION_DENIED);
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own started caller activity and
     * an empty outcome list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Records each callback as a string so tests can compare the exact sequence; the never-ask
     * entry carries the count of denied permissions.
     */
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(PermissionRequest request) {
            outcomes.add("granted");
        }

        @Override
        public void onPermissionsDenied(PermissionRequest request, RuntimePermission[] denied) {
            outcomes.add("denied");
        }

        @Override
        public void onPermissionsNeverAsk(PermissionRequest request, RuntimePermission[] denied) {
            outcomes.add("neverAsk " + denied.length);
        }
    };

    @Test
    public void grantedPermissionsNeedNoActivityAndGrantsAreBroadcast() {
        shadowOf(app).grantPermissions(ESSENTIAL);
        // With every permission already granted, the listener hears at once and no activity is
        // started.
        PermissionManager.request(request(false));
        assertEquals(List.of("granted"), outcomes);
        assertNull(shadowOf(caller).getNextStartedActivity());

        // A receiver registered for the grant action with the package scheme lets the broadcast
        // resolve to an explicit component below.
        ComponentName receiver = new ComponentName(app.getPackageName(), "com.example.GrantReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter("com.garrobex.runtimepermissions.RUNTIME_PERMISSIONS_GRANTED");
        filter.addDataScheme("package");
        pm.addIntentFilterForReceiver(receiver, filter);
        shadowOf(app).denyPermissions(ESSENTIAL);
        PermissionRequestActivity activity = startRequestActivity(request(false));
        assertArrayEquals(ESSENTIAL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Permissions are granted in the shadow app before the result arrives, so the app's state
        // matches the all-zero, all-granted result array.
        shadowOf(app).grantPermissions(ESSENTIAL);
        activity.onRequestPermissionsResult(0, ESSENTIAL, new int[ESSENTIAL.length]);
        // The second granted entry and the finishing state show the activity closed after
        // reporting.
        assertEquals(List.of("granted", "granted"), outcomes);
        assertTrue(activity.isFinishing());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(receiver, broadcast.getComponent());
        // The broadcast carries the app's own package as a package URI.
        assertEquals("package://" + app.getPackageName(), broadcast.getDataString());
    }

    @Test
    public void deniedWithRationaleShowsTheRationaleDialog() {
        PermissionRequestActivity activity = startRequestActivity(request(false));
        for (String permission : ESSENTIAL) {
            // The rationale flags are set after the activity starts but before the refusal
            // arrives, so they are in place when the result is handled.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(0, ESSENTIAL, DENIED);
        // Idling the main looper lets the dialog fragment commit and show.
        shadowOf(Looper.getMainLooper()).idle();

        PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager().findFragmentByTag("permission_dialog");
        assertEquals(PermissionDialog.Type.Rationale, dialog.getType());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.apiconcierge_permission_dialog_back),
                shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // While the dialog is up, the listener has been told nothing.
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void blockedEssentialPermissionsShowTheSkullAndNeverAsk() {
        PermissionRequestActivity activity = startRequestActivity(request(true));
        // No rationale flag is set here, so the full refusal leads to the skull dialog.
        activity.onRequestPermissionsResult(0, ESSENTIAL, DENIED);
        shadowOf(Looper.getMainLooper()).idle();

        PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager().findFragmentByTag("permission_dialog");
        assertEquals(PermissionDialog.Type.SkullAndCrossbones, dialog.getType());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog reports never-ask for all six permissions.
        assertEquals(List.of("neverAsk " + ESSENTIAL.length), outcomes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingAnEssentialRationaleEndsTheRequestWithoutAskingAgain() {
        PermissionRequestActivity activity = startRequestActivity(request(true));
        for (String permission : ESSENTIAL) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(0, ESSENTIAL, DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        // The last permission request is kept so the assertSame below can prove that confirming
        // starts no new one.
        Object asked = shadowOf(activity).getLastRequestedPermission();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Builds a request from the caller activity with all six permissions essential and one message
     * string each, passing the implicit flag through to the builder.
     */
    private PermissionRequest request(boolean implicit) {
        List<RuntimePermission> permissions = new ArrayList<>();
        for (String name : ESSENTIAL) {
            permissions.add(new RuntimePermission.RuntimePermissionBuilder(name).setEssential(true)
                    .setMessageResId(R.string.apiconcierge_needs_phone).build());
        }
        return new PermissionRequest.Builder(caller, permissions, listener).setImplicit(implicit).build();
    }

    /**
     * Sends the request, checks that the caller started the request activity, and builds that
     * activity from the exact intent it was started with.
     */
    private PermissionRequestActivity startRequestActivity(PermissionRequest request) {
        PermissionManager.request(request);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
    }
}
