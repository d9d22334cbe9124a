package com.garrobex.common.cursor.compare;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Cursor comparator used to compare rows using more than one column
 */
public final class CompositeComparator extends CursorComparator
{
    /**
     * Array of column comparators to use
     */
    private ColumnComparator[] comparators = null;

    @Override
    public int compare(final Cursor lhs, final Cursor rhs)
    {
        return this.compareCursors(lhs, rhs);
    }

    /**
     * Construct a comparator that compares a set of column comparators
     *
     * @param comparators Arrays of comparators to use
     */
    private CompositeComparator(final ColumnComparator[] comparators)
    {
        super(SortOrder.ASCENDING);
        this.comparators = comparators;
    }

    /**
     * Compare two cursors using the columns used to create this comparator
     *
     * @param lhs {@link Cursor} row to compare on
     * @param rhs {@link Cursor} row to compare to.
     * @return 0 if both cursors are null, or the column values are equal.
     * -1 if lhs is null or is less than rhs.  1 if lhs is not null and is
     * greater than rhs.
     */
    public int compareCursors(final Cursor lhs, final Cursor rhs)
    {
        int result = 0;
        // The first column with a non-zero result decides; later columns only break ties. With no
        // comparators the result is 0, so every pair compares equal.
        for (final ColumnComparator comp : this.comparators)
        {
            // Each column applies its own sort order; this class's own order is never applied
            // here.
            result = comp.compareCursors(lhs, rhs);

            if (result != 0)
            {
                break;
            }
        }

        return result;
    }

    public String[] getColumnNames()
    {
        final String[] columns = new String[this.comparators.length];
        for (int i = 0; i < this.comparators.length; ++i)
        {
            columns[i] = this.comparators[i].getColumnName();
        }
        return columns;
    }

    public static class Builder
    {
        private ArrayList<ColumnComparator> columns = new ArrayList<ColumnComparator>();
        private SqlOrderByParser parser = null;

        public Builder()
        {
        }

        public CompositeComparator build()
        {
            // The array is a snapshot, but the ColumnComparator objects are shared with the
            // builder, so later asc()/desc() calls on the builder still change a built comparator.
            return new CompositeComparator(
                this.columns.toArray(new ColumnComparator[this.columns.size()]));
        }

        public Builder asc()
        {
            // asc(), desc() and the case methods modify only the most recently added column and
            // need at least one column.
            if (this.columns.size() != 0)
            {
                this.columns.get(columns.size() - 1)
                            .setSortOrder(CursorComparator.SortOrder.ASCENDING);
            }
            else
            {
                throw new IllegalStateException("No existing order by columns");
            }
            return this;
        }

        public Builder desc()
        {
            if (this.columns.size() != 0)
            {
                this.columns.get(columns.size() - 1)
                            .setSortOrder(CursorComparator.SortOrder.DESCENDING);
            }
            else
            {
                throw new IllegalStateException("No existing order by columns");
            }
            return this;
        }

        public Builder caseInsensitive()
        {
            if (this.columns.size() != 0)
            {
                this.columns.get(columns.size() - 1).setCaseSensitive(false);
            }
            else
            {
                throw new IllegalStateException("No existing order by columns");
            }
            return this;
        }

        public Builder caseSensitive()
        {
            if (this.columns.size() != 0)
            {
                this.columns.get(columns.size() - 1).setCaseSensitive(true);
            }
            else
            {
                throw new IllegalStateException("No existing order by columns");
            }
            return this;
        }

        public Builder orderBy(final String sqlOrderBy)
        {
            this.columns.addAll(getParser().parseOrderBy(sqlOrderBy));
            return this;
        }

        public Builder addColumn(final String columnName)
        {
            this.columns.add(new ColumnComparator(columnName));
            return this;
        }

        public Builder addColumnSpec(
            final String columnName, final boolean caseSensitive,
            final int sortOrder)
        {
            this.columns.add(
                new ColumnComparator(columnName, caseSensitive, sortOrder));
            return this;
        }

        /**
         * Unlike orderBy, columns added here default to case-insensitive.
         */
        public Builder addColumnOrder(
            final String columnName, final int sortOrder)
        {
            this.columns.add(
                new ColumnComparator(columnName, false, sortOrder));
            return this;
        }

        public Builder addColumnComparator(final ColumnComparator column)
        {
            this.columns.add(column);
            return this;
        }

        private SqlOrderByParser getParser()
        {
            // The parser is created on first use and reused for later orderBy calls.
            if (this.parser == null)
            {
                this.parser = new SqlOrderByParser();
            }
            return this.parser;
        }
    }
}
