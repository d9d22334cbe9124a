package com.garrobex.pim.permissions;

/**
 * PimPermissions provides PIM specific permission constants.
 *
 */
public final class PimPermissions {
    /**
     * Not instantiable; the class only holds permission name constants.
     */
    private PimPermissions() {
    }

    /**
     * Permission for internal PIM applications.
     */
    public static final String INTERNAL = "com.garrobex.pim.permission.INTERNAL";

    /**
     * Permission for integrated applications.
     */
    public static final String INTEGRATE = "com.garrobex.pim.permission.INTEGRATE";

    /**
     * Permission required to read accounts.
     */
    public static final String READ_ACCOUNTS = "com.garrobex.pim.permission.READ_ACCOUNTS";

    /**
     * Permission required to write accounts.
     */
    public static final String WRITE_ACCOUNTS = "com.garrobex.pim.permission.WRITE_ACCOUNTS";

    /**
     * Permission for social access.
     */
    public static final String SOCIAL_ACCESS = "com.garrobex.pim.permission.SOCIAL_ACCESS";

    /**
     * Permission required to intercept messages.
     */
    public static final String INTERCEPT_MESSAGES = "com.garrobex.pim.permission.INTERCEPT_MESSAGES";

    /**
     * Permission required to intercept the change flow.
     */
    public static final String INTERCEPT_CHANGEFLOW = "com.garrobex.pim.permission.INTERCEPT_CHANGEFLOW";

    /**
     * Permission required to read attachments.
     */
    public static final String READ_ATTACHMENTS = "com.garrobex.pim.permission.READ_ATTACHMENTS";

    /**
     * Permission required to write attachments.
     */
    public static final String WRITE_ATTACHMENTS = "com.garrobex.pim.permission.WRITE_ATTACHMENTS";
}
