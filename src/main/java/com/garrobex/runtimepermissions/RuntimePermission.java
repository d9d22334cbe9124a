package com.garrobex.runtimepermissions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RuntimePermission describes a single runtime permission data
 */
public class RuntimePermission implements Parcelable {
    private final String mName;
    private final boolean essential;
    private final int messageResId;
    private final String messageText;
    private final LearnMoreActivity.RationaleIcon learnMore;
    private boolean rationaleDone;
    private PermissionState state;
    private boolean overridable;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: name, essential, resource id,
        // text, state ordinal, rationaleDone, icon name, overridable.
        dest.writeString(mName);
        dest.writeByte((byte) (essential ? 1 : 0));
        dest.writeInt(messageResId);
        dest.writeString(messageText);
        // Parcelled as an ordinal, so reordering PermissionState breaks round trips across
        // parcels. state must not be null here; both constructors set it.
        dest.writeInt(state.ordinal());
        dest.writeByte((byte) (rationaleDone ? 1 : 0));
        // The icon is sent by enum name, and a null icon is written as null, which is read back as
        // no icon.
        dest.writeString(learnMore != null ? learnMore.toString() : null);
        dest.writeByte((byte) (overridable ? 1 : 0));
    }

    public static final Creator<RuntimePermission> CREATOR =
            new Creator() {
                public Object createFromParcel(Parcel parcel) {
                    return new RuntimePermission(parcel);
                }

                public RuntimePermission[] newArray(int size) {
                    return new RuntimePermission[size];
                }
            };

    /**
     * RuntimePermissionBuilder builder used to simplify creation of {@link RuntimePermission}
     * instances
     */
    public static class RuntimePermissionBuilder {
        final String mName;
        int messageResId;
        String messageText;
        boolean essential;
        LearnMoreActivity.RationaleIcon learnMore;
        boolean overridable;

        public RuntimePermissionBuilder(String name) {
            // A null name throws NullPointerException here instead of the
            // IllegalArgumentException.
            if(name.isEmpty()) throw new IllegalArgumentException("Invalid permission name");
            mName = name;
        }

        ///////////////////////////////////////////////////////////////
        // Optional builder methods
        ///////////////////////////////////////////////////////////////

        public RuntimePermissionBuilder setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        /**
         * Set the message for the rationale dialog
         * If no message is set (either resource id or text), then the rationale dialog will not be
         * displayed to the user. In this case, the permission rationale dialog is skipped
         * @param messageText
         * @return
         */
        public RuntimePermissionBuilder setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public RuntimePermissionBuilder setEssential(boolean essential) {
            // The argument decides whether the permission is essential.
            this.essential = essential;
            return this;
        }

        public RuntimePermissionBuilder setLearnMore(LearnMoreActivity.RationaleIcon learnMore) {
            this.learnMore = learnMore;
            return this;
        }

        public RuntimePermissionBuilder setOverridable(boolean overridable) {
            // The argument decides whether the permission is overridable.
            this.overridable = overridable;
            return this;
        }

        /**
         * Builds a runtime permission instance
         * @return a new runtime permission object
         */
        public RuntimePermission build() {
            return new RuntimePermission(this);
        }
    }

    /**
     * Private constructor used to create runtime permission from a builder
     * @param builder pre-populated builder
     */
    private RuntimePermission(RuntimePermissionBuilder builder) {
        mName = builder.mName;
        essential = builder.essential;
        messageResId = builder.messageResId;
        messageText = builder.messageText;
        learnMore = builder.learnMore;
        overridable = builder.overridable;

        setState(PermissionState.Unknown);
    }

    /**
     * Private constructor used to create runtime permission from Parcel class
     */
    private RuntimePermission(Parcel parcel) {
        mName = parcel.readString();
        essential = parcel.readByte() != 0;
        messageResId = parcel.readInt();
        messageText = parcel.readString();
        // An ordinal outside PermissionState throws ArrayIndexOutOfBoundsException.
        state = PermissionState.values()[parcel.readInt()];
        rationaleDone = parcel.readByte() != 0;
        String icon = parcel.readString();
        if(icon != null) {
            learnMore = LearnMoreActivity.RationaleIcon.valueOf(icon);
        }
        else {
            learnMore = null;
        }
        overridable = parcel.readByte() != 0;
    }

    /**
     * Returns the name of the permission (e.g. android.permission.INTERNET)
     * @return name of the permission
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns true if this permission is essential to the functionality of the application
     * @return true if this permission is essential
     */
    public boolean isEssential() {
        return essential;
    }

    /**
     * Returns true if this permission is optional
     * @return true if this permission is optional
     */
    public boolean isOptional() {
        return !essential;
    }

    /**
     * Returns a resource id of the rationale message that is displayed to the user when the app
     * asks the user for this runtime permission. This message should give a user an idea of why
     * this permission is needed.
     *
     * If no message is set (either resource id or text), then the rationale dialog will not be
     * displayed to the user. In this case, the permission rationale dialog is skipped
     * @return resource message that explains why this permission is needed
     */
    public int getMessageResId() {
        return messageResId;
    }

    /**
     * Returns the text of the rationale message that is displayed to the user when the app
     * asks the user for this runtime permission. This message should give a user an idea of why
     * this permission is needed.
     *
     * If no message is set (either resource id or text), then the rationale dialog will not be
     * displayed to the user. In this case, the permission rationale dialog is skipped
     * @return text that explains why this permission is needed
     */
    public String getMessageText() {
        return messageText;
    }

    /**
     * Getter for the Learn More icon. Returns null if none was set
     * @return learn more icon instance.
     */
    public LearnMoreActivity.RationaleIcon getLearnMore() {
        return learnMore;
    }

    /**
     * Returns boolean indicating whether this permission has been granted
     * @return true if this permission has been granted.
     */
    public boolean isGranted() {
        return getState() == PermissionState.Granted;
    }

    PermissionState getState() {
        return state;
    }

    void setState(PermissionState state) {
        this.state = state;
    }

    boolean isRationaleDone() {
        return this.rationaleDone;
    }

    void markRationaleShown(boolean isShown) {
        // The argument is ignored; this always sets the flag to true.
        this.rationaleDone = true;
    }

    boolean isOverridable() {
        return this.overridable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RuntimePermission that = (RuntimePermission) o;

        // Neither state nor rationaleDone takes part, so the same permission still matches after
        // its state changes. The List.remove calls in PermissionRequestActivity rely on this.
        return essential == that.essential
                && messageResId == that.messageResId
                && (messageText == null ? that.messageText == null : messageText.equals(that.messageText))
                && learnMore == that.learnMore
                && overridable == that.overridable
                && mName.equals(that.mName);
    }

    @Override
    public int hashCode() {
        int result = mName.hashCode();
        result = 31 * result + (essential ? 1 : 0);
        result = 31 * result + messageResId;
        // A null text or icon adds nothing to the hash, which stays consistent with equals because
        // both must be null to match.
        if(messageText != null) result = 31 * result + messageText.hashCode();
        if(learnMore != null) result = 31 * result + learnMore.hashCode();
        result = 31 * result + (overridable ? 1 : 0);
        return result;
    }

    static enum PermissionState {
        Unknown, Granted, Denied, Blocked
    }
}
