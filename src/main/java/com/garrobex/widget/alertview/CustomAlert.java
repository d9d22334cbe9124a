/*
 * Holds the settings for one alert: a primary button config, a secondary button config and a
 * display duration in milliseconds. The primary config always exists, and the secondary config is
 * created by the first secondary setter that is called. Each public setter calls checkModifiable
 * before it changes anything. The nested Builder wraps a single instance and forwards every call
 * to it. realizeView validates the content, marks the alert realized and returns a SnackbarLayout
 * built from this alert, the host callbacks and the style array.
 */
package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

/**
 * An alert with a message, a primary button text and an optional secondary button text.
 */
public final class CustomAlert extends BaseAlert {
    /**
     * Created eagerly and final, so getPrimaryConfig never returns null.
     */
    private final ButtonConfig primaryConfig = new ButtonConfig();
    /**
     * Stays null until one of the secondary setters runs; hasSecondaryConfig reports exactly this
     * null test.
     */
    private ButtonConfig secondaryConfig;

    /**
     * Defaults to 0; setDurationMillis rejects negative values, so the field is never below 0.
     */
    private long durationMillis = 0L;

    /*package*/ ButtonConfig getPrimaryConfig() {
        return primaryConfig;
    }

    /*package*/ ButtonConfig getSecondaryConfig() {
        return secondaryConfig;
    }

    /*package*/ boolean hasSecondaryConfig() {
        return secondaryConfig != null;
    }

    /**
     * Two alerts are equal when their primary configs are equal, their secondary configs are both
     * null or equal, and their durations match. The message content is not part of the comparison.
     */
    @Override
    public boolean equals(final Object other) {
        boolean equals = false;

        if (other != null && other instanceof CustomAlert) {
            final CustomAlert that = (CustomAlert) other;

            boolean equalSecondaryConfig;
            // Null has to be handled here because secondaryConfig may still be unset. If only the
            // other alert has a secondary config, ButtonConfig.equals(null) returns false.
            if (this.secondaryConfig == null) {
                equalSecondaryConfig = that.secondaryConfig == null;
            } else {
                equalSecondaryConfig = this.secondaryConfig.equals(that.secondaryConfig);
            }

            equals = this.primaryConfig.equals(that.primaryConfig) &&
                     equalSecondaryConfig &&
                     this.durationMillis == that.durationMillis;
        }

        return equals;
    }

    /**
     * Each of these setters calls checkModifiable before touching state, so a rejected call leaves
     * the config unchanged.
     */
    public void setPrimaryText(final CharSequence primaryText) {
        checkModifiable();
        this.primaryConfig.setText(primaryText);
    }

    public void setPrimaryTextRes(final int primaryTextRes) {
        checkModifiable();
        this.primaryConfig.setTextRes(primaryTextRes);
    }

    public void setPrimaryDescription(final CharSequence primaryDescription) {
        checkModifiable();
        this.primaryConfig.setDescription(primaryDescription);
    }

    /**
     * Whichever secondary setter runs first creates the config; later calls reuse it. Setting only
     * a description therefore still makes hasSecondaryConfig return true.
     */
    public void setSecondaryText(final CharSequence secondaryText) {
        checkModifiable();
        if (this.secondaryConfig == null) {
            this.secondaryConfig = new ButtonConfig();
        }
        this.secondaryConfig.setText(secondaryText);
    }

    public void setSecondaryTextRes(final int secondaryTextRes) {
        checkModifiable();
        if (this.secondaryConfig == null) {
            this.secondaryConfig = new ButtonConfig();
        }
        this.secondaryConfig.setTextRes(secondaryTextRes);
    }

    public void setSecondaryDescription(final CharSequence secondaryDescription) {
        checkModifiable();
        if (this.secondaryConfig == null) {
            this.secondaryConfig = new ButtonConfig();
        }
        this.secondaryConfig.setDescription(secondaryDescription);
    }

    /**
     * Zero is accepted, and a negative value throws IllegalArgumentException.
     */
    public void setDurationMillis(long durationMillis) {
        checkModifiable();

        if (durationMillis < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }

        this.durationMillis = durationMillis;
    }

    /**
     * Null is rejected here, and the negative check is left to setDurationMillis through
     * delegation.
     */
    public void setDuration(Duration duration) {
        checkModifiable();

        if (duration == null) {
            throw new IllegalArgumentException("Duration cannot be null");
        }

        setDurationMillis(duration.getDurationMillis());
    }

    /*package*/ long getDurationMillis() {
        return this.durationMillis;
    }

    private void checkValid() {
        this.content.validate();
    }

