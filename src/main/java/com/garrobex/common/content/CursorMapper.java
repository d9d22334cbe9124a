package com.garrobex.common.content;

import android.database.Cursor;

/**
 * An interface for mapping/translating the current position in a {@link android.database.Cursor} to an
 * object of the specified type.
 */
public interface CursorMapper<T> {
    /**
     * Maps the cursor's current row without moving the cursor.
     */
    T map(final Cursor cursor);
}
