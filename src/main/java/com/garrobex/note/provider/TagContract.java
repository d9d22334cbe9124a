package com.garrobex.note.provider;

import android.net.Uri;

/**
 * Contract for accessing tag data from the note database.
 *
 */
public final class TagContract {

    /**
     * The content URI for the authority and a tag.
     */
    public static final Uri CONTENT_URI = NoteContract.CONTENT_URI.buildUpon()
            .appendPath("tag")
            .build();

    /**
     * Private so the class only carries its URI.
     */
    private TagContract() {
        // Cannot instantiate this class
    }
}
