/*
 * Looks up the display color scheme of the running device in a fixed two-level table, first by
 * manufacturer and then by device name, both read from Build. Table keys and the Build values are
 * all lower-cased with Locale.US before comparison, so matching ignores case. The table is
 * immutable and the class holds no other state, so getColorScheme can be called from any thread.
 */
package com.garrobex.common;

import android.os.Build;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;

/**
 * For defining the device display to apps.
 */
public final class DeviceDisplay {
    /**
     * Color schemes a device display may have.
     */
    public enum ColorScheme {
        /**
         * UNKNOWN is the result whenever the manufacturer or the device name has no entry in the
         * table.
         */
        UNKNOWN,
        NONE,
        MONOCHROMATIC,
        RGB,
        RYG
    }

    /*
     * Known devices, grouped by manufacturer.
     */
    private static final String MANUFACTURER_BLACKBERRY = "blackberry".toLowerCase(Locale.US);
    /**
     * Locale.US keeps lower-casing independent of the default locale, where some locales map
     * letters such as 'I' to a different lower-case character and would break key matching.
     */
    private static final String DEVICE_VENICE = "venice".toLowerCase(Locale.US);
    private static final String DEVICE_HAMBURG = "hamburg".toLowerCase(Locale.US);
    private static final String DEVICE_ARGON = "argon".toLowerCase(Locale.US);
    /**
     * Already lower case and left public; it appears under both the blackberry and nubia entries,
     * each time mapped to RYG.
     */
    public static final String DEVICE_BBC100 = "bbc100";

    private static final String MANUFACTURER_HUAWEI = "Huawei".toLowerCase(Locale.US);
    private static final String DEVICE_ANGLER = "angler".toLowerCase(Locale.US);

    private static final String MANUFACTURER_LGE = "LGE".toLowerCase(Locale.US);
    private static final String DEVICE_P1 = "p1".toLowerCase(Locale.US);
    private static final String DEVICE_BULLHEAD = "bullhead".toLowerCase(Locale.US);

    private static final String MANUFACTURER_MOTOROLA = "motorola".toLowerCase(Locale.US);
    private static final String DEVICE_SHAMU = "shamu".toLowerCase(Locale.US);

    private static final String MANUFACTURER_SAMSUNG = "samsung".toLowerCase(Locale.US);
    private static final String DEVICE_ZEROFLTE = "zeroflte".toLowerCase(Locale.US);
    private static final String DEVICE_ZEROLTE = "zerolte".toLowerCase(Locale.US);
    private static final String DEVICE_TBLTE = "tblte".toLowerCase(Locale.US);

    private static final String MANUFACTURER_NUBIA = "Nubia".toLowerCase(Locale.US);
    /**
     * This key keeps its spaces and trailing period, so Build.MANUFACTURER must equal the whole
     * string, ignoring case, for the tcl entry to match.
     */
    private static final String MANUFACTURER_TCL = "TCL Communication Ltd.".toLowerCase(Locale.US);
    /**
     * bbb100 is listed under both blackberry and tcl, so a device name only matches together with
     * one of those manufacturers.
     */
    private static final String DEVICE_BBB100 = "bbb100".toLowerCase(Locale.US);
    private static final String DEVICE_BBD100 = "bbd100".toLowerCase(Locale.US);
    private static final String DEVICE_BBF100 = "bbf100".toLowerCase(Locale.US);

    /**
     * Color schemes of known devices, keyed by lower-case manufacturer and then by lower-case
     * device name.
     */
    private static final ImmutableMap<String, ImmutableMap> SCHEMES_BY_MANUFACTURER =
            ImmutableMap.<String, ImmutableMap>builder()
                    .put(MANUFACTURER_BLACKBERRY,
                            ImmutableMap.builder()
                                    .put(DEVICE_VENICE, ColorScheme.RGB)
                                    .put(DEVICE_HAMBURG, ColorScheme.MONOCHROMATIC)
                                    .put(DEVICE_ARGON, ColorScheme.MONOCHROMATIC)
                                    .put(DEVICE_BBC100, ColorScheme.RYG)
                                    .put(DEVICE_BBB100, ColorScheme.RGB)
                                    .put(DEVICE_BBD100, ColorScheme.RGB)
                                    .put(DEVICE_BBF100, ColorScheme.RGB)
                                    .build())
                    .put(MANUFACTURER_NUBIA,
                            ImmutableMap.builder()
                                    .put(DEVICE_BBC100, ColorScheme.RYG)
                                    .build())
                    .put(MANUFACTURER_HUAWEI,
                            ImmutableMap.builder()
                                    .put(DEVICE_ANGLER, ColorScheme.RGB)
                                    .build())
                    .put(MANUFACTURER_LGE,
                            ImmutableMap.builder()
                                    .put(DEVICE_P1, ColorScheme.RGB)
                                    .put(DEVICE_BULLHEAD, ColorScheme.RGB)
                                    .build())
                    .put(MANUFACTURER_MOTOROLA,
                            ImmutableMap.builder()
                                    .put(DEVICE_SHAMU, ColorScheme.RGB)
                                    .build())
                    .put(MANUFACTURER_SAMSUNG,
                            ImmutableMap.builder()
                                    .put(DEVICE_ZEROFLTE, ColorScheme.RGB)
                                    .put(DEVICE_ZEROLTE, ColorScheme.RGB)
                                    .put(DEVICE_TBLTE, ColorScheme.RGB)
                                    .build())
                    .put(MANUFACTURER_TCL,
                            ImmutableMap.builder()
                                    .put(DEVICE_BBB100, ColorScheme.RGB)
                                    .build())
                    .build();

    /**
     * Private so the class is used only through its static method.
     */
    private DeviceDisplay() {
    }

    /**
     * Attempts to retrieve the color scheme of the currently running device.
     * @return The scheme, if found. Otherwise {@link ColorScheme#UNKNOWN}.
     */
    public static ColorScheme getColorScheme() {
        // Stays UNKNOWN unless both the manufacturer and the device lookups succeed.
        ColorScheme scheme = ColorScheme.UNKNOWN;
        // Example: MANUFACTURER "LGE" and DEVICE "bullhead" become "lge" and "bullhead", which
        // give RGB; "samsung" with an unlisted device finds the inner map but returns UNKNOWN.
        if (SCHEMES_BY_MANUFACTURER.containsKey(Build.MANUFACTURER.toLowerCase(Locale.US))) {
            ImmutableMap schemes = SCHEMES_BY_MANUFACTURER.get(Build.MANUFACTURER.toLowerCase(
                    Locale.US));
            if (schemes.containsKey(Build.DEVICE.toLowerCase(Locale.US))) {
                // The cast is needed because the inner maps are raw ImmutableMap; every value put
                // into them above is a ColorScheme.
                scheme = (ColorScheme) schemes.get(Build.DEVICE.toLowerCase(Locale.US));
            }
        }
        return scheme;
    }
}
