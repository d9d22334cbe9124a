/*
 * Presents several cursors end to end as one cursor: positions run through the first non-null
 * child, then the next, and column reads go to whichever child mCursor names. onMove picks that
 * child from the running total of child counts. A DataSetObserver registered on every child calls
 * refresh to recompute the total and the delegate after a child changes. With encodeIds set, the
 * _id column is rewritten so that ids from different children stay distinct.
 */
package com.garrobex.common.cursor;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.os.Bundle;

import com.garrobex.common.util.Logger;
import com.google.common.base.Preconditions;

public class MergeCursor2
        extends AbstractCursor
{
    private static final String TAG = "MergeCursor";
    /**
     * Rows kept before the requested position when fast-filling a CursorWindow.
     */
    private static final int FILL_WINDOW_MARGIN = 100;
    private DataSetObserver mObserver = new DataSetObserver()
    {
        public void onChanged()
        {
            MergeCursor2.this.refresh();
        }

        public void onInvalidated()
        {
            MergeCursor2.this.refresh();
        }
    };
    private boolean fastFillEnabled = true;
    private int mCount = 0;
    /**
     * Index of _id in the first child, or -1 when it has no columns or no such column; getLong and
     * getString rewrite only this column.
     */
    private int idColumn = -1;
    protected final Cursor[] cursors;
    /**
     * Child that column reads go to; it starts as the first non-null child and is moved by onMove
     * and refresh.
     */
    protected Cursor mCursor = null;
    private final boolean encodeIds;

    public MergeCursor2(Cursor[] cursors, boolean encodeIds, Bundle bundle)
    {
        this.cursors = cursors;
        Preconditions.checkNotNull(cursors);
        Preconditions.checkArgument(cursors.length > 0);
        this.encodeIds = encodeIds;

        CursorUtils.setCursorExtras(this, bundle);

        // Null entries are skipped, but the array keeps them, so indexes from indexOfCursor, and
        // the bits set by getId, follow the caller's layout.
        for (Cursor nextCursor : this.cursors) {
            if (nextCursor == null) continue;
            if (this.mCursor == null) {
                this.mCursor = nextCursor;
            }
            nextCursor.registerDataSetObserver(this.mObserver);

            this.mCount += nextCursor.getCount();
        }
        if (this.mCursor == null) {
            throw new IllegalArgumentException("Cursor array contains all null arrays");
        }
        // Column names and the _id index come from the first non-null child.
        if (this.mCursor.getColumnCount() > 0) {
            this.idColumn = this.mCursor.getColumnIndex("_id");
        }
    }

    public MergeCursor2(Cursor[] cursors)
    {
        this(cursors, false);
    }

    public MergeCursor2(Cursor[] cursors, boolean encodeIds){this(cursors, encodeIds, null);}

    /**
     * unregisterDataSetObserver throws IllegalStateException for an observer that is not
     * registered; that is ignored, and finally still closes the child. Children that are already
     * closed are left alone.
     */
    public void close()
    {
        for (Cursor cursor: this.cursors) {
            if ((cursor != null) && (!cursor.isClosed())) {
                try
                {
                    cursor.unregisterDataSetObserver(this.mObserver);
                }
                catch (IllegalStateException ignored) {}finally
                {
                    cursor.close();
                }
            }
        }
        super.close();
    }

    public void deactivate()
    {
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                cursor.deactivate();
            }
        }
        super.deactivate();
    }

    public String[] getColumnNames()
    {
        return this.mCursor.getColumnNames();
    }

    public byte[] getBlob(int column)
    {
        return this.mCursor.getBlob(column);
    }

    public int getCount()
    {
        return this.mCount;
    }

    public double getDouble(int column)
    {
        return this.mCursor.getDouble(column);
    }

    public float getFloat(int column)
    {
        return this.mCursor.getFloat(column);
    }

    private long getId()
    {
        // Clears the top bits of the id and marks the source cursor's index in them
        if (this.encodeIds) {
            // With 2 children, the mask keeps the low 61 bits and the child at index i sets bit 63
            // - i; id 5 from the child at index 1 becomes 5 | 1L << 62 = 0x4000000000000005.
            return this.mCursor.getLong(this.idColumn) & (-1L << 63 - this.cursors.length ^ 0xFFFFFFFFFFFFFFFFL) | 1L << 63 - indexOfCursor(this.mCursor);
        }
        return this.mCursor.getLong(this.idColumn);
    }

    public int getInt(int column)
    {
        return this.mCursor.getInt(column);
    }

    public long getLong(int column)
    {
        if (column == this.idColumn) {
            return getId();
        }
        return this.mCursor.getLong(column);
    }

    public short getShort(int column)
    {
        return this.mCursor.getShort(column);
    }

    public String getString(int column)
    {
        if (column == this.idColumn) {
            return Long.toString(getId());
        }
        return this.mCursor.getString(column);
    }

    public int getType(int column)
    {
        return this.mCursor.getType(column);
    }

    public boolean getWantsAllOnMoveCalls()
    {
        return true;
    }

    public int indexOfCursor(Cursor cursor)
    {
        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] == cursor) {
                return i;
            }
        }
        return -1;
    }

    public boolean isNull(int column)
    {
        return this.mCursor.isNull(column);
    }

    public void fillWindow(int position, CursorWindow window)
    {
        if (this.fastFillEnabled)
        {
            // Example: for position 250, filling starts at 150 so the 100 rows before it are
            // cached too. If the window takes only 80 rows, 150 + 80 <= 250, so the window is
            // refilled from 250 and fast filling stays off for the life of this cursor.
            int i = Math.max(position - FILL_WINDOW_MARGIN, 0);
            super.fillWindow(i, window);
            if (i + window.getNumRows() <= position)
            {
                this.fastFillEnabled = false;
                super.fillWindow(position, window);
            }
        }
        else
        {
            super.fillWindow(position, window);
        }
    }

    public boolean onMove(int oldPosition, int newPosition)
    {
        // Example with child counts 3 and 4 and newPosition 5: the first child fails 5 < 3 and i
        // becomes 3; the second passes 5 < 7, becomes mCursor and moves to its row 2. A position
        // past the total leaves mCursor unchanged and returns false.
        int i = 0;
        Cursor target = null;
        for (Cursor cursor : this.cursors) {
            if (cursor != null)
            {
                if (newPosition < cursor.getCount() + i)
                {
                    this.mCursor = cursor;
                    target = cursor;
                    break;
                }
                i += cursor.getCount();
            }
        }
        return target != null ? target.moveToPosition(newPosition - i) : false;
    }

    public void registerContentObserver(ContentObserver observer)
    {
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                cursor.registerContentObserver(observer);
            }
        }
    }

    /**
     * Observers are attached to each child, not to this cursor, so they fire on each child's
     * change.
     */
    public void registerDataSetObserver(DataSetObserver observer)
    {
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                cursor.registerDataSetObserver(observer);
            }
        }
    }

    /**
     * Stops at the first child whose requery fails, leaving later children unrequeried, and
     * reports false.
     */
    public boolean requery()
    {
        for (Cursor cursor : this.cursors) {
            if ((cursor != null) && (!cursor.requery())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs from mObserver. Closed children are logged and left out of both the count and the
     * choice of delegate, so the count shrinks after a child closes.
     */
    protected void refresh()
    {
        this.mCursor = null;
        this.mCount = 0;
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                if (cursor.isClosed())
                {
                    Logger.d("MergeCursor", "cursor closed " + cursor);
                }
                else
                {
                    if (this.mCursor == null) {
                        this.mCursor = cursor;
                    }
                    this.mCount += cursor.getCount();
                }
            }
        }
    }

    /**
     * Only the current delegate sees the extras.
     */
    public Bundle respond(Bundle extras)
    {
        return this.mCursor.respond(extras);
    }

    public void unregisterContentObserver(ContentObserver observer)
    {
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                cursor.unregisterContentObserver(observer);
            }
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        for (Cursor cursor : this.cursors) {
            if (cursor != null) {
                cursor.unregisterDataSetObserver(observer);
            }
        }
    }
}
