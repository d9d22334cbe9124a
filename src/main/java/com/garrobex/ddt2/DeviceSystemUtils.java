package com.garrobex.ddt2;

import android.os.SystemProperties;

/**
 * Reads the device's system properties for the DDT checks.
 */
public final class DeviceSystemUtils {

    private static final String PROP_SECURE = "ro.secure";
    private static final String PROP_DDT_ENABLED = "persist.ddt.enabled";

    private DeviceSystemUtils() {
    }

    /** @return the property's value, or "" when it is not set */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static boolean getBoolean(String key, boolean def) {
        // def comes back when the property is unset or its value is not a recognized boolean word.
        return SystemProperties.getBoolean(key, def);
    }

    /** A device counts as secure unless ro.secure says otherwise. */
    public static boolean isDeviceSecure() {
        return getBoolean(PROP_SECURE, true);
    }

    /** DDT features are off unless the device enables them. */
    public static boolean isDdtEnabled() {
        return getBoolean(PROP_DDT_ENABLED, false);
    }
}
