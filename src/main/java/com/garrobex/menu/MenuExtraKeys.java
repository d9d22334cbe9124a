package com.garrobex.menu;

/**
 * Keys for intent extras on behalf of the Menu Service.
 */
public final class MenuExtraKeys {

    /**
     * Keys use the "com.garrobex.menu.service." prefix, which BaseMenuProvider also uses for its
     * bundle keys. New keys must avoid those names: type, items, previousItems, guests and
     * existingMenuItemDetails.
     */
    private MenuExtraKeys() {

    }

    /**
     * Extra key for a String. This extra should be set to the Android Account Name associated
     * with the MenuItem being launched.
     */
    public static final String ACCOUNT_NAME_EXTRA = "com.garrobex.menu.service.accountname";

    /**
     * Extra key for a String. This should be set to the Android Account Display Name associated
     * with the MenuItem being launched.
     */
    public static final String ACCOUNT_DISPLAY_NAME_EXTRA = "com.garrobex.menu.service" +
            ".accountdisplayname";

    /**
     * Extra key for a Contact. This extra should be set to the Contact being launched from
     * the MenuItem.
     */
    public static final String CONTACT_EXTRA = "com.garrobex.menu.service.contact";

    /**
     * Extra key for the MIME type list. String[].
     */
    public static final String MIME_TYPE_LIST_EXTRA = "com.garrobex.menu.service.mimetypelist";

    /**
     * Extra key for the MIME type. String.
     */
    public static final String MIME_TYPE_EXTRA = "com.garrobex.menu.service.mimetype";
}
