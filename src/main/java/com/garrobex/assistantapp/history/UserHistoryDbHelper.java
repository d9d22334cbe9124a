/*
 * Creates and versions the SQLite store behind the user history provider, holding a single shared
 * helper in a static field. The table uses the column names the contract lists plus an
 * opened-timestamp column. An insert trigger cuts the row count back to the provider's history
 * limit. Any version change, up or down, drops the table and rebuilds it, so stored history is
 * discarded.
 */
package com.garrobex.assistantapp.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.garrobex.assistantapp.history.UserHistoryContract.Columns;
import com.garrobex.common.util.Logger;

/**
 * Helper class for the [UserHistoryProvider] to manage the SQLite database connection.
 */
public class UserHistoryDbHelper extends SQLiteOpenHelper {

    private static final String TAG = UserHistoryDbHelper.class.getSimpleName();

    /**
     * Raising or lowering this number makes the next open call onUpgrade or onDowngrade, and both
     * of those wipe the table.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Set by getInstance on its first call; later calls return this object even when given a
     * different context or name.
     */
    private static UserHistoryDbHelper instance;
    private static final String TRIGGER_NAME = "history_count_limit";

    // Keeps only the most recently opened entries once the history limit is exceeded
    private static final String CREATE_TRIGGER_SQL =
            "CREATE TRIGGER " + TRIGGER_NAME + " AFTER INSERT ON " + Columns.TABLE_NAME
                    + " WHEN (SELECT COUNT(*) FROM " + Columns.TABLE_NAME + ") > "
                    + String.valueOf(UserHistoryProvider.HISTORY_LIMIT)
                    + " BEGIN"
                    + "    DELETE FROM " + Columns.TABLE_NAME
                    + "     WHERE " + Columns.TABLE_NAME + "." + BaseColumns._ID
                    + "     NOT IN (SELECT "
                    + Columns.TABLE_NAME + "." + BaseColumns._ID
                    + "     FROM " + Columns.TABLE_NAME
                    + " ORDER BY " + Columns.TABLE_NAME + "."
                    + Columns.RESULT_OPENED_TIMESTAMP_COLUMN
                    + "     DESC LIMIT "
                    + String.valueOf(UserHistoryProvider.HISTORY_LIMIT) + ");"
                    + "  END;";

    /**
     * Opens the database, creating it if needed.
     *
     * @param context Context used to open or create the database
     * @param name    The database name
     */
    private UserHistoryDbHelper(Context context, String name) {
        //create the database if it does not exists on the phone
        super(context, name, null, DATABASE_VERSION);
        // Opening here makes onCreate, onUpgrade or onDowngrade run during construction rather
        // than at the provider's first read or write.
        getWritableDatabase();
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param context Context used to open or create the database
     * @param name    The database name
     */
    public static UserHistoryDbHelper getInstance(Context context, String name) {
        if (instance == null) {
            instance = new UserHistoryDbHelper(context, name);
        }
        return instance;
    }

    /**
     * IF NOT EXISTS means a repeated call leaves an existing table and its rows in place. The
     * AUTOINCREMENT key keeps ids of deleted rows, such as those removed by the trigger, from
     * being handed out again.
     */
    static void createTables(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + UserHistoryContract.Columns.TABLE_NAME
                + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "account_id integer, " +
                "mime_type text, " +
                "duid integer, " +
                "uri text, " +
                "primary_text text, " +
                "secondary_text text, " +
                "tertiary_text text, " +
                "timestamp integer, " +
                "state integer, " +
                "group_id text, " +
                "imageuri text, " +
                "viewinfo text, " +
                "isenterprise text, " +
                "category_id text, " +
                "imagedata blob, " +
                "data blob, " +
                "action text, " +
                "profile_value integer, " +
                UserHistoryContract.Columns.SEARCH_TERM_COLUMN + " text, " +
                UserHistoryContract.Columns.RESULT_OPENED_TIMESTAMP_COLUMN + " integer);";

        db.execSQL(sql);
        db.execSQL("DROP TRIGGER IF EXISTS " + UserHistoryContract.Columns.TABLE_NAME + "." +
                TRIGGER_NAME);
        // With HISTORY_LIMIT at 20, the 21st insert fires the trigger, which keeps the 20 rows
        // with the latest opened timestamp and deletes the rest. SQLite sorts NULL lowest, so rows
        // with no opened timestamp are the first to go.
        db.execSQL(CREATE_TRIGGER_SQL);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG,
                "Upgrading database from version " + oldVersion +
                        " to " + newVersion + ", which will destroy all old data");
        // Dropping the table also drops the triggers attached to it, so onCreate can recreate both
        // from scratch.
        db.execSQL("DROP TABLE IF EXISTS " + UserHistoryContract.Columns.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG,
                "Downgrading database from version " + oldVersion +
                        " to " + newVersion + ", which will destroy all old data");
        // SQLiteOpenHelper's default downgrade throws; this override discards the data and
        // rebuilds instead.
        db.execSQL("DROP TABLE IF EXISTS " + UserHistoryContract.Columns.TABLE_NAME);
        onCreate(db);
    }
}
