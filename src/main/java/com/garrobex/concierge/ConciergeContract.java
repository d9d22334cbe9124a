package com.garrobex.concierge;

import android.Manifest;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.runtimepermissions.LearnMoreActivity;

/**
 * Contract for the Concierge library. This contract consists of a number of public definitions
 * used to communicate with the Concierge service. The Concierge URI is
 * content://com.garrobex.concierge.service
 */
public final class ConciergeContract {
    /**
     * The authority of the Concierge provider.
     */
    public static final String AUTHORITY = "com.garrobex.concierge.service";
    /**
     * Default URI for communicating with the Concierge provider.
     */
    public static final String CONTENT_URI = "content://" + AUTHORITY;
    /**
     * Bundle key for the result value, such as a {@link ConciergeLicenseQueryResult}.
     */
    public static final String EXTRA_RESULT = "com.garrobex.extra.EXTRA_RESULT";
    /**
     * Bundle key for the package name value.
     */
    public static final String EXTRA_PACKAGE_NAME = "com.garrobex.extra.PACKAGE_NAME";
    /**
     * The authority of the licensing provider.
     */
    public static final String LICENSING_AUTHORITY = "com.garrobex.licensing.service";
    /**
     * URI for communicating with the licensing provider.
     */
    public static final String LICENSING_CONTENT_URI = "content://com.garrobex.licensing.service";
    /**
     * The licensing values 1 and 2 are part of the wire contract with the service; changing them
     * breaks older peers.
     */
    public static final int LICENSING_VALUE_ONE = 1;
    public static final int LICENSING_VALUE_TWO = 2;
    /**
     * Bundle key for the flag indicating whether an app supports ads.
     */
    public static final String EXTRA_SUPPORTS_ADS = "com.garrobex.extra.SUPPORTS_ADS";
    /**
     * Bundle key for the purchase mode.
     *
     * @see #PURCHASE_MODE_ONE
     * @see #PURCHASE_MODE_TWO
     * @see #PURCHASE_MODE_THREE
     */
    public static final String EXTRA_PURCHASE_MODE = "com.garrobex.extra.PURCHASE_MODE";
    /**
     * Bundle key for the updated nag screen state.
     */
    public static final String EXTRA_UPDATED_NAG_STATE = "com.garrobex.exra.UPDATED_NAG_STATE";
    /**
     * Extra indicating whether the purchase flow completed.
     */
    public static final String EXTRA_PURCHASE_COMPLETED =
        "com.garrobex.concierge.extra.PURCHASE_COMPLETED";
    /**
     * Value for {@link #EXTRA_PURCHASE_MODE}.
     */
    public static final int PURCHASE_MODE_ONE = 1;
    /**
     * Value for {@link #EXTRA_PURCHASE_MODE}.
     */
    public static final int PURCHASE_MODE_TWO = 2;
    /**
     * Value for {@link #EXTRA_PURCHASE_MODE}.
     */
    public static final int PURCHASE_MODE_THREE = 3;
    /**
     * Constant signalling that sufficient permissions have been granted.
     */
    public static final String INFRA_SUFFICIENT_PERMISSIONS_GRANTED =
        "com.garrobex.infrastructure.SUFFICIENT_PERMISSIONS_GRANTED";

    /**
     * Name of the provider method returning the module list.
     */
    public static final String GET_MODULE_LIST_METHOD = "getModuleList";

    /*
     * Intent actions
     */
    /**
     * Intent action for LCS.
     */
    public static final String ACTION_LCS =
        "com.garrobex.concierge.action.LCS";
    /**
     * Intent action for LTP.
     */
    public static final String ACTION_LTP =
        "com.garrobex.concierge.action.LTP";
    /**
     * Intent action for a license purchase.
     */
    public static final String ACTION_LICENSE_PURCHASE =
        "com.garrobex.concierge.action.LICENSE_PURCHASE";

    /**
     * Intent action for checking the permissions for a specified package.
     */
    public static final String ACTION_CHECK_PERMISSIONS =
        "com.garrobex.concierge.CHECK_PERMISSIONS";
    /**
     * Intent action for a permission response.
     */
    public static final String ACTION_ON_PERMISSION_RESPONSE =
        "com.garrobex.concierge.ON_PERMISSION_RESPONSE";
    /**
     * Intent action for a permission response initiated via CCL.
     */
    public static final String ACTION_ON_PERMISSION_RESPONSE_CCL =
        "com.garrobex.concierge.ON_PERMISSION_RESPONSE_CCL";
    /**
     * Intent action indicating that a permissions request was cancelled.
     */
    public static final String ACTION_ON_PERMISSION_CANCELLED =
        "com.garrobex.concierge.ON_PERMISSION_CANCELLED";
    /**
     * Intent action to move the permission activity to front
     */
    public static final String ACTION_MOVE_PERMISSION_TO_FRONT =
        "com.garrobex.concierge.MOVE_PERMISSION_TO_FRONT";
    /**
     * Intent action indicating that the actions notification was clicked.
     */
    public static final String ACTION_ACTIONS_NOTIFICATION_CLICKED =
        "com.garrobex.concierge.ACTIONS_NOTIFICATION_CLICKED";

