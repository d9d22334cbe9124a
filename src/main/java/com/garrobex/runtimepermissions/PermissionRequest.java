package com.garrobex.runtimepermissions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * API for requesting dangerous permissions.
 */
public class PermissionRequest implements Parcelable {
    /**
     * A builder for a PermissionRequest.
     */
    public static class Builder {
        Context mContext;
        boolean implicit;
        boolean persistent;
        String subject;
        List<RuntimePermission> runtimePermissions;
        PermissionListener listener;
        PendingIntent pendingIntent;
        Intent mIntent;
        int mIconId;
        int titleResId;
        int subtitleResId;
        boolean showAsDialog = true;
        boolean allowSkip;

        /**
         * Create a PermissionRequest builder with the provided params
         */
        public Builder(Context context, List<RuntimePermission> permissions, PermissionListener listener) {
            if (context == null)
                throw new IllegalArgumentException("Expect non-null context");
            if (listener == null)
                throw new IllegalArgumentException("Expect a valid listener");

            this.mContext = context;
            this.listener = listener;
            this.implicit = false;
            this.persistent = false;
            this.subject = "";
            // The list is copied so later addPermission calls never change the caller's list.
            this.runtimePermissions = new ArrayList(permissions);

            this.mIconId = 0;
            this.titleResId = 0;
            this.subtitleResId = 0;
        }

        /**
         * Create a PermissionRequest builder from an existing PermissionRequest
         */
        public Builder(PermissionRequest request) {
            // All settings are copied;
            // runtimePermissions and the listener are shared with the request, not copied.
            this.mContext = request.mContext;
            this.listener = request.listener;
            this.implicit = request.implicit;
            this.persistent = request.persistent;
            this.mIntent = request.mIntent;
            this.showAsDialog = request.showAsDialog;
            this.subject = request.subject;
            this.runtimePermissions = request.runtimePermissions;
            this.pendingIntent = request.pendingIntent;
            this.mIconId = request.mIconId;
            this.titleResId = request.titleResId;
            this.subtitleResId = request.subtitleResId;
            this.allowSkip = request.allowSkip;
        }

        /**
         * Create a PermissionRequest builder with the provided params
         */
        public Builder(Context context, RuntimePermission permission, PermissionListener listener) {
            // singletonList is immutable but is copied by the main constructor, so addPermission
            // still works.
            this(context, Collections.singletonList(permission), listener);
        }

        /**
         * Internal method.
         */
        Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * Internal method.
         */
        Builder setListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Set the request as implicit, defaults to explicit otherwise.
         */
        public Builder setImplicit(boolean implicit) {
            this.implicit = implicit;
            return this;
        }

        /**
         * Set the request as persistent, defaults to non-persistent otherwise.
         */
        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        /**
         * Set the string informing the user of the purpose of the permission(s)
         */
        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /**
         * Set the resource Id of the icon to be shown in the permission dialog
         */
        public Builder setIconId(int id) {
            this.mIconId = id;
            return this;
        }

        /**
         * Set the resource Id of the string to be shown as the title in the permission dialog
         */
        public Builder setTitleResId(int id) {
            this.titleResId = id;
            return this;
        }

        /**
         * Set the resource Id of the string to be shown as the subtitle in the permission dialog
         */
        public Builder setSubtitleResId(int id) {
            this.subtitleResId = id;
            return this;
        }

        /**
         * Set an override for the allow skip feature
         */
        public Builder setAllowSkip(boolean allowSkip) {
            this.allowSkip = allowSkip;
            return this;
        }

        /**
         * Set the intent carried by the request.
         */
        public Builder setIntent(Intent intent) {
            this.mIntent = intent;
            return this;
        }

        /**
         * Set the pending intent carried by the request.
         */
        public Builder setPendingIntent(PendingIntent intent) {
            // Stores the supplied pending intent.
            this.pendingIntent = intent;
            return this;
        }

        /**
         * Add a new permission to the request.
         */
        public Builder addPermission(RuntimePermission perm) {
            // Duplicates are skipped, so each permission appears at most once.
            if (this.runtimePermissions.contains(perm) == false) {
                this.runtimePermissions.add(perm);
            }
            return this;
        }

        /**
         * Add a new list of permissions to the request.
         */
        public Builder addPermissions(List<RuntimePermission> perms) {
            for (RuntimePermission perm : perms) {
                addPermission(perm);
            }
            return this;
        }

        public Builder setShowAsDialog(boolean showAsDialog) {
            this.showAsDialog = showAsDialog;
            return this;
        }

