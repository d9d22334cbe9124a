/*
 * Tests the sectioning query on an in-memory SQLite table. Rows come back as usual, while the
 * cursor's extras carry one title and one row count per local day, in the order of the sort. A
 * query with an empty sort order is refused.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionUtilitiesTest {

    @Test
    public void querySectionsPutsOneTitleAndCountPerLocalDayIntoTheExtras() {
        // A null path gives an in-memory database that lasts only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY, date INTEGER)");
        // Noon UTC on 2024-01-01 (twice) and on 2024-01-02: the same local days in zones -11..+11.
        for (long date : new long[]{1704110400000L, 1704114000000L, 1704196800000L}) {
            db.execSQL("INSERT INTO msg (date) VALUES (?)", new Object[]{date});
        }

        // The day expression is built on the date column, and sections follow the date DESC order
        // passed last.
        Cursor cursor = SectionUtilities.querySections(db, new SectionUtilities.LocalDayExpression("date"),
                "SELECT * FROM msg ORDER BY date DESC", null, "date DESC");

        assertEquals(3, cursor.getCount());
        // Titles are the local day written as year, month and day digits, newest first because the
        // order is descending.
        assertEquals(Arrays.asList("20240102", "20240101"), cursor.getExtras().getStringArrayList("sect_titles"));
        // Counts line up with the titles: one row on the later day and two on the earlier one.
        assertEquals(Arrays.asList(1, 2), cursor.getExtras().getIntegerArrayList("sect_counts"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void querySectionsWithoutAnOrderIsRefused() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY, date INTEGER)");
        // An empty sort order must raise IllegalArgumentException.
        SectionUtilities.querySections(db, new SectionUtilities.LocalDayExpression("date"),
                "SELECT * FROM msg", null, "");
    }
}
