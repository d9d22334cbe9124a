package com.garrobex.contract;

import android.net.Uri;

/**
 * A contract class containing {@link android.net.Uri URIs} to the NoteListItems provider.
 */
public final class NoteListItemContract {
    /**
     * Rows of the unified note provider's list_item path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.unified.note.provider/list_item");
    /**
     * Resolves to the same URI with "/filter" appended.
     */
    public static final Uri FILTER_URI = Uri.withAppendedPath(NoteListItemContract.CONTENT_URI, "filter");

    /**
     * A private constructor to prevent the instantiation of the class.
     */
    private NoteListItemContract() {
    }
}
