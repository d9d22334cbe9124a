/*
 * Names the account registry provider authority and retargets content URIs at it.
 */
package com.garrobex.contract;

import android.net.Uri;

public final class AccountRegistryContract extends UriAuthorities {

    /**
     * The authority associated with the Account Registry.
     */
    public static final String AUTHORITY = "com.garrobex.unified.account.registry";



    public static Uri withAccountRegistryAuthority(Uri contentUri) {
        // Only the authority changes; path and query are kept.
        return contentUri.buildUpon().authority(AUTHORITY).build();
    }
}
