/*
 * Builds a MessageFilter with string, number and one-sided range criteria, parcels it, and checks
 * what the copy returns. getStringValue gives a value only for a single-value string criterion,
 * and getNumberValue gives null for a criterion that isn't numeric.
 */
package com.garrobex.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFilterTest {
    @Test
    public void criteriaAreBuiltFoundAndParcelled() {
        MessageFilter filter = new MessageFilter();
        filter.priority = 2;
        filter.addStringCriterion("sender", "ann@example.com").matchFlags =
                MessageFilter.StringCriterion.CriterionFlags.CASE_INSENSITIVE;
        // Two values, so getStringValue returns null for this criterion on the copy.
        filter.addStringCriterion("subject", "a", "b");
        filter.addNumberCriterion("folder_id", 4);
        // A range with one bound is parcelled too.
        MessageFilter.RangeCriterion range = new MessageFilter.RangeCriterion();
        range.name = "date";
        range.min = 5L;
        filter.criteria.add(range);

        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        MessageFilter copy = MessageFilter.CREATOR.createFromParcel(parcel);

        assertEquals(Integer.valueOf(2), copy.priority);
        // category was never set and stays null after the round trip.
        assertNull(copy.category);
        assertEquals("ann@example.com", copy.getStringValue("sender"));
        assertEquals(MessageFilter.StringCriterion.CriterionFlags.CASE_INSENSITIVE,
                ((MessageFilter.StringCriterion) copy.findCriterion("sender")).matchFlags);
        assertNull(copy.getStringValue("subject"));
        assertEquals(Long.valueOf(4), copy.getNumberValue("folder_id"));
        assertNull(copy.getNumberValue("sender"));
        assertEquals(Long.valueOf(5), ((MessageFilter.RangeCriterion) copy.findCriterion("date")).min);
    }
}
