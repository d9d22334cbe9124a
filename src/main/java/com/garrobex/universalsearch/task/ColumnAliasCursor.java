/*
 * Wraps a Cursor so callers can reach wrapped columns through alias names, where each alias key is
 * an exposed name and its value is a wrapped column name. Both constructors build aliasMap and a
 * copy of the wrapped column names with the aliased positions renamed. Index lookups translate an
 * alias before asking the wrapped cursor, and getColumnIndexOrThrow builds on that lookup. Name
 * lookups read the renamed list, so names and indexes agree.
 */
package com.garrobex.universalsearch.task;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnAliasCursor extends CursorWrapper {

    private static final String TAG = ColumnAliasCursor.class.getSimpleName();

    /**
     * Starts empty; the first constructor replaces it with the caller's own map object, and the
     * second fills it entry by entry.
     */
    private HashMap<String, String> aliasMap = new HashMap<String, String>();
    private List<String> columnNames;

    public ColumnAliasCursor(Cursor wrapped, HashMap<String, String> aliasMap) {
        super(wrapped);
        // Each wrapped column is named by the alias pointing at it, or keeps its own name, so
        // names stay aligned with the wrapped indexes.
        columnNames = new ArrayList<String>(Arrays.asList(wrapped.getColumnNames()));
        for (Map.Entry<String, String> alias : aliasMap.entrySet()) {
            int index = wrapped.getColumnIndex(alias.getValue());
            if (index >= 0) {
                // An alias whose target column is absent gets index -1 and renames nothing, yet it
                // stays in aliasMap.
                columnNames.set(index, alias.getKey());
            }
        }
        this.aliasMap = aliasMap;
    }

    /**
     * The lists pair by position: keysToReplace[i] is the exposed name and valuesToInsert[i] the
     * wrapped column. Each wrapped column is named by the key pointing at it, or keeps its own name.
     */
    public ColumnAliasCursor(Cursor wrapped, List<String> keysToReplace, List<String> valuesToInsert) {
        super(wrapped);
        columnNames = new ArrayList<String>(Arrays.asList(wrapped.getColumnNames()));
        if (keysToReplace.size() != valuesToInsert.size()) {
            throw new IllegalArgumentException("Invalid array size. " + keysToReplace.size() + " != " + valuesToInsert.size());
        }
        for (int i = 0; i < keysToReplace.size(); i++) {
            // If two keys name the same wrapped column, the later key wins in columnNames, and
            // both keys still resolve to that column.
            aliasMap.put(keysToReplace.get(i), valuesToInsert.get(i));
            int index = wrapped.getColumnIndex(valuesToInsert.get(i));
            if (index >= 0) {
                columnNames.set(index, keysToReplace.get(i));
            }
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        String alias = aliasMap.get(columnName);
        // Example: with title mapped to primary_text, getColumnIndex("title") returns the index of
        // primary_text. A null or empty mapping falls back to looking up the name itself.
        if (alias != null && !alias.isEmpty()) {
            return super.getColumnIndex(alias);
        } else {
            return super.getColumnIndex(columnName);
        }
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside the list makes ArrayList.get throw before the wrapped cursor is
        // consulted.
        String columnName = columnNames.get(columnIndex);
        if (columnName != null && !columnName.isEmpty()) {
            return columnName;
        }
        return super.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return columnNames.toArray(new String[columnNames.size()]);
    }
}
