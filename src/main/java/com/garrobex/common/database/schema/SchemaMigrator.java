package com.garrobex.common.database.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mechanism for migrating SQLite database schemas based on defined schema objects and migrations
 * associated with each version of the schema. Each instance contains the declarative schema
 * definition for a particular version of a database.
 */
public final class SchemaMigrator {

    public static final int NO_VERSION = -1;

    /**
     * The top-level table, view, trigger and index objects in the migration.
     */
    final ArrayList<SchemaObject> schemaObjects = new ArrayList<>();
    final ArrayList<TableObject> tableObjects = new ArrayList<>();

    /**
     * Migration implementations for specific versions of the schema. Additional schema changes
     * defined in the migrations will be applied in the order they were added.
     */
    final SparseArray<ArrayList<Migration>> migrations = new SparseArray<>();

    /**
     * The highest schema version defined by this migrator.
     */
    private final int mVersion;

    /**
     * Insert position for table objects; all other objects are added after any table objects
     * defined thus far, so that views and triggers always come after their underlying tables.
     */
    private int tableInsertIndex = 0;

    /**
     * Create a migrator definition for a database provider version.
     */
    SchemaMigrator(int version) {
        mVersion = version;
    }

    /**
     * Create the current version of the database schema in the provided database from scratch.
     */
    public void migrate(final int version, final SQLiteDatabase database) {
        // Versions run from 1 up to the highest version this migrator defines.
        if (version > mVersion || version < 1) {
            throw new IllegalArgumentException("Invalid version:" + version);
        }
        // The result of exec is discarded because migrate returns nothing.
        runInTransaction(database, new Transaction() {
            @Override
            public boolean exec() {
                applyObjects(schemaObjects, 0, version, database);
                return false;
            }
        });
    }

    /**
     * Clear all user objects from a database.
     */
    public void dropAll(final SQLiteDatabase database) {
        runInTransaction(database, new Transaction() {
            @Override
            public boolean exec() {
                dropObjects(database);
                return true;
            }
        });
    }

    public void upgrade(final int oldVersion, final int newVersion, final SQLiteDatabase database) {
        // Requires 1 <= oldVersion < newVersion <= mVersion. Equal versions and downgrades are
        // rejected.
        if (newVersion > mVersion || newVersion < 1 ||
                oldVersion < 1 || oldVersion > mVersion ||
                oldVersion >= newVersion) {
            throw new IllegalArgumentException("Invalid upgrade versions: "
                    + oldVersion + ", " + newVersion);
        }
        runInTransaction(database, new Transaction() {
            @Override
            public boolean exec() {
                /**
                 * Perform migration in versions steps, dropping objects that have become obsolete,
                 * or were modified in the new version. Runs any defined migrations associated with
                 * the new version.
                 */
                int fromVersion = oldVersion;
                for (int toVersion = fromVersion + 1; toVersion <= newVersion; ++toVersion) {

                    // Skip steps that have no explicit changes and no changes to schema objects.
                    ArrayList<Migration> stepMigrations = migrations.get(toVersion);
                    ArrayList<Migration> laterMigrations =
                            (toVersion < newVersion) ? migrations.get(toVersion + 1) : null;
                    // An intermediate step is skipped only when neither it nor the next version
                    // has migrations. The final step always runs. fromVersion is not advanced on a
                    // skip, so the next step that does run covers several versions at once. For
                    // example, going from 1 to 4 with migrations only at 4: step 2 is skipped,
                    // step 3 runs from 1 to 3 because version 4 has migrations, and step 4 runs
                    // from 3 to 4.
                    if (toVersion != newVersion
                            && (stepMigrations == null || stepMigrations.size() == 0)
                            && (laterMigrations == null || laterMigrations.size() == 0)) {
                        continue;
                    }

                    // Migrations are applied before anything is dropped or created, so they can
                    // still reach the old objects and data.
                    if (stepMigrations != null) {
                        for (Migration migration : stepMigrations) {
                            migration.apply(toVersion, database);
                        }
                    }

                    // Clear any objects that are being replaced by other versions.
                    dropRemoved(schemaObjects, fromVersion, toVersion, database);

                    // Call migrate on every table to perform custom migration actions. Can often
                    // switch on the toVersion state in order to only migrate specific versions.
                    for (TableObject table : tableObjects) {
                        // Each table decides for itself, from the two versions, whether it needs
                        // to add columns or rebuild.
                        table.migrate(fromVersion, toVersion, database);
                    }

                    // Add all new schema objects.
                    applyObjects(schemaObjects, fromVersion, toVersion, database);

                    // Revert runs only after the new objects exist. This lets a migration finish
                    // its work against the new schema, for example moving data it saved aside back
                    // in.
                    if (stepMigrations != null) {
                        for (Migration migration : stepMigrations) {
                            migration.revert(toVersion, database);
                        }
                    }
                    // Each step that runs starts from the last version actually reached, not from
                    // toVersion - 1.
                    fromVersion = toVersion;
                }
                return true;
            }
        });
    }

