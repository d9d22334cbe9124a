/*
 * Tests SchemaBuilder and the SchemaMigrator it releases, against a fresh in-memory SQLite
 * database. The definition targets version 2, and each column, index and migration carries the
 * version it belongs to; the index notes_old is given a second version number and is expected to
 * be gone at version 2. One test builds version 1, adds a row, upgrades to 2 and checks the row
 * survived, the new column took its default and the migration's statements ran. The other starts
 * from a table that clashes with the definition and checks that ensureVersion rebuilds it.
 */
package com.garrobex.common.database.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemaBuilderTest {
    /**
     * create(null) opens an in-memory database; JUnit makes a new test instance per method, so
     * each test starts with an empty one.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds the same definition for both tests: the notes table, two indexes and a migration
     * registered at version 2.
     */
    private static SchemaMigrator schema() {
        // 2 is the highest version this definition describes.
        SchemaBuilder builder = new SchemaBuilder(2);
        // The first number on each call is the version the item starts at; body arrives in version
        // 2 with DEFAULT '', which fills rows that already exist when the column is added.
        builder.beginTable(1, "notes")
                .addTableColumn(1, "_id", "INTEGER PRIMARY KEY")
                .addTableColumn(1, "title", "TEXT")
                .addTableColumn(2, "body", "TEXT DEFAULT ''")
                .addIndex(1, "notes_title", "ON notes(title)")
                .addIndex(1, 2, "notes_old", "ON notes(_id, title)")
                .addMigration(2, new SqlMigration("CREATE TABLE log(step TEXT)",
                        "INSERT INTO log VALUES ('after')"));
        // Turns the builder's collected definition into the migrator used by the tests.
        return builder.releaseDefinition();
    }

    @Test
    public void createsTablesAndIndexThenMigratesToTheNextVersion() {
        SchemaMigrator migrator = schema();
        // Builds the version 1 schema on the empty database.
        migrator.migrate(1, db);
        assertTrue(migrator.isSchemaValid(1, db));
        // The version 1 schema lacks what version 2 adds, so it does not pass as valid for version
        // 2.
        assertFalse(migrator.isSchemaValid(2, db));
        assertEquals(1, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type='index' AND name='notes_title'", null));
        assertEquals(1, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type='index' AND name='notes_old'", null));
        // A row written before the upgrade, to show data is carried through it.
        db.execSQL("INSERT INTO notes(_id, title) VALUES (?, ?)", new Object[] {7, "kept"});

        // Moves the schema from version 1 to version 2 in place.
        migrator.upgrade(1, 2, db);

        assertTrue(migrator.isSchemaValid(2, db));
        // The index that version 2 no longer declares is gone.
        assertEquals(0, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type='index' AND name='notes_old'", null));
        // Reads back the pre-upgrade row: same id and title, and body filled with the '' default.
        Cursor c = db.rawQuery("SELECT _id, title, body FROM notes", null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
            assertEquals("kept", c.getString(1));
            assertEquals("", c.getString(2));
        } finally {
            c.close();
        }
        // The migration's apply ran before the schema change and its revert after it.
        assertEquals("after", DatabaseUtils.stringForQuery(db, "SELECT step FROM log", null));
    }

    @Test
    public void ensureVersionRebuildsASchemaItCannotUpgrade() {
        // A notes table whose columns do not match the definition.
        db.execSQL("CREATE TABLE notes(other TEXT)");
        SchemaMigrator migrator = schema();
        // ensureVersion returns false here, when the schema did not already match version 2, and
        // leaves behind a schema valid for 2.
        assertFalse(migrator.ensureVersion(2, db));
        assertTrue(migrator.isSchemaValid(2, db));
        // A second call on the now-valid schema returns true.
        assertTrue(migrator.ensureVersion(2, db));
    }
}
