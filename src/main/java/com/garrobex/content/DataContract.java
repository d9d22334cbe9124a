package com.garrobex.content;

import android.net.Uri;

/**
 * URIs of the shared data provider.
 */
public final class DataContract {

    private static final String AUTHORITY = "com.garrobex.data.provider";

    private DataContract() {
    }

    /**
     * Preference rows (name, group_name, key, value). A change of one preference is notified on
     * a URI under CONTENT_URI whose fragment is the preference key.
     */
    public static final class Preferences {

        /**
         * The authority must match the provider's declared authority, or resolving this URI finds
         * no provider.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/preferences");

        private Preferences() {
        }
    }
}
