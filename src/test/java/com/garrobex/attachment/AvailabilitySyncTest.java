/*
 * Checks that an availability request goes out as a calendar sync request for the given account,
 * with the time window, the contact list, and the marker and query-id extras in its bundle.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.os.Bundle;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AvailabilitySyncTest {

    @Test
    public void requestAvailabilityAsksForACalendarSyncWithTheAvailabilityExtras() {
        // Passes an account name and type, a window from 1000 to 2000 and two contacts; the shadow
        // resolver records the sync for that account under the calendar authority.
        AvailabilitySync.requestAvailability("me@example.com", "com.garrobex.email", 1000L, 2000L,
                Arrays.asList("a@example.com", "b@example.com"));

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(
                new Account("me@example.com", "com.garrobex.email"), CalendarContract.AUTHORITY);
        assertEquals(1, status.syncRequests);
        Bundle extras = status.syncExtras;
        assertEquals(1L, extras.getLong(AvailabilitySync.RESOLVE_RECIPIENTS_AVAILABILITY_KEY));
        assertEquals(1000L, extras.getLong("__startTime__"));
        assertEquals(2000L, extras.getLong("__endTime__"));
        // Contacts are joined with a semicolon after each one, including the last, so two
        // addresses end in a semicolon.
        assertEquals("a@example.com;b@example.com;", extras.getString("__contacts__"));
        // Only that a query id is present is asserted, not its value.
        assertNotNull(extras.getString(AvailabilitySync.QUERY_ID_KEY));
    }
}
