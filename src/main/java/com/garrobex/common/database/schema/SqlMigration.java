/*
 * Runs one fixed SQL statement on apply and another on revert through execSQL, ignoring the target
 * version; a null statement makes that direction do nothing.
 */
package com.garrobex.common.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Implements a {@link Migration} from two SQL statements.
 */
public class SqlMigration implements Migration {
    private final String upSql;
    private final String downSql;

    public SqlMigration(final String upSql, final String downSql) {
        this.upSql = upSql;
        this.downSql = downSql;
    }

    @Override
    public void apply(int toVersion, SQLiteDatabase database) {
        if(upSql != null) {
            database.execSQL(upSql);
        }
    }

    @Override
    public void revert(int toVersion, SQLiteDatabase database) {
        if(downSql != null) {
            database.execSQL(downSql);
        }
    }
}
