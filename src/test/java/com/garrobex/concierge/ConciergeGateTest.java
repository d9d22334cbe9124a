/*
 * Tests the dialog SimpleDependencyCheck shows when the infrastructure package is unusable, for
 * three package states: removed, installed but failing the signature check, and disabled by the
 * user. Each test sets the state, optionally reads the ModuleRegistry from initServices, runs the
 * check on a plain activity and takes the latest dialog. Clicking a button then leads to the
 * market page, to the onRetry callback, or to the application settings screen with the activity
 * finishing. The helper checkRequirements runs the main looper after starting the check, so the
 * dialog is already showing when it is returned.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.garrobex.stubs.InfrastructurePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConciergeGateTest {
    private Application app;
    private Activity activity;
    /**
     * Counts onRetry calls made by the check the helper builds.
     */
    private int retries;

    @Before
    public void setUp() throws Exception {
        // Gives each test a fresh concierge state.
        app = ConciergeHost.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void missingInfrastructureAsksToInstallFromTheMarket() {
        // Removes the infrastructure package so the check finds it missing.
        shadowOf(app.getPackageManager()).deletePackage(InfrastructurePackage.PACKAGE_NAME);

        // With its required module missing, the registry reports itself disabled.
        ModuleRegistry registry = Concierge.getInstance().initServices(app);
        assertFalse(registry.isEnabled());
        // The registry lists one module, the infrastructure package, which has two dependents.
        assertEquals(1, registry.getModules().size());
        ModuleRegistry.ModuleInfo core = registry.getModules().iterator().next();
        assertEquals(InfrastructurePackage.PACKAGE_NAME, core.getPackageName());
        assertFalse(core.isInstalled());
        assertEquals(2, core.getDependents().size());

        AlertDialog dialog = checkRequirements();
        assertEquals(app.getString(R.string.apiconcierge_install_dlg_ok_btn_lbl), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper has to run before the started activity is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names the infrastructure package id.
        assertEquals("market://details?id=com.garrobex.infrastructure", market.getDataString());
    }

    @Test
    public void untrustedInfrastructureAsksForAnUpdateAndRetriesOnCancel() {
        // Here the package is left installed, but it fails the signature check, so the module
        // counts as installed yet not updated.
        ModuleRegistry registry = Concierge.getInstance().initServices(app);
        assertFalse(registry.isEnabled());
        ModuleRegistry.ModuleInfo core = registry.getModules().iterator().next();
        assertTrue(core.isInstalled());
        assertFalse(core.isUpdated());
        assertFalse(Concierge.getInstance().isPackageSigned(app, InfrastructurePackage.PACKAGE_NAME));
        assertFalse(Concierge.getInstance().checkIgnoredAllowed(app));

        AlertDialog dialog = checkRequirements();
        assertEquals(app.getString(R.string.apiconcierge_update_dlg_ok_btn_lbl), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No certificate matches, so the developer bypass is not offered.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Cancelling calls onRetry once and starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, retries);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userDisabledInfrastructureAsksToStartItInSettings() {
        // Marks the package as disabled by the user.
        app.getPackageManager().setApplicationEnabledSetting(InfrastructurePackage.PACKAGE_NAME,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

        AlertDialog dialog = checkRequirements();
        assertEquals(app.getString(R.string.apiconcierge_startup_dlg_ok_btn_lbl), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Sending the user to settings also finishes the calling activity.
        assertTrue(activity.isFinishing());
    }

    private AlertDialog checkRequirements() {
        // The check runs on the test activity with the name "test" and a null third argument;
        // onRetry is overridden to count calls.
        new SimpleDependencyCheck(activity, "test", null) {
            @Override
            public void onRetry() {
                retries++;
            }
        }.checkRequirements();
        shadowOf(Looper.getMainLooper()).idle();
        // The check's dialog is the one most recently shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
