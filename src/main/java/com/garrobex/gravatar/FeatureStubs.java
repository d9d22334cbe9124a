/*
 * Static feature hooks that do nothing: both checks always return false and ignore the Context,
 * and prepare and reset have empty bodies.
 */
package com.garrobex.gravatar;

import android.content.Context;

public final class FeatureStubs {

    // Private constructor to prevent instantiation
    private FeatureStubs() {
    }

    public static boolean isFeatureEnabled(Context ctx) {
        return false;
    }

    public static boolean isAvailable(Context ctx) {
        return false;
    }

    public static void prepare(Context ctx) {
    }

    public static void reset() {
    }
}
