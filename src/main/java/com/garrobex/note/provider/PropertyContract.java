package com.garrobex.note.provider;

import android.net.Uri;

/**
 * Contract for accessing property data from the note database.
 *
 */
public final class PropertyContract {

    /**
     * The content URI for the authority and a property.
     */
    public static final Uri CONTENT_URI = NoteContract.CONTENT_URI.buildUpon()
            .appendPath("property")
            .build();

    /**
     * Private so the class only carries its URI.
     */
    private PropertyContract() {
        // Cannot instantiate this class
    }
}
