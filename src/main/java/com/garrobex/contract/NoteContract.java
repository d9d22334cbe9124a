/*
 * Names the note provider authority and retargets content URIs at it.
 */
package com.garrobex.contract;

import android.net.Uri;

public final class NoteContract extends UriAuthorities {

    public static final String AUTHORITY = "com.garrobex.unified.note.provider";

    public static Uri withNoteAuthority(Uri contentUri) {
        // Path and query are kept.
        return contentUri.buildUpon().authority(AUTHORITY).build();
    }
}
