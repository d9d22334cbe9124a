package com.garrobex.contract;

import android.net.Uri;

/**
 * Swaps a content URI between a provider's own authority (com.garrobex.X) and its unified
 * counterpart (com.garrobex.unified.X), e.g. com.garrobex.cert.provider and
 * com.garrobex.unified.cert.provider.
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
        if (authority != null && authority.startsWith(UNIFIED_PREFIX)) {
            return withAuthority(contentUri, PREFIX + authority.substring(UNIFIED_PREFIX.length()));
        }
        return contentUri;
    }

    /**
     * Returns the URI on the unified authority of its provider; other authorities are kept.
     */
    public static Uri withUnifiedAuthority(Uri contentUri) {
        final String authority = contentUri.getAuthority();
        if (authority != null && authority.startsWith(PREFIX) && !authority.startsWith(UNIFIED_PREFIX)) {
            return withAuthority(contentUri, UNIFIED_PREFIX + authority.substring(PREFIX.length()));
        }
        return contentUri;
    }
}
