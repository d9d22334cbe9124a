/*
 * Checks three cursor-merging classes over small in-memory cursors whose rows carry an id and a
 * date. The sorted merge interleaves its sources by a comparator built from an order clause. The
 * dedup merge does the same but shows rows that compare equal only once, and the plain merge joins
 * sources one after another. Several cases seek backward and then forward to check that the merged
 * position stays consistent.
 */
package com.garrobex.common.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.garrobex.common.cursor.compare.CompositeComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeCursorsTest {
    /**
     * Each row gets an id of the date times ten, so dates 9 and 5 give ids 90 and 50; column 1
     * holds the date.
     */
    private static Cursor cursor(long... dates) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "date"});
        for (long d : dates) {
            c.addRow(new Object[] {d * 10, d});
        }
        return c;
    }

    private static List<Long> dates(Cursor c) {
        List<Long> out = new ArrayList<>();
        int col = c.getColumnIndex("date");
        // Starting at position -1 makes the walk cover every row whatever the cursor's current
        // position.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            out.add(c.getLong(col));
        }
        return out;
    }

    @Test
    public void sortedMergeInterleavesTwoDescendingCursors() {
        CompositeComparator comparator = new CompositeComparator.Builder().orderBy("date DESC").build();
        Cursor merged = new SortedMergeCursor(new Cursor[] {cursor(9, 5, 2), cursor(8, 6, 1)}, comparator);
        assertEquals(6, merged.getCount());
        // Taking the larger head date each time, 9,5,2 and 8,6,1 interleave to 9,8,6,5,2,1.
        assertEquals(Arrays.asList(9L, 8L, 6L, 5L, 2L, 1L), dates(merged));
        // Moving backwards walks the same order.
        merged.moveToLast();
        assertEquals(1L, merged.getLong(1));
        merged.moveToPrevious();
        assertEquals(2L, merged.getLong(1));
        // Forward again after a backward seek: the other cursor's last row is not shown twice.
        merged = new SortedMergeCursor(new Cursor[] {cursor(9, 7, 6, 5), cursor(8)}, comparator);
        // The merged order here is 9,8,7,6,5; seeking to 6, back to 7 and then to position 4 must
        // land on 5, not repeat 8.
        merged.moveToPosition(3);
        merged.moveToPosition(2);
        merged.moveToPosition(4);
        assertEquals(5L, merged.getLong(1));
    }

    @Test
    public void dedupMergeShowsEqualRowsOnce() {
        CompositeComparator comparator = new CompositeComparator.Builder().orderBy("date DESC").build();
        Cursor merged = new DedupMergeCursor(new Cursor[] {cursor(9, 5, 2), cursor(9, 6, 2)}, comparator);
        // Dates 9 and 2 are in both sources, so six rows shrink to four.
        assertEquals(Arrays.asList(9L, 6L, 5L, 2L), dates(merged));
        assertEquals(4, merged.getCount());
        // Forward from the first row after a seek to the end lands on the next distinct row.
        merged = new DedupMergeCursor(new Cursor[] {cursor(9, 5, 2), cursor(9, 6)}, comparator);
        merged.moveToLast();
        merged.moveToFirst();
        merged.moveToNext();
        // The merged order is 9,6,5,2, so the row after the first is 6.
        assertEquals(6L, merged.getLong(1));
    }

    @Test
    public void mergeCursor2ConcatenatesInCursorOrder() {
        Cursor merged = new MergeCursor2(new Cursor[] {cursor(1, 2), cursor(3)});
        assertEquals(3, merged.getCount());
        assertEquals(Arrays.asList(1L, 2L, 3L), dates(merged));
        // Asked to, it keeps equal ids of different sources apart.
        merged = new MergeCursor2(new Cursor[] {cursor(1), cursor(1)}, true);
        merged.moveToFirst();
        long first = merged.getLong(0);
        merged.moveToNext();
        // Both sources give id 10, yet the merged ids differ when the flag is passed.
        assertNotEquals(first, merged.getLong(0));
    }
}
