package com.garrobex.menu.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Interface to the Menu Contract
 */

public final class MenuContract {
    /**
     * URI authority for Menu.
     */
    public static final String AUTHORITY = "com.garrobex.menu.service";

    /**
     * Holder of constants and nested table contracts only; never instantiated.
     */
    private MenuContract() {
    }

    /**
     * The Providers table for the Menu data provider.
     * 
     * Providers Table keeps track of which app packages have menu extensions and their associated
     * content provider's Uri and permission string.
     */
    public static final class ProvidersTable implements BaseColumns {

        /**
         * Constants only; the private constructor prevents instances.
         */
        private ProvidersTable() {
        }

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY),
                "providers");

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "providers";

        /**
         * The name of the package implementing this menu.
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String PACKAGE = "package";

        /**
         * The uri of the content provider.
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String PROVIDER_URI = "provideruri";

        /**
         * mimetype of supported {@link Menu}.
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String MIME_TYPE = "mimetype";

        /**
         * signaling whether this is a owner apps allowed to register menus.
         * <p>
         * Type: INTEGER(boolean)
         * </p>
         */
        public static final String IS_OWNER = "isowner";

        /**
         * Contract for the Fallback Menu Table's {@link Cursor}.
         */
        public static final class FallbackMenuTable {

            /**
             * Constants only; this table lives under a separate authority, the menu authority plus
             * ".fallback_provider", so its URI does not share CONTENT_URI's prefix.
             */
            private FallbackMenuTable() {
            }

            /**
             * The content:// style URI for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://"
                    + AUTHORITY + ".fallback_provider"), "menu");
        }
    }

    /**
     * The Resources table for the Menu data provider. Returns shortcut, action, icon and label.
     */
    public static final class ResourcesTable {

        /**
         * This utility class cannot be instantiated
         */
        private ResourcesTable() {
        }

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://"
                + AUTHORITY), "resources");

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "resources";

        /**
         * The shortcut character for the menu item
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SHORTCUT = "shortcut";

        /**
         * The action represented by the menu item.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ACTION = "action";

        /**
         * The icon of the menu item.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ICON = "icon";

        /**
         * The label of the menu item.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String LABEL = "label";

        /**
         * The label of a sub-menu object.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SECONDARY_LABEL = "secondary_label";
    }
}
