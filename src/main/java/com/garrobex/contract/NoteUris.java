package com.garrobex.contract;

import android.net.Uri;

/**
 * The NoteUris class replaces the authority of provided URIs with the note provider authority.
 */
public final class NoteUris extends UriAuthorities {

	/**
	 * Returns the URI with the authority of the note provider.
	 *
	 * @param uri to be modified.
	 */
	public static Uri withAuthority(Uri uri) {
		// Replaces only the authority. Scheme, path and query stay as given.
		return uri.buildUpon().authority("com.garrobex.unified.note.provider").build();
	}

}
