package com.garrobex.contract;

import android.net.Uri;

public class ListContract extends BaseEntityColumns {
    /**
     * <p>
     * The authority associated with the list provider.
     * </p>
     */
    public static final String AUTHORITY = "com.garrobex.unified.provider";

    /**
     * <p>
     * The notifier authority associated with the list provider.
     * </p>
     */
    public static final String NOTIFIER_AUTHORITY = "com.garrobex.unified.notifier";

    /**
     * <p>
     * URI of the list items.
     * </p>
     */

    public static final Uri LIST_ITEM_URI = Uri.parse("content://" + AUTHORITY + "/list_item");
}
