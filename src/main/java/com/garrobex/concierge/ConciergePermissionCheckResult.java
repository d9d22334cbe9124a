package com.garrobex.concierge;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result provided by the Concierge service when permissions have been checked.
 */
public final class ConciergePermissionCheckResult implements Parcelable {

    protected boolean allPermissionsGranted;

    /**
     * @param isAllPermissionsGranted A boolean indicating whether the permissions were granted.
     */
    public ConciergePermissionCheckResult(final boolean isAllPermissionsGranted) {
        allPermissionsGranted = isAllPermissionsGranted;
    }

    /**
     * @return A boolean indicating whether the permissions were granted.
     */
    public boolean isAllPermissionsGranted() {
        return allPermissionsGranted;
    }

    /**
     * Defines the parcelable.
     */
    public static final Creator CREATOR =
        new Creator<ConciergePermissionCheckResult>() {

            /**
             * Creates an instance of the parcelable from a parcel.
             *
             * @param parcel The parcel holding a bundle with the granted flag
             * @return The object read from the parcel
             */
            @Override
            public ConciergePermissionCheckResult createFromParcel(final Parcel parcel) {
                // The CREATOR is declared with a raw type, so callers reading it get unchecked
                // results.
                return new ConciergePermissionCheckResult(parcel);
            }

            /**
             * Creates an array of the parcelable objects.
             *
             * @param i The array size.
             * @return The array
             */
            @Override
            public ConciergePermissionCheckResult[] newArray(final int i) {
                return new ConciergePermissionCheckResult[i];
            }
        };

    /**
     * Parcelable constructor. The parcel holds a bundle with the granted flag.
     *
     * @param parcel Parcel holding a bundle with the key
     *               {@link ConciergeContract#BUNDLE_HAS_ALL_PERMISSIONS}
     */
    public ConciergePermissionCheckResult(final Parcel parcel) {
        // The flag is wrapped in a Bundle instead of a plain int, so the reading side needs the
        // key rather than a field position.
        final Bundle extraOptions = parcel.readBundle(getClass().getClassLoader());
        // A missing key reads as false, so a parcel lacking the flag is treated as not all
        // granted.
        allPermissionsGranted = extraOptions.getBoolean(
            ConciergeContract.BUNDLE_HAS_ALL_PERMISSIONS, false);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Bundle extraOptions = new Bundle();
        extraOptions.putBoolean(ConciergeContract.BUNDLE_HAS_ALL_PERMISSIONS,
            allPermissionsGranted);
        dest.writeBundle(extraOptions);
    }
}
