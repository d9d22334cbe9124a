package com.garrobex.gravatar;

/**
 * Constants and settings used across Gravatar project components.
 */
@SuppressWarnings("WeakerAccess")
public final class GravatarConfig {

    /**
     * The internal name used for the account by the Android framework.
     */
    public static final String ACCOUNT_NAME = "Gravatar";

    /**
     * The Android account type, unique for Android framework.
     */
    public static final String ACCOUNT_TYPE = "com.garrobex.gravatar";

    // ---- Actions --------------------------------------------------------------------------------

    /**
     * Broadcast action signalling that Gravatar setup is complete.
     */
    public static final String SETUP_COMPLETE_ACTION = "com.garrobex.gravatar.setup.complete";

    /**
     * Broadcast action that instructs Gravatar to enable/disable sync.
     */
    public static final String SYNC_ENABLE_ACTION = "com.garrobex.gravatar.sync.enable";

    /**
     * Broadcast action that instructs Gravatar to update its sync interval.
     */
    public static final String SYNC_INTERVAL_ACTION = "com.garrobex.gravatar.sync.interval";

    /**
     * Broadcast action that instructs Gravatar to update its image size.
     */
    public static final String SYNC_IMAGE_SIZE_ACTION = "com.garrobex.gravatar.sync.image.size";

    /**
     * Broadcast action that instructs Gravatar to enable/disable mobile data sync.
     */
    public static final String SYNC_MOBILE_ENABLE_ACTION = "com.garrobex.gravatar.sync.mobile.enable";

    // ---- Keys -----------------------------------------------------------------------------------

    /**
     * Key for intent extra that includes info about whether the user wants to open the Gravatar website.
     */
    public static final String OPEN_WEBSITE_KEY = "open_gravatar_website";

    /**
     * Key for intent extra that includes info about whether sync is enabled.
     */
    public static final String SYNC_ENABLE_KEY = "syncenable";

    /**
     * Key for intent extra that includes info about sync interval.
     */
    public static final String SYNC_INTERVAL_KEY = "syncinterval";

    /**
     * Key for intent extra that includes info about image size.
     */
    public static final String IMAGE_SIZE_KEY = "imagesize";

    /**
     * Key for intent extra that includes info about whether sync is enabled over mobile data connection.
     */
    public static final String MOBILE_ENABLE_KEY = "mobileenable";

    // default values
    public static final boolean DEFAULT_SYNC_ENABLED = true;
    public static final boolean DEFAULT_MOBILE_SYNC_ENABLED = true;
    /**
     * The interval is 30 × 60 = 1800; if the unit is seconds, that is 30 minutes.
     */
    public static final int DEFAULT_SYNC_INTERVAL = 30 * 60;
    public static final int DEFAULT_SYNC_INTERVAL_FALLBACK = 30 * 60;
    /**
     * The image size is stored as an int under IMAGE_SIZE_KEY.
     */
    public static final int DEFAULT_IMAGE_SIZE = 2;
    public static final int DEFAULT_IMAGE_SIZE_FALLBACK = 2;
    public static final boolean DEFAULT_SETUP_DONE = false;

    // prevent instantiation
    private GravatarConfig() {
    }
}