    /**
     * Intent action for checking dependent packages.
     */
    public static final String ACTION_CHECK_DEPENDENT_PACKAGES =
        "com.garrobex.concierge.ACTION_CHECK_DEPENDENT_PACKAGES";

    /**
     * Key for the calling pending intent in the bundle.
     */
    public static final String BUNDLE_PENDING_INTENT =
        "com.garrobex.concierge.BUNDLE_PENDING_INTENT";
    /**
     * Key for the asynchronous case value in the bundle.
     */
    public static final String BUNDLE_ASYNC_CASE =
        "com.garrobex.concierge.BUNDLE_ASYNC_CASE";
    /**
     * Key for the check permissions all granted boolean in the bundle.
     */
    public static final String BUNDLE_HAS_ALL_PERMISSIONS =
        "com.garrobex.concierge.BUNDLE_HAS_ALL_PERMISSIONS";
    /**
     * Key for the {@link ConciergePermissionCheckResult} value in the bundle.
     */
    public static final String BUNDLE_PERMISSION_CHECK_RESULT =
        "com.garrobex.concierge.BUNDLE_PERMISSION_CHECK_RESULT";
    /**
     * Key for the foreground value in the bundle.
     */
    public static final String BUNDLE_FOREGROUND =
        "com.garrobex.concierge.BUNDLE_FOREGROUND";
    /**
     * Key for the independent value in the bundle.
     */
    public static final String BUNDLE_INDEPENDENT = "com.garrobex.concierge.BUNDLE_INDEPENDENT";

    /**
     * Intent action for checking permissions without requesting them.
     */
    public static final String ACTION_CHECK_PERMISSIONS_DO_NOT_REQUEST =
        "com.garrobex.concierge.ACTION_CHECK_PERMISSIONS_DO_NOT_REQUEST";

    /**
     * The bundle key for the name of the dependent application.
     */
    public static final String EXTRA_APP_NAME = "com.garrobex.concierge.EXTRA_APP_NAME";

    /**
     * The bundle key for the package name of the dependent application.
     */
    public static final String EXTRA_APP_PKG = "com.garrobex.concierge.EXTRA_APP_PKG";

    /**
     * Intent action for whitelisting from Doze.
     */
    public static final String INFRA_WHITELIST_DOZE =
        "com.garrobex.infrastructure.WHITELIST_DOZE";

