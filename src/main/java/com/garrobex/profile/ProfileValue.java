package com.garrobex.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a single profile.
 */
public final class ProfileValue implements Parcelable {

    /**
     * Profile id used to identify a profile for the current user.
     */
    public long serialNumber = 0;

    /**
     * Private constructor so this class can only be created using the factory method.
     */
    private ProfileValue() {
    }

    /**
     * Private constructor used to re-create the class from a <code>Parcel</code>.
     * 
     * @param in Parcel containing class data.
     */
    private ProfileValue(final Parcel in) {
        // Reads exactly the one long that writeToParcel writes; the two must change together.
        serialNumber = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof ProfileValue) {
            // Identity is the serial number alone, so two instances for the same profile are equal
            // and hashCode must stay consistent with this.
            return ((ProfileValue) object).serialNumber == serialNumber;
        }
        return false;
    }

    /**
     * Create a ProfileValue from a profile id.
     * 
     * @param serialNumber profile id.
     * @return ProfileValue object representing the specified profile.
     */
    public static ProfileValue fromSerialNumber(final long serialNumber) {
        final ProfileValue profile = new ProfileValue();
        profile.serialNumber = serialNumber;
        return profile;
    }

    /**
     * Returns the 'active' state of this profile in the context specified.
     * <p>
     * Currently a profile's active state is synonymous with its 'available' state. For more info
     * see {@link #isAvailable(Context)}.
     * </p>
     * 
     * @param context the context to check in
     * @return <code>true</code> if this profile is active; <code>false</code> otherwise.
     */
    public boolean isActive(final Context context) {
        // Delegates to the same test as isSelected and isAvailable, so all three states always
        // agree.
        return matchesState(context);
    }

    /**
     * Returns the 'selected' state of this profile in the context specified.
     * <p>
     * Currently a profile's selected state is synonymous with its 'available' state. For more info
     * see {@link #isAvailable(Context)}.
     * </p>
     * 
     * @param context the context to check in
     * @return <code>true</code> if this profile is selected; <code>false</code> otherwise.
     */
    public boolean isSelected(final Context context) {
        return matchesState(context);
    }

    /**
     * Returns the 'available' state of this profile in the context specified.
     * 
     * @param context the context to check in
     * @return <code>true</code> if this profile is available; <code>false</code> otherwise.
     */
    public boolean isAvailable(final Context context) {
        return matchesState(context);
    }

    private boolean matchesState(final Context context) {
        // True for any profile that is not managed; a managed profile counts only when it is the
        // single managed profile.
        return !ProfileManager.isManagedProfile(context, this) || ProfileManager.isSingleManagedProfile(context, this);
    }

    /**
     * Check the restricted state of this profile in the context specified.
     * 
     * @param context the context to check in
     * @return <code>true</code> if this profile is restricted; <code>false</code> otherwise.
     */
    public boolean isRestricted(final Context context) {
        // A profile that is not managed is always restricted; a managed one is restricted only
        // while cross-profile access is disabled.
        return !ProfileManager.isManagedProfile(context, this) || !ProfileManager.isCrossProfileEnabled(context);
    }

    @Override
    public int hashCode() {
        // Hashes the same long that equals compares, keeping equal profiles in the same hash
        // bucket.
        return Long.valueOf(serialNumber).hashCode();
    }

    @Override
    public String toString() {
        return "SerialNumber: " + String.valueOf(serialNumber);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(serialNumber);
    }

    public static final Creator<ProfileValue> CREATOR = new Creator<ProfileValue>() {

        @Override
        public ProfileValue createFromParcel(final Parcel in) {
            return new ProfileValue(in);
        }

        @Override
        public ProfileValue[] newArray(final int size) {
            return new ProfileValue[size];
        }
    };
}
