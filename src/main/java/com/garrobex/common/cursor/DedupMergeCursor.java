/*
 * Builds on the sorted merge so that rows from different children that the comparator ranks equal
 * appear once. After construction and after each refresh, countDuplicates walks the whole merged
 * order, records how many equal rows it hides at each position, and lowers the count by that
 * amount. seekCursor then adds those amounts to its step count, so moves jump over the hidden
 * rows.
 */
package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.cursor.compare.CursorComparator;

import java.util.HashMap;
import java.util.Map;

public class DedupMergeCursor
        extends SortedMergeCursor
{
    /**
     * Maps a merged position to the number of extra equal rows hidden there; positions with none
     * have no entry.
     */
    private final Map<Integer, Integer> duplicateCounts = new HashMap();
    private int mCount = 0;

    public DedupMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds, int cacheSize, Bundle bundle)
    {
        super(cursors, comparator, encodeIds, cacheSize, bundle);
        this.countDuplicates();
    }

    public DedupMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds)
    {
        super(cursors, comparator, true);
        this.countDuplicates();
    }

    public DedupMergeCursor(Cursor[] cursors, CursorComparator comparator)
    {
        this(cursors, comparator, true);
    }

    // Records, per position, how many rows of the other cursors compare equal to the current row
    private void countDuplicates()
    {
        int[] positions = this.getPositions();
        this.mCount = super.getCount();
        // i is the number of merged steps to take next: 1 from the start, then k + 1 to pass the
        // current row and the k equal rows behind it.
        int i = 1;
        // Example with an ascending comparator, A = [1, 2] and B = [2, 3]: the raw count is 4. At
        // j = 1, A and B both sit on 2, so k = 1, {1:1} is stored and mCount drops to 3. The loop,
        // whose bound shrinks with mCount, ends at j = 3 with rows 1, 2, 3.
        for(int j = 0; j < this.mCount; j++)
        {
            Cursor current = this.getCursorAt(i);
            int k = 0;
            for(Cursor c : this.cursors)
            {
                if ((c != null) && (!c.isAfterLast()))
                {
                    // The current cursor is skipped, so equal rows inside one child are not
                    // merged; only matches across children count.
                    if ((!c.equals(current)) && (this.comparator.compare(c, current) == 0)) {
                        k++;
                    }
                }
            }
            if (k > 0) {
                this.duplicateCounts.put(j, k);
            }
            i = k + 1;
            this.mCount -= k;
        }
        this.restorePositions(positions);
    }

    public int getCount()
    {
        return this.mCount;
    }

    protected Cursor seekCursor(int fromPosition, int toPosition)
    {
        // Example: moving from 2 to 5 with duplicateCounts {3:1} passes j = 2, 3, 4, so i becomes
        // 3 + 1 = 4.
        int i = toPosition - fromPosition;
        // Backward from 5 to 2 gives i = -3 and visits j = 4, 3, 2; with {3:1}, i becomes -4.
        boolean backward = i < 0 ? true : false;
        int j;
        if (backward) {
            j = fromPosition - 1;
        } else {
            j = fromPosition;
        }
        int k;
        if (backward)
        {
            k = toPosition - 1;
        }
        else
        {
            k = toPosition;
        }
        // Skip over the duplicate rows recorded between the two positions
        do
        {
            if (this.duplicateCounts.containsKey(j))
            {
                if (backward) {
                    i -= this.duplicateCounts.get(j).intValue();
                } else {
                    i += this.duplicateCounts.get(j).intValue();
                }
            }
            if (backward) {
                j--;
            } else {
                j++;
            }
        }
        while (j != k);
        return this.getCursorAt(i);
    }

    protected void refresh()
    {
        super.refresh();
        // The old counts describe the previous data, so they are dropped before the recount.
        this.duplicateCounts.clear();
        this.countDuplicates();
    }
}
