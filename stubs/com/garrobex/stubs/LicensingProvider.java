/*
 * Stands in for the infrastructure app's licensing provider (authority
 * com.garrobex.licensing.service). It refuses every licence: method "1" (the licence query for
 * the package given as argument) always answers NOT_PAID with no trial and no ads, so nothing
 * behind the licence check is ever unlocked. Method "2" (trial status) answers an empty bundle.
 */
package com.garrobex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.concierge.ConciergeContract;
import com.garrobex.concierge.LicenseState;

public class LicensingProvider extends EmptyProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (Integer.toString(ConciergeContract.LICENSING_VALUE_ONE).equals(method)) {
            ConciergeContract.ConciergeLicenseQueryResult refused = new ConciergeContract.ConciergeLicenseQueryResult();
            refused.packageName = arg;
            refused.licenseState = LicenseState.NOT_PAID;
            refused.daysLeft = 0;
            refused.adsSupported = false;
            refused.purchaseMode = 0;
            Bundle result = new Bundle();
            result.putBundle(ConciergeContract.EXTRA_RESULT, refused.toBundle());
            return result;
        }
        return new Bundle();
    }
}
