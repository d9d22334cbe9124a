package com.garrobex.theming;

import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Basic definition of a theme flavour; info about the theme that the ThemeManager
 * cares about.
 */
public class ThemeFlavour {
    /**
     * Empty only on an instance the builder has not filled; a built flavour always has a non-empty
     * key.
     */
    @NonNull
    String key = "";
    @StyleRes
    int styleRes;
    /**
     * Zero means the flavour has no separate style for activities without an action bar.
     */
    @StyleRes
    int noActionBarStyleRes;

    @NonNull
    public String getKey() {
        return key;
    }

    @StyleRes
    public int getNoActionBarStyleRes() {
        return noActionBarStyleRes;
    }

    @StyleRes
    public int getStyleRes() {
        return styleRes;
    }

    /**
     * Instances come only from ThemeFlavourBuilder, which enforces the non-empty key and non-zero
     * style.
     */
    private ThemeFlavour() {
    }

    /**
     * A builder to provide with fluent API for creation of theme flavours.
     */
    public static class ThemeFlavourBuilder {
        @NonNull
        private final String key;
        @StyleRes
        private final int styleRes;
        @StyleRes
        private int noActionBarStyleRes = 0;

        /**
         * Default constructor for the builder.
         *
         * @param flavourKey the flavour key identifying this flavour
         * @param flavourStyleRes an {@link android.support.annotation.StyleRes}
         *                        parameter representing the flavour's theme
         */
        public ThemeFlavourBuilder(@NonNull String flavourKey, @StyleRes int flavourStyleRes) {
            // The key identifies the flavour in the manager's maps, so an empty key is rejected
            // here.
            checkArgument(!TextUtils.isEmpty(flavourKey));
            // Zero is not a valid style resource id.
            checkArgument(flavourStyleRes != 0);

            this.key = flavourKey;
            this.styleRes = flavourStyleRes;
        }

        @NonNull
        public ThemeFlavour build() {
            ThemeFlavour themeFlavour = new ThemeFlavour();
            themeFlavour.key = this.key;
            themeFlavour.styleRes = this.styleRes;
            themeFlavour.noActionBarStyleRes = this.noActionBarStyleRes;

            return themeFlavour;
        }

        @NonNull
        public ThemeFlavourBuilder setNoActionBarStyleRes(@StyleRes int noActionBarStyleRes) {
            // Zero is rejected because zero is how "no action bar style" is stored; not calling
            // this setter leaves it at zero.
            checkArgument(noActionBarStyleRes != 0);

            this.noActionBarStyleRes = noActionBarStyleRes;
            return this;
        }

    }
}
