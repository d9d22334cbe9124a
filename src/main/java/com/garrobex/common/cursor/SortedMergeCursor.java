/*
 * Interleaves the children in an order set by a CursorComparator instead of placing them end to
 * end. Each child holds its own position on the row it would offer next. Each step of getCursorAt
 * advances the child that supplied the current row, then picks the lowest of the children's rows
 * going forward or the highest going backward. onMove steps from the last position and caches the
 * child positions reached, in an LRU cache per position, so later visits restore them instead of
 * stepping; refresh empties that cache.
 */
package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.LruCache;

import com.garrobex.common.cursor.compare.CursorComparator;
import com.google.common.base.Preconditions;

import java.util.Arrays;

public class SortedMergeCursor
        extends MergeCursor2
{
    protected final CursorComparator comparator;
    private static final int CACHE_SIZE = 100;
    /**
     * Maps a merged position to the delegate index, child positions and direction recorded when
     * that position was reached.
     */
    private final LruCache<Integer, CursorState> positionCache;
    /**
     * Last merged position reached; seekCursor measures the next move from here.
     */
    private int mPos = -1;
    private boolean forward = true;

    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds, int cacheSize, Bundle bundle)
    {
        super(cursors, encodeIds, bundle);
        this.comparator = comparator;
        Preconditions.checkNotNull(comparator, "Comparator is null");
        // LruCache throws IllegalArgumentException for a cacheSize of 0 or less.
        positionCache = new LruCache(cacheSize);
    }

    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator)
    {
        this(cursors, comparator, true);
    }

    public SortedMergeCursor(Cursor[] cursors, CursorComparator comparator, boolean encodeIds){this(cursors, comparator, true, CACHE_SIZE, null);}

    /**
     * Entry i of the result matches this.cursors[i]; restorePositions expects the same layout.
     */
    protected int[] getPositions()
    {
        int[] positions = new int[this.cursors.length];
        for (int i = 0; i < this.cursors.length; i++) {
            positions[i] = this.cursors[i].getPosition();
        }
        return positions;
    }

    protected void restorePositions(int[] positions)
    {
        for (int i = 0; i < this.cursors.length; i++)
        {
            this.cursors[i].moveToPosition(positions[i]);
        }
    }

    private CursorState saveState(Cursor cursor, boolean forward)
    {
        CursorState state;
        if (cursor != null)
        {
            state = new CursorState();
            state.cursorIndex = indexOfCursor(cursor);
            state.positions = getPositions();
            state.forward = forward;
        }
        else
        {
            state = null;
        }
        return state;
    }

    protected Cursor seekCursor(int fromPosition, int toPosition)
    {
        return getCursorAt(toPosition - fromPosition);
    }

    protected Cursor getCursorAt(int offset)
    {
        boolean moveForward = offset >= 0;
        // When the direction changes, step the other cursors onto their next candidate rows
        if (moveForward != this.forward) {
            for (Cursor cursor : this.cursors) {
                if ((moveForward) && (cursor != this.mCursor) && (!cursor.isAfterLast()))
                {
                    cursor.moveToNext();
                }
                else if ((!moveForward) && (cursor != this.mCursor) && (!cursor.isBeforeFirst())) {
                    cursor.moveToPrevious();
                }
            }
        }
        // Example with an ascending comparator, A = [1, 4] and B = [2, 3], starting before the
        // first row: step 1 puts both on their first rows and picks A(1). Step 2 moves A to 4 and
        // picks B(2). Step 3 moves B to 3 and picks B(3). Step 4 moves B past its end, which drops
        // it from the candidates, and picks A(4).
        for (int i = 0; i < Math.abs(offset); i++)
        {
            // A delegate still before its first row or past its last is not moved; the candidate
            // pass below puts it on an edge row.
            if ((this.mCursor != null) && (!this.mCursor.isBeforeFirst()) && (!this.mCursor.isAfterLast())) {
                if (moveForward) {
                    this.mCursor.moveToNext();
                } else {
                    this.mCursor.moveToPrevious();
                }
            }
            Cursor[] candidates = new Cursor[this.cursors.length];
            Arrays.fill(candidates, null);
            int j = -1;
            for (Cursor cursor : this.cursors) {
                // Going forward, a child still before its first row is moved onto it; going
                // backward, one past its end is moved onto its last row. Only children then
                // sitting on a real row are candidates.
                if (((!moveForward) || (!cursor.isBeforeFirst()) || (cursor.moveToFirst())) && ((moveForward) || (!cursor.isAfterLast()) || (cursor.moveToLast())) && (!cursor.isBeforeFirst()) && (!cursor.isAfterLast()) && (cursor.getCount() != 0))
                {
                    j++;
                    candidates[j] = cursor;
                }
            }
            Cursor next;
            if (j != -1)
            {
                Arrays.sort(candidates, 0, j + 1, this.comparator);
                next = moveForward ? candidates[0] : candidates[j];
            }
            else
            {
                next = null;
            }
            // When no child has a row left, mCursor keeps its previous value.
            if (next != null) {
                this.mCursor = next;
            }
        }
        this.forward = moveForward;
        return this.mCursor;
    }

    private Cursor findEdgeCursor(boolean first)
    {
        Cursor[] candidates = new Cursor[this.cursors.length];
        Arrays.fill(candidates, null);
        int i = -1;
        for (Cursor cursor : this.cursors) {
            if (((!first) || (!cursor.isBeforeFirst()) || (cursor.moveToFirst())) && ((first) || (!cursor.isAfterLast()) || (cursor.moveToLast())) && (!cursor.isBeforeFirst()) && (!cursor.isAfterLast()) && (cursor.getCount() != 0))
            {
                i++;
                candidates[i] = cursor;
            }
        }
        Cursor edgeCursor = null;
        if (i != -1)
        {
            Arrays.sort(candidates, 0, i + 1, this.comparator);
            edgeCursor = first ? candidates[0] : candidates[i];
        }
        return edgeCursor;
    }

    private Cursor restoreState(CursorState state)
    {
        restorePositions(state.positions);
        this.forward = state.forward;
        return this.cursors[state.cursorIndex];
    }

    /**
     * On a cache miss, seeks from mPos; if that yields no child, the previous snapshot is put
     * back. Only newly computed positions are cached, and the method returns true in every case.
     */
    public boolean onMove(int oldPosition, int newPosition)
    {
        CursorState previousState = saveState(this.mCursor, this.forward);
        CursorState cachedState = this.positionCache.get(newPosition);
        if (cachedState == null) {
            this.mCursor = seekCursor(this.mPos, newPosition);
        } else {
            this.mCursor = restoreState(cachedState);
        }
        if (this.mCursor == null) {
            restoreState(previousState);
        } else if (cachedState == null) {
            this.positionCache.put(newPosition, saveState(this.mCursor, this.forward));
        }
        this.mPos = newPosition;
        return true;
    }

    /**
     * Cached snapshots hold positions into the old data, so all of them are evicted.
     */
    protected void refresh()
    {
        super.refresh();
        this.positionCache.evictAll();
    }

    private final class CursorState
    {
        public boolean forward;
        public int cursorIndex = 0;
        public int[] positions = null;
    }
}
