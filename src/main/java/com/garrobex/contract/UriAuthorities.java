/*
 * Base for contract classes; swaps a URI's authority, keeping path and query.
 */
package com.garrobex.contract;

import android.net.Uri;

public abstract class UriAuthorities {
    public static Uri withAuthority(Uri contentUri, String authority) {
        return contentUri.buildUpon().authority(authority).build();
    }
}
