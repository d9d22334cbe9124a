package com.garrobex.contract;

import android.net.Uri;

/**
 * Moves a content URI from a unified authority (com.garrobex.unified.X) to the provider's own
 * authority (com.garrobex.X), e.g. com.garrobex.unified.cert.provider to
 * com.garrobex.cert.provider.
 */
public final class UriUtils extends UriAuthorities {

    private static final String PREFIX = "com.garrobex.";
    private static final String UNIFIED_PREFIX = PREFIX + "unified.";

    private UriUtils() {
    }

    /**
     * Returns the URI on the provider's own authority; other authorities are kept.
     */
    public static Uri withProviderAuthority(Uri contentUri) {
        final String authority = contentUri.getAuthority();
        // A null authority, or one without the unified prefix, returns the same Uri unchanged.
        if (authority != null && authority.startsWith(UNIFIED_PREFIX)) {
            // Only the prefix is swapped; the rest of the authority is kept character for
            // character.
            return withAuthority(contentUri, PREFIX + authority.substring(UNIFIED_PREFIX.length()));
        }
        return contentUri;
    }
}
