package com.garrobex.note.provider;

import android.net.Uri;

import com.garrobex.contract.BaseEntityColumns;

/**
 * A combined view that includes base columns present Note Content Provider
 * in addition to those available from BaseColumns.
 *
 */
public final class ListItemContract {

    /**
     * The URI used for querying all list items from all note tables.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + NoteContract.AUTHORITY + "/list_item");

    /**
     * The content URI used for if the search term has to be used for filtering results
     */
    public static final Uri FILTER_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "filter");

    /**
     * Private so the class only carries its URIs. Its columns come from ListItemColumns, which
     * merges the note columns with BaseEntityColumns.Columns.
     */
    private ListItemContract() {
        // Cannot instantiate the ListItemContract class
    }

    /**
     * Columns inherent from {@link NoteContract.NoteColumns}
     * and columns from BaseEntityColumns used for
     *      default selection parameters.
     *      This interface defines the supported columns in a combined view.
     */
    public interface ListItemColumns extends NoteContract.NoteColumns, BaseEntityColumns.Columns {
    }
}
