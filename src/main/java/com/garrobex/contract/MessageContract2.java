/*
 * Names the message provider authority and retargets a content URI at it, keeping its path and
 * query.
 */
package com.garrobex.contract;

import android.net.Uri;

public final class MessageContract2 extends UriAuthorities {
    /**
     * The authority associated with the message provider.
     */
    public static final String AUTHORITY = "com.garrobex.unified.message.provider";

    public static Uri withMessageAuthority(Uri contentUri) {
        return contentUri.buildUpon().authority(AUTHORITY).build();
    }
}
