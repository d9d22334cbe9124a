package com.garrobex.common.content;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;

/**
 * A cursor which caches representations of its current row when the {@link #getObject()} member is called and will
 * return the cached representation whenever appropriate.
 * <p>
 * The cache of object representations is not cleared until the cursor is closed with the {@link #close()} method.
 * <p>
 * NOTE: This {@link android.database.Cursor} cannot guarantee that the underlying data will not change. It is up to the
 * application to ensure that the underlying data does not change. If changes to the cursor might happen, it is possible
 * that the de-serialized objects will be incorrect from the point after the data was changed.
 * @param <T> The type of object to which cursor rows will be converted.
 */
public class CachedCursor<T> extends CursorWrapper {
    /**
     * Keyed by cursor position. Null when the wrapped cursor was null, which is why getObject()
     * and fillCache() return early in that case.
     */
    final SparseArray<T> cache;
    final CursorMapper<T> mapper;

    public CachedCursor(final Cursor cursor, final CursorMapper<T> mapper) {
        super(cursor);
        if(cursor != null) {
            cache = new SparseArray<>(cursor.getCount());
        } else {
            cache = null;
        }
        this.mapper = mapper;
    }

    public final T getObject() {
        final Cursor cur = getWrappedCursor();
        if(cur == null) return null;

        final int pos = cur.getPosition();
        T result = cache.get(pos);
        // A null result from map() is never cached, so that row is mapped again on the next call.
        if(result != null) return result;

        result = mapper.map(cur);
        cache.put(pos, result);

        return result;
    }

    final void fillCache() {
        final Cursor cur = getWrappedCursor();
        if(cur == null) return;

        // Leaves the cursor on its last row or past it; the caller's position is not restored.
        if(!cur.moveToFirst()) return;

        do {
            final Cursor cur2 = getWrappedCursor();
            if(cur2 == null) continue;

            final int pos = cur2.getPosition();
            if(cache.get(pos) != null) continue;

            final T result = mapper.map(cur2);
            cache.put(pos, result);
        } while (cur.moveToNext());
    }

    /**
     * Closes the cursor. The data cache will be cleared at this point.
     */
    @Override
    public void close() {
        super.close();
        // Throws NullPointerException if the wrapped cursor was null, since cache is then null.
        cache.clear();
    }
}
