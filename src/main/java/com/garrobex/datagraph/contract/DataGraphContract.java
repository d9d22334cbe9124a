package com.garrobex.datagraph.contract;

import android.net.Uri;

/**
 * URIs of the data graph provider: its account data rows and the links between entities.
 */
public final class DataGraphContract {

    /**
     * The data graph provider's authority (ProfileManager marks its entity URIs by it).
     */
    private static final String AUTHORITY = "com.garrobex.datagraph.provider";

    /**
     * Rows of account data: account_id, mime_type, duid, system_extras and the item columns.
     */
    public static final Uri ACCOUNT_DATA_URI = Uri.parse("content://" + AUTHORITY + "/account_data");

    /**
     * Links between entities: from_entity_uri, to_entity_uri, link_type.
     */
    public static final Uri ENTITY_LINK_URI = Uri.parse("content://" + AUTHORITY + "/entity_link");

    /**
     * Not instantiable. Both URIs share the one authority, so changing it moves both tables.
     */
    private DataGraphContract() {
    }
}