    /**
     * Validation runs before markRealized. If content.validate throws, the alert is never marked
     * realized and no view is built.
     */
    @Override
    /*package*/ View realizeView(final Context context,
                                 final ViewGroup parentView,
                                 final AlertHost callbacks,
                                 final int[] styles) {
        this.content.validate();
        markRealized();
        return new SnackbarLayout(context, this, callbacks, styles);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Creates its alert when it is constructed, and build returns that same instance every time.
     * Builder calls made after build therefore still change the returned alert, subject to
     * checkModifiable.
     */
    public static class Builder {
        private final CustomAlert alert = new CustomAlert();

        /**
         * Registers the options through addListener on the wrapped alert.
         */
        public Builder addAction(AlertOptions options){
            this.alert.addListener(options);
            return this;
        }

        public Builder setMessage(final CharSequence message) {
            this.alert.setMessage(message);
            return this;
        }

        public Builder setMessageRes(final int messageRes) {
            this.alert.setMessageResourceId(messageRes);
            return this;
        }

        public Builder setPrimaryText(final CharSequence primaryText) {
            this.alert.setPrimaryText(primaryText);
            return this;
        }

        public Builder setPrimaryTextRes(final int primaryTextRes) {
            this.alert.setPrimaryTextRes(primaryTextRes);
            return this;
        }

        /**
         * @deprecated Use {@link #setPrimaryDescription(CharSequence)} instead.
         */
        @Deprecated
        public Builder setPrimaryLabel(final CharSequence primaryLabel) {
            // Forwards unchanged to setPrimaryDescription.
            return setPrimaryDescription(primaryLabel);
        }

        public Builder setPrimaryDescription(final CharSequence primaryDescription) {
            this.alert.setPrimaryDescription(primaryDescription);
            return this;
        }

        public Builder setSecondaryText(final CharSequence secondaryText) {
            this.alert.setSecondaryText(secondaryText);
            return this;
        }

        public Builder setSecondaryTextRes(final int secondaryTextRes) {
            this.alert.setSecondaryTextRes(secondaryTextRes);
            return this;
        }

        public Builder setSecondaryDescription(final CharSequence secondaryDescription) {
            this.alert.setSecondaryDescription(secondaryDescription);
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            this.alert.setDurationMillis(durationMillis);
            return this;
        }

        public Builder setDuration(Duration duration) {
            this.alert.setDuration(duration);
            return this;
        }

        public CustomAlert build() {
            return this.alert;
        }
    }

    /**
     * Text and description of a button.
     * The text is held either as plain text or as a resource ID.
     */
    /*package*/ static final class ButtonConfig {
        /**
         * Starts as NONE. Both setText and setTextRes switch it to TEXT, so the kind does not tell
         * plain text apart from a resource ID; only text and textRes do that.
         */
        enum TextKind {
            NONE,
            TEXT
        }

        /**
         * Holds the plain text. It is exclusive with textRes: setText resets textRes to 0, and
         * setTextRes resets text to null.
         */
        CharSequence text;
        int textRes;

        CharSequence description;

        TextKind type = TextKind.NONE;

        /**
         * Text and description are compared only when this side's value is non-null. Type and
         * textRes are always compared.
         */
        @Override
        public boolean equals(final Object other) {
            boolean equals = false;

            if (other != null) {
                if (other == this) {
                    equals = true;
                } else if (other instanceof ButtonConfig) {
                    final ButtonConfig that = (ButtonConfig) other;

                    boolean equalsText = true;
                    boolean equalsDescription = true;
                    if (this.text != null) {
                        equalsText = this.text.equals(that.text);
                    }
                    if (this.description != null) {
                        equalsDescription = this.description.equals(that.description);
                    }

                    equals = equalsText && equalsDescription &&
                             this.type == that.type &&
                             this.textRes == that.textRes;
                }
            }

            return equals;
        }

        /**
         * Runs validateMessage first, then throws IllegalArgumentException for a null or
         * zero-length text. A button text must therefore have at least one character.
         */
        public void setText(final CharSequence text) {
            BaseAlert.validateMessage(text);
            if (text == null || text.length() == 0) {
                throw new IllegalArgumentException("Cannot set an empty text for the button");
            }
            this.type = TextKind.TEXT;
            this.text = text;
            this.textRes = 0;
        }

        /**
         * After validateResourceId passes, the plain text is dropped, so only the resource ID is
         * kept.
         */
        public void setTextRes(final int textRes) {
            BaseAlert.validateResourceId(textRes);
            this.type = TextKind.TEXT;
            this.text = null;
            this.textRes = textRes;
        }

        /**
         * Stores the description as given once validateMessage has accepted it, and leaves the
         * button text unchanged.
         */
        public void setDescription(final CharSequence description) {
            BaseAlert.validateMessage(description);
            this.description = description;
        }
    }
}
