/*
 * Tests the licence path when the licensing service refuses. The first getLicenseState call
 * returns INIT and a status callback later reports the app's package; after that the state is
 * NOT_PAID, the remaining trial is -1 and no trial is active. The test then checks the action,
 * package extra and the purchase mode and nag state values in the nag intent and the purchase
 * intent.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    @Test
    public void refusingLicensingServiceGivesNotPaidAndThePurchaseNag() throws Exception {
        Application app = ConciergeHost.setUp();
        Concierge concierge = Concierge.getInstance();
        String pkg = app.getPackageName();
        List<String> changed = new ArrayList<>();
        // The callback receives the name of each package whose licence state changed.
        StatusListener listener = changed::add;
        concierge.addCallback(listener);

        // The first query answers INIT before the service has replied; the real state arrives
        // through the callback.
        assertEquals(LicenseState.INIT, concierge.getLicenseState(app, pkg));
        ConciergeHost.await(() -> !changed.isEmpty());
        // The concierge is a shared instance, so the callback is removed before the test ends.
        concierge.removeCallback(listener);

        assertEquals(List.of(pkg), changed);
        assertEquals(LicenseState.NOT_PAID, concierge.getLicenseState(app, pkg));
        // -1 remaining trial goes with the not-paid state.
        assertEquals(-1, concierge.getTrialRemaining(app, pkg));
        assertFalse(concierge.isTrialActive(app, pkg));

        Intent nag = concierge.createNagIntent(app, pkg, false);
        assertEquals(ConciergeContract.ACTION_LICENSE_PURCHASE, nag.getAction());
        assertEquals(pkg, nag.getStringExtra(ConciergeContract.EXTRA_PACKAGE_NAME));
        // The nag intent carries purchase mode 2 and nag state 3.
        assertEquals(2, nag.getIntExtra(ConciergeContract.EXTRA_PURCHASE_MODE, 0));
        assertEquals(3, nag.getIntExtra(ConciergeContract.EXTRA_UPDATED_NAG_STATE, 0));
        // The purchase intent for the same package carries purchase mode 3.
        assertEquals(3, concierge.createPurchaseIntent(app, pkg, false).getIntExtra(ConciergeContract.EXTRA_PURCHASE_MODE, 0));
    }
}