        /**
         * Create the PermissionRequest with the supplied parameters.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }

    private final String subject;
    private final List<RuntimePermission> runtimePermissions;
    private final boolean implicit;
    private final boolean showAsDialog;
    private final boolean persistent;
    private final boolean allowSkip;
    private Context mContext;
    private PermissionListener listener;

    private final PendingIntent pendingIntent;
    private final Intent mIntent;
    private final int mIconId;
    private final int titleResId;
    private final int subtitleResId;

    /**
     * Context and listener are not parcelled; a request read from a parcel has both null and they
     * must be set again by the receiving side.
     */
    public static final Parcelable.Creator<PermissionRequest> CREATOR = new Parcelable.Creator<PermissionRequest>() {
        @Override
        public PermissionRequest createFromParcel(Parcel in) {
            return new PermissionRequest(in);
        }

        @Override
        public PermissionRequest[] newArray(int size) {
            return newRequestArray(size);
        }

        public PermissionRequest fromParcel(Parcel in) {
            return new PermissionRequest(in);
        }

        public PermissionRequest[] newRequestArray(int size) {
            return new PermissionRequest[size];
        }

    };

    /* internal constructor */
    private PermissionRequest(Builder builder) {
        this.subject = builder.subject;
        this.mContext = builder.mContext;
        this.implicit = builder.implicit;
        this.persistent = builder.persistent;
        this.runtimePermissions = builder.runtimePermissions;
        this.listener = builder.listener;
        this.pendingIntent = builder.pendingIntent;
        this.mIntent = builder.mIntent;
        this.mIconId = builder.mIconId;
        this.titleResId = builder.titleResId;
        this.subtitleResId = builder.subtitleResId;
        this.showAsDialog = builder.showAsDialog;
        this.allowSkip = builder.allowSkip;
    }

    /* Construct a request from an existing Parcel. */
    private PermissionRequest(Parcel in) {
        this.mContext = null;
        this.listener = null;

        // Reads must follow exactly the order of writeToParcel: implicit, subject, pending intent,
        // intent, permissions, three ids, showAsDialog, allowSkip, persistent.
        implicit = (in.readInt() == 1);
        subject = in.readString();
        pendingIntent = in.readParcelable(PermissionRequest.class.getClassLoader());
        mIntent = in.readParcelable(PermissionRequest.class.getClassLoader());
        runtimePermissions = new ArrayList<RuntimePermission>();
        in.readTypedList(runtimePermissions, RuntimePermission.CREATOR);
        mIconId = in.readInt();
        titleResId = in.readInt();
        subtitleResId = in.readInt();
        showAsDialog = (in.readInt() == 1);
        allowSkip = (in.readInt() == 1);

        boolean p = false;
        // persistent is the last field; if it cannot be read the request is treated as
        // non-persistent.
        try {
            // readByte can throw; fall back to non-persistent
            p = ((in.readByte() == 0) ? false : true);
        } catch (final Exception e) {

        } finally {
            persistent = p;
        }
    }

    /**
     * Get the subject as supplied in the builder
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Get the context as supplied in the builder
     */
    Context getContext() {
        return mContext;
    }

    /**
     * Check whether the request is implicit or not
     */
    public boolean isImplicit() {
        return implicit;
    }

    /**
     * Check whether the request is persistent or not
     */
    boolean isPersistent() {
        return persistent;
    }

    /**
     * Check if explicit.
     */
    public boolean isExplicit() {
        // Always the opposite of isImplicit.
        return !implicit;
    }

    /**
     * Get the permission list for this request
     */
    public List<RuntimePermission> getRuntimePermissions() {
        return runtimePermissions;
    }

    /**
     * Listener for this request.
     */
    public PermissionListener getListener() {
        return listener;
    }

    /**
     * Get pendingIntent as supplied in the builder.
     */
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Get intent as supplied in the builder.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Get icon resource id as supplied in the builder.
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * Get title resource id as supplied in the builder.
     */
    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Get subtitle resource id as supplied in the builder.
     */
    public int getSubtitleResId() {
        return subtitleResId;
    }

    /**
     * Get the value of allow skip feature.
     */
    public boolean isAllowSkip() {
        return allowSkip;
    }

    public boolean isShowAsDialog() {
        return showAsDialog;
    }

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(implicit ? 1 : 0);
        out.writeString(subject);
        out.writeParcelable(pendingIntent, 0);
        out.writeParcelable(mIntent, 0);
        out.writeTypedList(runtimePermissions);
        out.writeInt(mIconId);
        out.writeInt(titleResId);
        out.writeInt(subtitleResId);
        out.writeInt(showAsDialog ? 1 : 0);
        out.writeInt(allowSkip ? 1 : 0);
        // Written last as a byte so readers that stop earlier still read all other fields
        // correctly.
        out.writeByte((byte) (persistent ? 1 : 0));
    }
}
