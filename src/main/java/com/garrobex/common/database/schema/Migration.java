package com.garrobex.common.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * An interface defining the contract for a Migration object.
 */
public interface Migration {
    /**
     * Migrate to the version defined by the toVersion parameter.
     */
    void apply(final int toVersion, final SQLiteDatabase database);

    /**
     * Revert the version defined by the toVersion parameter.
     */
    void revert(final int toVersion, final SQLiteDatabase database);
}
