/*
 * Carries a requested content Uri with its MIME type, a state value, an account id, an optional
 * profile and an optional extras bundle, and passes them between components as a Parcelable.
 * Writing packs every field into one Bundle under fixed string keys, and reading unpacks the same
 * keys, so writeToParcel and readFromParcel must change together. All constructors reject a null
 * Uri or an empty MIME type. When not given, state and account id are -1.
 */
package com.garrobex.menu;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.profile.ProfileValue;

/**
 * An item and it's type that has been requested by a menu item.
 */
public class RequestedItem implements Parcelable {
    private static final String PROFILE_KEY = "PROFILE";
    /**
     * Records whether PROFILE_KEY was written, so a null profile reads back as null instead of a
     * profile built from the fallback serial number.
     */
    private static final String HAS_PROFILE_KEY = "HAS_PROFILE";
    private static final String ITEM_KEY = "ITEM";
    private static final String MIME_KEY = "MIME";
    private static final String STATE_KEY = "STATE";
    private static final String ACCOUNT_ID_KEY = "ACCOUNT_ID";
    private static final String EXTRA_KEY = "EXTRA";

    private Uri item;
    private String mimeType;
    private long state;
    private Bundle extras;
    /**
     * -1 means no account; the ProfileValue-only constructor relies on this initializer because it
     * never assigns accountId.
     */
    private long accountId = -1;
    private ProfileValue profileValue;

    public RequestedItem(final Uri item, final String mimeType) {
        this(item, mimeType, -1);
    }

    public RequestedItem(final Uri item, final String mimeType, final long state) {
        this(item, mimeType, state, -1);
    }

    public RequestedItem(final Uri item, final String mimeType, final long state, final long aId) {
        // TextUtils.isEmpty treats both null and "" as empty, so either MIME value is rejected.
        if (null == item || TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException("Item and MIME must not be null or empty.");
        }

        this.item = item;
        this.mimeType = mimeType;
        this.state = state;
        this.accountId = aId;
        this.profileValue = null;
    }

    public RequestedItem(final Uri item, final String mimeType, final long state, final ProfileValue value) {
        if (null == item || TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException("Item and MIME must not be null or empty.");
        }

        this.item = item;
        this.mimeType = mimeType;
        this.state = state;
        this.profileValue = value;
    }

    public RequestedItem(final Uri item, final String mimeType, final long state, final long aId, final ProfileValue value) {
        if (null == item || TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException("Item and MIME must not be null or empty.");
        }

        this.item = item;
        this.mimeType = mimeType;
        this.state = state;
        this.accountId = aId;
        this.profileValue = value;
    }

    public Uri getItem() {
        return item;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getState() {
        return state;
    }

    public long getAccountId() {
        return accountId;
    }

    public ProfileValue getProfileValue() {
        // Rebuilds the value from the stored serial number via fromSerialNumber instead of
        // returning the stored object; a missing profile stays null.
        return (null == profileValue) ? null : ProfileValue.fromSerialNumber(profileValue.serialNumber);
    }

    public void setExtra(final Bundle b) {
        extras = b;
    }

    public Bundle getExtra() {
        return extras;
    }

    protected RequestedItem(final Parcel in) {
        this.readFromParcel(in);
    }

    public static final Creator<RequestedItem> CREATOR = new Creator() {

        public RequestedItem parcelToItem(final Parcel in) {
            return new RequestedItem(in);
        }

        public RequestedItem[] newItemArray(final int size) {
            return new RequestedItem[size];
        }

        // Rebuilds an item from a Parcel filled by writeToParcel; the framework calls this method
        // and newArray.
        @Override
        public RequestedItem createFromParcel(final Parcel in) {
            return new RequestedItem(in);
        }

        @Override
        public RequestedItem[] newArray(final int size) {
            return new RequestedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Putting the fields into one keyed Bundle means their read order doesn't matter, but the
        // Bundle must be read back with readBundle.
        final Bundle b = new Bundle();
        // item is never null after construction, so toString is safe to call here and Uri.parse
        // restores it on read.
        b.putString(ITEM_KEY, item.toString());
        b.putString(MIME_KEY, mimeType);
        b.putLong(STATE_KEY, state);
        b.putLong(ACCOUNT_ID_KEY, accountId);
        if (null == profileValue) {
            b.putBoolean(HAS_PROFILE_KEY, false);
        } else {
            b.putBoolean(HAS_PROFILE_KEY, true);
            b.putLong(PROFILE_KEY, profileValue.serialNumber);
        }
        // extras may be null; getBundle then returns null on read.
        b.putBundle(EXTRA_KEY, extras);
        dest.writeBundle(b);
    }

    public void readFromParcel(final Parcel in) {
        // Passing this class's loader lets the Bundle unmarshal Parcelable values stored in
        // extras.
        final Bundle b = in.readBundle(this.getClass().getClassLoader());
        item = Uri.parse(b.getString(ITEM_KEY));
        mimeType = b.getString(MIME_KEY);
        state = b.getLong(STATE_KEY);
        // Falls back to -1, matching the field default, when the key is absent.
        accountId = b.getLong(ACCOUNT_ID_KEY, -1);
        if (b.getBoolean(HAS_PROFILE_KEY, false)) {
            // The 0 fallback applies only if the flag is true but the serial number is missing.
            profileValue = ProfileValue.fromSerialNumber(b.getLong(PROFILE_KEY, 0));
        } else {
            profileValue = null;
        }
        extras = b.getBundle(EXTRA_KEY);
    }
}