    public boolean isSchemaValid(int version, SQLiteDatabase database) {
        /**
         * Read each member of the in database schema into a hash map and match each as a token
         * stream from the declaration. Check for both missing and extra declarations.
         */
        HashMap<String, String> schema = readSchema(database);
        // First pass: each object active at this version must exist and match its declaration.
        // Matched entries are removed from the map.
        for (SchemaObject object : schemaObjects) {
            String entry = schema.get(object.mName);
            if (object.isActiveAt(version)) {
                if (entry == null || !object.matches(version, entry)) {
                    return false;
                }
                schema.remove(object.mName);
            }
        }
        // Second pass: an object that is inactive at this version must be absent. Entries in
        // sqlite_master that no object declares are ignored.
        for (SchemaObject object : schemaObjects) {
            String entry = schema.get(object.mName);
            if (!object.isActiveAt(version) && entry != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the database schema matches the definition for a version, and fix it up if it
     * doesn't, preferring upgrades over downgrades and dropping the schema if necessary.
     */
    public boolean ensureVersion(final int version, final SQLiteDatabase database) {
        return runInTransaction(database, new Transaction() {
            @Override
            public boolean exec() {
                // Looks for the highest older version the database matches and upgrades from
                // there. If no older version matches, or the upgrade still does not give a valid
                // schema, it drops everything and builds from scratch. Returns false only when the
                // schema was rebuilt. All of this happens in one transaction.
                if (!isSchemaValid(version, database)) {
                    int maybeVersion = NO_VERSION;
                    // Searching downward picks the nearest older valid version, which needs the
                    // fewest upgrade steps.
                    for (int v = version - 1; v >= 1; --v) {
                        if (isSchemaValid(v, database)) {
                            maybeVersion = v;
                            break;
                        }
                    }
                    if (maybeVersion != NO_VERSION) {
                        upgrade(maybeVersion, version, database);
                    }
                    if (!isSchemaValid(version, database)) {
                        dropAll(database);
                        migrate(version, database);
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Create all objects at the given version.
     */
    private void createObjects(int version, SQLiteDatabase database) {
        applyObjects(schemaObjects, 0, version, database);
    }

    /**
     * Drop all top-level schema objects.
     */
    private void dropObjects(SQLiteDatabase database) {
        // Drops in list order, so tables go first. Every drop statement uses IF EXISTS, so objects
        // that are not present cause no error.
        for (SchemaObject object : schemaObjects) {
            database.execSQL(object.dropSql());
        }
    }

    /**
     * Clear schema objects that are obsolete from a given version to the next version and perform
     * basic upgrade operations. Additional upgrade operations should be implemented by Migration
     * objects that can maintain and migrate old data.
     */
    private void upgradeObjects(int oldVersion, int newVersion, SQLiteDatabase database) {
        // Clear any schema objects that are being replaced by other versions.
        for (SchemaObject object : schemaObjects) {
            // Only objects that were present at oldVersion and are absent at newVersion are
            // dropped.
            if (!object.isActiveAt(newVersion) && object.isActiveAt(oldVersion)) {
                object.drop(database);
            }
        }

        // Call migrate on every table to perform custom migration actions. Can often switch on the
        // newVersion state in order to only migrate specific versions.
        for (TableObject table : tableObjects) {
            table.migrate(oldVersion, newVersion, database);
        }

        // Add all new schema objects.
        applyObjects(schemaObjects, oldVersion, newVersion, database);
    }

    /**
     * Follows the same step and skip rules as upgrade, including apply before the schema changes
     * and revert after them.
     */
    private void runMigrations(int fromVersion, int toVersion, SQLiteDatabase database) {
        for (int v = fromVersion + 1; v <= toVersion; ++v) {
            ArrayList<Migration> versionMigrations = migrations.get(v);
            ArrayList<Migration> nextVersionMigrations =
                    (v < toVersion) ? migrations.get(v + 1) : null;
            boolean hasChanges = (v == toVersion)
                    || versionMigrations != null && versionMigrations.size() != 0
                    || nextVersionMigrations != null && nextVersionMigrations.size() != 0;
            if (hasChanges) {
                if (versionMigrations != null) {
                    for (Migration migration : versionMigrations) {
                        migration.apply(v, database);
                    }
                }
                for (SchemaObject object : schemaObjects) {
                    // An object is dropped when it was active at the last version reached and is
                    // inactive at v.
                    if (!object.isActiveAt(v)
                            && object.isActiveAt(fromVersion)){
                        object.drop(database);
                    }
                }
                for (TableObject table : tableObjects) {
                    table.migrate(fromVersion, v, database);
                }
                applyObjects(schemaObjects, fromVersion, v, database);
                if (versionMigrations != null) {
                    for (Migration migration : versionMigrations) {
                        migration.revert(v, database);
                    }
                }
                fromVersion = v;
            }
        }
    }

    /**
     * Check if the database schema matches the definition for a version, and fix it up if it
     * doesn't, preferring upgrades over downgrades and dropping the schema if necessary.
     */
    private boolean repairVersion(int version, SQLiteDatabase database) {
        // Same repair logic as ensureVersion, but without a transaction of its own. upgrade,
        // dropAll and migrate each open one when none is active.
        if (!isSchemaValid(version, database)) {
            int maybeVersion = NO_VERSION;
            for (int v = version - 1; v >= 1; --v) {
                if (isSchemaValid(v, database)) {
                    maybeVersion = v;
                    break;
                }
            }
            if (maybeVersion != NO_VERSION) {
                upgrade(maybeVersion, version, database);
            }
            if (!isSchemaValid(version, database)) {
                dropAll(database);
                migrate(version, database);
                return false;
            }
        }
        return true;
    }

    /**
     * Define a single schema object for use when creating the definition of a version.
     */
    void addSchemaObject(SchemaObject object) {
        if (object instanceof TableObject) {
            // Tables go in at tableInsertIndex, so every table stays ahead of every non-table
            // object in schemaObjects. For example, adding view V, then table A, then table B
            // gives [A, B, V]. Creation follows this order, so views and triggers are created
            // after the tables they use.
            schemaObjects.add(tableInsertIndex++, object);
            tableObjects.add((TableObject) object);
        } else {
            schemaObjects.add(object);
        }
    }

    /**
     * Add a migration to the schema for a specified version.
     */
    void addMigration(int version, Migration migration) {
        // Migrations for each version run in the order they were added.
        ArrayList<Migration> versionMigrations = migrations.get(version);
        if (versionMigrations == null) {
            versionMigrations = new ArrayList<>();
            migrations.put(version, versionMigrations);
        }
        versionMigrations.add(migration);
    }

    private static abstract class Transaction {
        /** Performs the work; the result is returned to the caller of runInTransaction. */
        public abstract boolean exec();
    }

    private static boolean runInTransaction(SQLiteDatabase database, Transaction transaction) {
        // Nested calls join the caller's transaction. That way ensureVersion can call upgrade,
        // dropAll and migrate, and all of them commit or roll back together.
        if (database.inTransaction()) {
            // Use the outer transaction if the caller is already in one.
            return transaction.exec();
        }
        try {
            database.beginTransaction();
            // If exec throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // work back. The value exec returns is passed straight through to the caller.
            boolean result = transaction.exec();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    private static HashMap<String, String> readSchema(SQLiteDatabase database) {
        // sqlite_master lists tables, indexes, views and triggers with their stored CREATE text.
        // Automatic indexes have a null sql value.
        Cursor cursor = database.rawQuery("SELECT name, sql FROM sqlite_master ", null);
        HashMap<String, String> entries = new HashMap<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        String sql = cursor.getString(1);
                        entries.put(name, sql);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    static void applyObjects(ArrayList<? extends SchemaObject> objects,
            int oldVersion, int newVersion, SQLiteDatabase database) {
        for (SchemaObject object : objects) {
            if (object.isActiveAt(newVersion)) {
                object.create(newVersion, database);
            }
        }
    }

    /**
     * Drop objects that are active at the old version but not at the new one.
     */
    private static void dropRemoved(ArrayList<? extends SchemaObject> objects,
            int oldVersion, int newVersion, SQLiteDatabase database) {
        for (SchemaObject object : objects) {
            if (!object.isActiveAt(newVersion) && object.isActiveAt(oldVersion)){
                object.drop(database);
            }
        }
    }

    public static abstract class SchemaObject {
        public final String mName;
        public final String definition;
        public final int minVersion;
        public final int maxVersion;

        SchemaObject(String name, String definition, int minVersion, int maxVersion) {
            mName = name;
            this.definition = definition;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
        }

        /**
         * Create an object using a database reference. Does nothing if the object already exists
         * and is not in a modified state (for table objects).
         */
        public void create(int version, SQLiteDatabase database) {
            database.execSQL(sqlFor(version));
        }

        public void drop(SQLiteDatabase database) {
            database.execSQL(dropSql());
        }

        /**
         * Check if the object is semantically the same as a particular version.
         */
        public boolean matches(int version, String entry) {
            // The CREATE text that SQLite stores leaves out IF NOT EXISTS, so it is removed from
            // the declaration before comparing. A null entry never matches.
            String sql = sqlFor(version).replace("IF NOT EXISTS ", "");
            if (entry != null) {
                SqlTokenizer tokens1 = new SqlTokenizer(entry);
                SqlTokenizer tokens2 = new SqlTokenizer(sql);
                while (tokens1.hasNext() && tokens2.hasNext()) {
                    if (tokens1.next() != tokens2.next()) {
                        return false;
                    }
                }
                // Both token streams must end together. A declaration that is only a prefix of the
                // stored text, or the reverse, does not match.
                return tokens1.hasNext() == tokens2.hasNext();
            }
            return false;
        }

        private static boolean sameTokens(String s1, String s2) {
            SqlTokenizer tokens1 = new SqlTokenizer(s1);
            SqlTokenizer tokens2 = new SqlTokenizer(s2);
            while (tokens1.hasNext() && tokens2.hasNext()) {
                if (tokens1.next() != tokens2.next()) {
                    return false;
                }
            }
            return tokens1.hasNext() == tokens2.hasNext();
        }


        /**
         * Checks if an object should be present at a given version. By default, present starting
         * from the version it was added and removed when the version reaches or exceeds one where
         * it was not defined (the removed version), if applicable
         */
        public boolean isActiveAt(int version) {
            // Active over a half-open range: from minVersion up to but not including maxVersion.
            // For example, min 2 and max 5 means active at 2, 3 and 4 but not at 5. NO_VERSION as
            // maxVersion means there is no upper bound.
            return (maxVersion == NO_VERSION || version < maxVersion) && version >= minVersion;
        }

        protected abstract String sqlFor(int version);

        protected abstract String dropSql();
    }

    public static class IndexObject extends SchemaObject {

        IndexObject(String name, String definition, int minVersion) {
            this(name, definition, minVersion, NO_VERSION);
        }

        IndexObject(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        protected String sqlFor(int version) {
            return "CREATE INDEX IF NOT EXISTS " + mName + ' ' + definition;
        }

        @Override
        protected String dropSql() {
            return "DROP INDEX IF EXISTS " + mName;
        }
    }

    public static class ViewObject extends SchemaObject {

        ViewObject(String name, String definition, int minVersion) {
            this(name, definition, minVersion, NO_VERSION);
        }

        ViewObject(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        protected String sqlFor(int version) {
            return "CREATE VIEW IF NOT EXISTS " + mName + " AS " + definition;
        }

        @Override
        protected String dropSql() {
            return "DROP VIEW IF EXISTS " + mName;
        }
    }

    public static class TriggerObject extends SchemaObject {

        TriggerObject(String name, String definition, int minVersion) {
            this(name, definition, minVersion, NO_VERSION);
        }

        TriggerObject(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, NO_VERSION);
        }

        @Override
        protected String sqlFor(int version) {
            return "CREATE TRIGGER IF NOT EXISTS " + mName + ' ' + definition;
        }

        @Override
        protected String dropSql() {
            return "DROP TRIGGER IF EXISTS " + mName;
        }
    }

    public static class TokenizerObject extends SchemaObject {
        private static final String TOKENIZER_NAME = "THE_TOKENIZER";

        TokenizerObject(String definition, int minVersion) {
            this(definition, minVersion, NO_VERSION);
        }

        TokenizerObject(String definition, int minVersion, int maxVersion) {
            super(TOKENIZER_NAME, definition, minVersion, NO_VERSION);
        }

        @Override
        protected String sqlFor(int version) {
            // Rendered as one more entry in the FTS4 column list, which is where the tokenize
            // option goes.
            return "TOKENIZE=" + definition;
        }

        @Override
        protected String dropSql() {
            // Members have no statement of their own; they are created and removed along with
            // their table.
            return null;
        }
    }

    public static class PrimaryKeyObject extends SchemaObject {
        PrimaryKeyObject(String definition, int minVersion) {
            this(definition, minVersion, NO_VERSION);
        }

        PrimaryKeyObject(String definition, int minVersion, int maxVersion) {
            super("primary_key", definition, minVersion, NO_VERSION);
        }

        @Override
        protected String sqlFor(int version) {
            return "PRIMARY KEY " + definition;
        }

        @Override
        protected String dropSql() {
            return null;
        }
    }

    public static class ConstraintObject extends SchemaObject {
        boolean omitName;

        ConstraintObject(String name, String definition, int minVersion) {
            this(name, definition, minVersion, NO_VERSION, false);
        }

        ConstraintObject(String name, String definition, int minVersion, int maxVersion) {
            this(name, definition, minVersion, maxVersion, false);
        }

        ConstraintObject(String name, String definition, int minVersion, int maxVersion,
                boolean omitName) {
            super(name, definition, minVersion, maxVersion);
            this.omitName = omitName;
        }

        @Override
        protected String sqlFor(int version) {
            StringBuilder builder = new StringBuilder();
            // With omitName set, the constraint is written with no CONSTRAINT name prefix.
            if (!omitName) {
                builder.append("CONSTRAINT " + mName + " ");
            }
            builder.append(definition);
            return builder.toString();
        }

        @Override
        protected String dropSql() {
            return null;
        }
    }

    public static class ColumnObject extends SchemaObject {

        ColumnObject(String name, String definition, int minVersion) {
            this(name, definition, minVersion, NO_VERSION);
        }

        ColumnObject(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        protected String sqlFor(int version) {
            return mName + ' ' + definition;
        }

        @Override
        protected String dropSql() {
            return null;
        }
    }

    public static class TableObject extends SchemaObject {

        private final ArrayList<ColumnObject> columns = new ArrayList<>();

        final ArrayList<SchemaObject> members = new ArrayList<>();
        /**
         * Reset to null whenever a member is added, so any cached statement text is never reused
         * after the members change.
         */
        String cachedSql = null;

        TableObject(String name, int minVersion, int maxVersion) {
            super(name, null, minVersion, maxVersion);
        }

        TableObject(String name, int minVersion) {
            this(name, minVersion, NO_VERSION);
        }

        public void addColumn(ColumnObject columnObject) {
            columns.add(columnObject);
            members.add(columnObject);
            cachedSql = null;
        }

        public void addConstraint(ConstraintObject constraint) {
            members.add(constraint);
            cachedSql = null;
        }

        public void addPrimaryKey(PrimaryKeyObject primaryKey) {
            members.add(primaryKey);
            cachedSql = null;
        }

        /**
         * Perform the most efficient migration as possible on this table from one version to
         * another. This will generally mean either adding the new columns to the existing table
         * using ALTER TABLE, or creating a new table and copying the data as necessary.
         *
         * This base implementation looks for cases where the new version is a strict superset of
         * the old one, where it can use ALTER TABLE to add columns.
         */
        void migrate(int fromVersion, int toVersion, SQLiteDatabase database) {
            // A table that did not exist at one of the two versions is left to applyObjects or the
            // drop pass.
            if (!isActiveAt(fromVersion) || !isActiveAt(toVersion)) {
                return;
            }
            // Look for differences between versions of this table.
            boolean schemasDiffer = false;
            // Any removed member means a rebuild. An added member means a rebuild too, unless it
            // is a column and the table can add columns in place.
            for (SchemaObject member : members) {
                if (member.isActiveAt(fromVersion) && !member.isActiveAt(toVersion)) {
                    schemasDiffer = true;
                    break;
                }
                if (!member.isActiveAt(fromVersion) && member.isActiveAt(toVersion)) {
                    // FTS tables return false from canAddColumnsInPlace, so any new column forces
                    // a rebuild for them.
                    if (!(member instanceof ColumnObject && canAddColumnsInPlace())) {
                        schemasDiffer = true;
                        break;
                    }
                }
            }

            if (schemasDiffer) {
                rebuildTable(fromVersion, toVersion, database);
            } else if (canAddColumnsInPlace()) {
                // This version has added some columns, add them in place.
                for (ColumnObject column : columns) {
                    if (!column.isActiveAt(fromVersion) && column.isActiveAt(toVersion)) {
                        addColumn(toVersion, column, database);
                    }
                }
            }
        }

        protected boolean canAddColumnsInPlace() {
            return true;
        }

        /**
         * Renames the old table aside, creates the new version under the original name, copies the
         * columns common to both versions, then drops the old copy. For example, old columns (a,
         * b) and new columns (a, c) copy only a. Column c gets its default value.
         */
        private void rebuildTable(int oldVersion, int newVersion, SQLiteDatabase database) {
            // Move old table aside and create new table, and move data.
            String temp = "temp_" + mName;

            // Rename the current table and create the new version with the original
            // name.
            database.execSQL("ALTER TABLE " + mName + " RENAME TO " + temp);
            create(newVersion, database);

            // Get the list of columns that exist in both versions.
            StringBuilder columns = new StringBuilder();
            {
                boolean first = true;
                for (ColumnObject column : this.columns) {
                    // A column is copied when it exists in the new version and either existed in
                    // the old version or replaces a column of the same name that was active there.
                    // A redefined column therefore keeps its data.
                    if (column.isActiveAt(newVersion)
                            && (column.isActiveAt(oldVersion)
                            || hasSameNamedColumn(oldVersion, column))) {
                        if (first) {
                            first = false;
                        } else {
                            columns.append(", ");
                        }
                        columns.append(column.mName);
                    }
                }
            }
            String columnList = columns.toString();

            // Copy data into new table.
            database.execSQL("INSERT INTO " + mName + "(" + columnList
                    + ") SELECT " + columnList
                    + " FROM " + temp);

            // Drop the old temporary table.
            database.execSQL("DROP TABLE " + temp);
        }

        /**
         * Looks for a different ColumnObject with the same name that is active at the given
         * version.
         */
        private boolean hasSameNamedColumn(int version, ColumnObject column) {
            for (ColumnObject other : columns) {
                if (other != column) {
                    if (other.isActiveAt(version)) {
                        if (other.mName.equals(column.mName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected String sqlFor(int version) {
            return createSql(version, "CREATE TABLE IF NOT EXISTS " + mName);
        }

        /**
         * Active members are joined with ", " inside parentheses, in the order they were added.
         * For example: CREATE TABLE IF NOT EXISTS t (a INTEGER, b TEXT, PRIMARY KEY (a)).
         */
        protected String createSql(int version, String start) {
            StringBuilder sql = new StringBuilder();
            sql.append(start);
            sql.append(" (");
            {
                boolean first = true;
                for (SchemaObject member : members) {
                    if (member.isActiveAt(version)) {
                        if (first) {
                            first = false;
                        } else {
                            sql.append(", ");
                        }
                        sql.append(member.sqlFor(version));
                    }
                }
            }
            sql.append(")");
            return sql.toString();
        }

        @Override
        public String dropSql() {
            return "DROP TABLE IF EXISTS " + mName;
        }

        private void addColumn(int version, ColumnObject column, SQLiteDatabase database) {
            // The column clause is rendered with the same definition text that the CREATE
            // statement uses.
            database.execSQL("ALTER TABLE " + mName + " ADD COLUMN " + column.sqlFor(version));
        }
    }

    public static class FtsTableObject extends TableObject {
        FtsTableObject(String name, int minVersion) {
            this(name, minVersion, NO_VERSION);
        }

        FtsTableObject(String name, int minVersion, int maxVersion) {
            super(name, minVersion, maxVersion);
        }

        @Override
        protected String sqlFor(int version) {
            // The tokenizer and columns are all members, so they share the same comma-separated
            // list.
            return createSql(version, "CREATE VIRTUAL TABLE IF NOT EXISTS " + mName + " USING FTS4");
        }

        @Override
        protected boolean canAddColumnsInPlace() {
            return false;
        }

        public void addTokenizer(TokenizerObject tokenizer) {
            members.add(tokenizer);
            cachedSql = null;
        }
    }
}
