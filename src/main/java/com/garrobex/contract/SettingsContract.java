package com.garrobex.contract;

import android.net.Uri;

/**
 * Contract for the unified settings provider.
 */
public final class SettingsContract extends UriAuthorities {

    public static final String AUTHORITY = "com.garrobex.unified.settings.provider";

    /**
     * Keeps the scheme, path, query and fragment of the given URI and replaces only its authority
     * with AUTHORITY.
     */
    public static Uri withAuthority(final Uri uri) {
        return uri.buildUpon().authority(AUTHORITY).build();
    }
}
