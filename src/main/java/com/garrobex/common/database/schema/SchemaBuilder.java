/*
 * Collects table, column, index, view, full-text table and migration entries, each tagged with a
 * since version and an optional until version, into one SchemaMigrator. Nested builders returned
 * by beginTable and beginFtsTable share that migrator and keep a reference to the top-level
 * builder, so the inherited add methods return that top-level builder and end the nested chain.
 * releaseDefinition hands the finished migrator to the caller.
 */
package com.garrobex.common.database.schema;

/**
 * Fluent builder for a versioned database schema definition.
 */
public class SchemaBuilder {
    SchemaMigrator definition;
    /**
     * For the top-level builder this is itself; nested builders receive it from their creator so
     * every chain returns to the same starting builder.
     */
    protected final SchemaBuilder root;

    public SchemaBuilder(final int version) {
        definition = new SchemaMigrator(version);
        root = this;
    }

    protected SchemaBuilder(final SchemaMigrator definition, final SchemaBuilder root) {
        this.definition = definition;
        this.root = root;
    }

    /**
     * After release this builder's definition is null, so any further add or begin call on it
     * throws a NullPointerException; nested builders created earlier still hold their own
     * reference.
     */
    public SchemaMigrator releaseDefinition() {
        final SchemaMigrator result = definition;
        definition = null;
        return result;
    }

    public SchemaBuilder addColumn(final int since, final int until, final String column, final String syntax) {
        definition.addSchemaObject(new SchemaMigrator.ColumnObject(column, syntax, since, until));
        return root;
    }

    public SchemaBuilder addColumn(final int since, final String column, final String syntax) {
        // An until of -1 is passed for open-ended entries; the other single-version overloads
        // below follow the same pattern.
        return addColumn(since, -1, column, syntax);
    }

    public SchemaBuilder addIndex(final int since, final int until, final String name, final String sql) {
        definition.addSchemaObject(new SchemaMigrator.IndexObject(name, sql, since, until));
        return root;
    }

    public SchemaBuilder addIndex(final int since, final String name, final String sql) {
        return addIndex(since, -1, name, sql);
    }
    /**
     * Forwards with -1 for until, so the entry has no end version.
     */
    public SchemaBuilder addView(final int since, final String name, final String sql) {
        return addView(since, -1, name, sql);
    }
    public SchemaBuilder addView(final int since, final int until, final String name, final String sql) {
        definition.addSchemaObject(new SchemaMigrator.ViewObject(name, sql, since, until));
        return root;
    }

    public SchemaBuilder addMigration(final int version, final Migration migrator) {
        definition.addMigration(version, migrator);
        return root;
    }

    public ConstraintBuilder beginTable(final int since, final String table) {
        return beginTable(since, -1, table);
    }

    /**
     * The table is registered with the migrator before any columns are added; columns and
     * constraints are later attached to this same TableObject.
     */
    public ConstraintBuilder beginTable(final int since, final int until, final String name) {
        final SchemaMigrator.TableObject table = new SchemaMigrator.TableObject(name, since, until);
        definition.addSchemaObject(table);
        return new ConstraintBuilder(definition, table, root);
    }

    public IndexBuilder beginFtsTable(final int since, final String table) {
        return beginFtsTable(since, -1, table);
    }

    public IndexBuilder beginFtsTable(final int since, final int until, final String name) {
        final SchemaMigrator.FtsTableObject table = new SchemaMigrator.FtsTableObject(name, since, until);
        definition.addSchemaObject(table);
        return new IndexBuilder(definition, table, root);
    }

    /**
     * Adds columns and a tokenizer to a full-text table; addIndexColumn returns this builder for
     * chaining, while finish returns the top-level builder.
     */
    public final class IndexBuilder extends SchemaBuilder {
        protected final SchemaMigrator.FtsTableObject table;

        private IndexBuilder(final SchemaMigrator definition, final SchemaMigrator.FtsTableObject table, final SchemaBuilder root) {
            super(definition, root);
            this.table = table;
        }

        public IndexBuilder addIndexColumn(final int since, final int until, final String column, final String syntax) {
            table.addColumn(new SchemaMigrator.ColumnObject(column, syntax, since, until));
            return this;
        }

        public IndexBuilder addIndexColumn(final int since, final String column, final String syntax) {
            return addIndexColumn(since, -1, column, syntax);
        }

        public SchemaBuilder finish(final int since, final int until, final String tokenizer) {
            table.addTokenizer(new SchemaMigrator.TokenizerObject(tokenizer, since, -1));
            return root;
        }

        public SchemaBuilder finish(final int since, final String tokenizer) {
            return finish(since, -1, tokenizer);
        }
    }

    /**
     * Adds column options and primary keys to the table but not columns, so once a chain reaches
     * this type no more columns can be added to that table.
     */
    public class ColumnBuilder extends SchemaBuilder {
        protected final SchemaMigrator.TableObject table;
        protected ColumnBuilder(final SchemaMigrator definition, final SchemaMigrator.TableObject table, final SchemaBuilder root) {
            super(definition, root);
            this.table = table;
        }

        public ColumnBuilder addColumnOption(final int since, final int until, final String column, final String syntax, final boolean omitName) {
            // omitName is passed through to ConstraintObject unchanged; the overloads named
            // addOption always pass false.
            table.addConstraint(new SchemaMigrator.ConstraintObject(column, syntax, since, until, omitName));
            return this;
        }

        public ColumnBuilder addOption(final int since, final int until, final String column, final String syntax) {
            return addColumnOption(since, until, column, syntax, false);
        }

        public ColumnBuilder addOption(final int since, final String column, final String syntax) {
            return addColumnOption(since, -1, column, syntax, false);
        }

        public ColumnBuilder addColumnOption(final int since, final String column, final String syntax, final boolean omitName) {
            return addColumnOption(since, -1, column, syntax, omitName);
        }

        public ColumnBuilder addPrimaryKey(final int since, final String keyDefinition) {
            return addPrimaryKey(since, -1, keyDefinition);
        }

        public ColumnBuilder addPrimaryKey(final int since, final int until, final String keyDefinition) {
            // Stored as a PrimaryKeyObject with until fixed at -1.
            table.addPrimaryKey(new SchemaMigrator.PrimaryKeyObject(keyDefinition, since, -1));
            return this;
        }
    }

    /**
     * Returned by beginTable; it adds columns, and the first column option moves the chain to a
     * plain ColumnBuilder, so columns must come first, e.g. addTableColumn(1, "id",
     * "INTEGER").addTableColumn(1, "name", "TEXT").addOption(1, "name", "NOT NULL").
     */
    public final class ConstraintBuilder extends ColumnBuilder {
        private ConstraintBuilder(final SchemaMigrator definition, final SchemaMigrator.TableObject table, final SchemaBuilder root) {
            super(definition, table, root);
        }

        public ConstraintBuilder addTableColumn(final int since, final int until, final String column, final String syntax) {
            table.addColumn(new SchemaMigrator.ColumnObject(column, syntax, since, until));
            return this;
        }

        public ConstraintBuilder addTableColumn(final int since, final String column, final String syntax) {
            return addTableColumn(since, -1, column, syntax);
        }

        @Override
        public ColumnBuilder addColumnOption(final int since, final int until, final String column, final String syntax, final boolean omitName) {
            super.addColumnOption(since, until, column, syntax, omitName);
            // A new ColumnBuilder over the same table and migrator is returned instead of this,
            // which drops addTableColumn from the rest of the chain; SchemaBuilder.this is the
            // builder on which beginTable was called.
            return new ColumnBuilder(SchemaBuilder.this.definition, table, root);
        }
    }
}