    /**
     * License status values sent over the wire; keep the numbers fixed.
     */
    public static final int LICENSE_STATUS_ONE = 1;
    public static final int LICENSE_STATUS_TWO = 2;
    /**
     * Aggregate package permissions.
     */
    public static final String[] ALL_PERMISSIONS = {
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Phone state permission only.
     *
     * @see #ALL_PERMISSIONS
     */
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{
        Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Location permissions only.
     *
     * @see #ALL_PERMISSIONS
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Rationale statements for the permissions corresponding to {@link #ALL_PERMISSIONS}.
     *
     * @see #ALL_PERMISSIONS
     */
    public static final int[] ALL_PERMISSION_RATIONALES = new int[]{
        R.string.apiconcierge_needs_calendar,
        R.string.apiconcierge_needs_contacts,
        R.string.apiconcierge_needs_contacts,
        R.string.apiconcierge_needs_contacts,
        R.string.apiconcierge_needs_phone,
        R.string.apiconcierge_needs_phone,
        R.string.apiconcierge_needs_phone,
        R.string.apiconcierge_needs_phone,
        R.string.apiconcierge_needs_sms,
        R.string.apiconcierge_needs_storage,
        R.string.apiconcierge_needs_storage,
        R.string.apiconcierge_needs_calendar
    };
    /**
     * Rationale statement for the phone permission corresponding to {@link #PHONE_STATE_PERMISSIONS}.
     *
     * @see #PHONE_STATE_PERMISSIONS
     */
    public static final int[] PHONE_CCL_RATIONALES = new int[]{
        R.string.apiconcierge_needs_phone_ccl
    };

    /**
     * Rationale statements for the permissions corresponding to {@link #LOCATION_PERMISSIONS}.
     *
     * @see #LOCATION_PERMISSIONS
     */
    public static final int[] LOCATION_RATIONALES = new int[]{
        R.string.apiconcierge_needs_coarse_location,
        R.string.apiconcierge_needs_fine_location
    };
    /**
     * Icons to show for the permissions corresponding to {@link #ALL_PERMISSIONS}.
     *
     * @see #ALL_PERMISSIONS
     */
    public static final LearnMoreActivity.RationaleIcon[] ALL_PERMISSION_CATEGORIES =
        new LearnMoreActivity.RationaleIcon[]{
            LearnMoreActivity.RationaleIcon.CALENDAR,
            LearnMoreActivity.RationaleIcon.CONTACTS,
            LearnMoreActivity.RationaleIcon.CONTACTS,
            LearnMoreActivity.RationaleIcon.CONTACTS,
            LearnMoreActivity.RationaleIcon.PHONE,
            LearnMoreActivity.RationaleIcon.PHONE,
            LearnMoreActivity.RationaleIcon.PHONE,
            LearnMoreActivity.RationaleIcon.PHONE,
            LearnMoreActivity.RationaleIcon.SMS,
            LearnMoreActivity.RationaleIcon.STORAGE,
            LearnMoreActivity.RationaleIcon.STORAGE,
            LearnMoreActivity.RationaleIcon.CALENDAR
        };
    /**
     * Icon for the phone permission corresponding to {@link #PHONE_STATE_PERMISSIONS}.
     *
     * @see #PHONE_STATE_PERMISSIONS
     */
    public static final LearnMoreActivity.RationaleIcon[] PHONE_CATEGORIES =
        new LearnMoreActivity.RationaleIcon[]{
            LearnMoreActivity.RationaleIcon.PHONE
        };
    /**
     * Icons for the permissions corresponding to {@link #LOCATION_PERMISSIONS}.
     *
     * @see #LOCATION_PERMISSIONS
     */
    public static final LearnMoreActivity.RationaleIcon[] LOCATION_CATEGORIES =
        new LearnMoreActivity.RationaleIcon[]{
            LearnMoreActivity.RationaleIcon.LOCATION,
            LearnMoreActivity.RationaleIcon.LOCATION
        };

    /**
     * Private constructor prevents accidental instantiation.
     */
    private ConciergeContract() {
    }

    /**
     * Same key as {@link #BUNDLE_INDEPENDENT}.
     *
     * @deprecated use {@link #BUNDLE_INDEPENDENT}.
     */
    @Deprecated
    public static final String BUNDLE_INDEPENDENT_DEPRECATED = "com.garrobex.concierge.BUNDLE_INDEPENDENT";

    /**
     * Intent action for broadcasting a cancel message to its recipients.
     */
    public static final String BROADCAST_CANCEL = "com.garrobex.concierge.BROADCAST_CANCEL";

    /**
     * Contains a single query result from the Concierge service.
     * Supports {@link android.os.Parcelable} and {@link #toBundle()} for easy transport.
     */
    public static final class ConciergeLicenseQueryResult implements Parcelable {

        /**
         * Default constructor.
         */
        public ConciergeLicenseQueryResult() {

        }

        /**
         * The package name of the application being queried.
         */
        public String packageName;
        /**
         * The current license state as-of this query.
         */
        public LicenseState licenseState;
        /**
         * The number of days left in a trial.
         */
        public int daysLeft;
        /**
         * Whether or not this application will serve ads.
         */
        public boolean adsSupported;
        /**
         * The current purchase mode for this package
         *
         * @see #PURCHASE_MODE_ONE
         * @see #PURCHASE_MODE_TWO
         * @see #PURCHASE_MODE_THREE
         */
        public int purchaseMode;

        /**
         * Fields are read in the same order writeToParcel writes them; any change to one side must
         * be matched on the other.
         */
        private ConciergeLicenseQueryResult(final Parcel parcel) {
            packageName = parcel.readString();
            // valueOf throws IllegalArgumentException if the string is not a LicenseState constant
            // name, so both sides must share the same enum names.
            licenseState = LicenseState.valueOf(parcel.readString());
            daysLeft = parcel.readInt();
            // The boolean travels as an int: 1 for true, 0 for false.
            adsSupported = (parcel.readInt() != 0);
            purchaseMode = parcel.readInt();
        }

        /**
         * Retrieves a result from a bundle with key {@link #EXTRA_RESULT}.
         * No checks are made at read time, so only use this on a bundle made by
         * {@link #toBundle()}.
         *
         * @param bundle An intent extra bundle
         * @return The reassembled object, or <code>null</code>
         */
        public static ConciergeLicenseQueryResult fromBundle(final Bundle bundle) {
            // Returns null if the key is missing; a null bundle throws NullPointerException.
            return bundle.getParcelable(EXTRA_RESULT);
        }

        /**
         * Puts this result into a bundle under {@link #EXTRA_RESULT}.
         *
         * @return A bundle containing this object.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_RESULT, this);
            return bundle;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(packageName);
            // licenseState must not be null here, or writing throws NullPointerException; the
            // constructor reads it back with valueOf.
            parcel.writeString(licenseState.toString());
            parcel.writeInt(daysLeft);
            parcel.writeInt(adsSupported ? 1 : 0);
            parcel.writeInt(purchaseMode);
        }

        /**
         * Defines the parcelable.
         */
        public static final Creator<ConciergeLicenseQueryResult> CREATOR =
            new Creator<ConciergeLicenseQueryResult>() {

                /**
                 * Creates an instance of the parcelable from a parcel.
                 *
                 * @param parcel The parcel
                 * @return The object read from the parcel
                 */
                @Override
                public ConciergeLicenseQueryResult createFromParcel(final Parcel parcel) {
                    return new ConciergeLicenseQueryResult(parcel);
                }

                /**
                 * Creates an array of the parcelable objects.
                 *
                 * @param i The array size.
                 * @return The array
                 */
                @Override
                public ConciergeLicenseQueryResult[] newArray(final int i) {
                    return new ConciergeLicenseQueryResult[i];
                }
            };
    }
}
