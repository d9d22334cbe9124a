/*
 * Represents an email attachment row stored under MessageItems and moves it between the content
 * provider, Cursor rows, ContentValues and Parcels. Every path goes through ContentValues:
 * loadFromCursor copies the columns the cursor has into a ContentValues, and restoreFromValues
 * fills the fields from it and forces flag bit 0x1000, the bit getTypeFromFlags reads as the email
 * type. The static finders query the content resolver with PROJECTION and build each row through
 * CREATOR.fromCursor, always closing the cursor. Parceling writes the values and then an optional
 * file descriptor, and the Parcel constructor reads them back in that order.
 */
package com.garrobex.message.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.provider.ProviderContracts.MessageItems;
import com.garrobex.profile.ProfileManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing attachments associated with email items
 *
 */
public class EmailAttachment extends MessageAttachment implements Parcelable, Serializable {

    public static final String ID = "id";
    public static final String FILENAME = "filename";
    public static final String LOCATION = "location";
    public static final String CONTENT_ID = "content_id";
    public static final String REMOTE_ID = "remote_id";
    public static final String LENGTH = "length";
    public static final String IS_INLINE = "is_inline";

    /**
     * Set only by the long constructor, which fromCursor feeds the profile serial number; it is
     * not put into ContentValues, so it is neither parceled nor compared by equals.
     */
    public long attachmentId;
    /**
     * Kept in the event_id column; findByEventId selects on it.
     */
    public String eventId;

    /**
     * Column list for every query here; loadFromCursor copies each of these columns when present.
     */
    public static final String[] PROJECTION = {
            "_id",
            "name",
            "mime_type",
            "uri",
            "cached_file",
            "remote_id",
            "event_id",
            "account_id",
            "size",
            "downloaded_size",
            "state",
            "flags",
            "sync1",
            "sync2",
            "sync3",
            "sync4",
            "sync5"
    };

    public EmailAttachment() {
    }

    public EmailAttachment(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * Reads in the order writeToParcel writes: the ContentValues first, then an int marker that is
     * positive only if a file descriptor follows. Changing either side alone misaligns the parcel.
     */
    public EmailAttachment(Parcel parcel) {
        final ContentValues values = ContentValues.CREATOR.createFromParcel(parcel);
        restoreFromValues(values);
        if (parcel.readInt() > 0) {
            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
        }
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (object instanceof EmailAttachment) {
            if (object == this) {
                return true;
            }

            // Otherwise compare the content values.
            EmailAttachment attachment = (EmailAttachment)object;
            // Equality is by persisted columns, including _id and event_id, so attachmentId and
            // the file descriptor play no part; two objects loaded from the same row compare
            // equal.
            return toContentValues(false).equals(attachment.toContentValues(false));
        }

        return false;
    }

    @Override
    public ContentValues toContentValues(boolean forInsert) {
        ContentValues values = super.toContentValues(forInsert);
        // Adds the subclass column on top of the base columns, so parceling and equals carry
        // event_id too.
        values.put("event_id", eventId);
        return values;
    }

    @Override
    public void restoreFromValues(ContentValues values) {
        super.restoreFromValues(values);

        // Ensure the flags are set as expected
        mFlags |= 0x1000;

        // Guarded so values without event_id leave an existing eventId untouched, unlike the base
        // string fields, which become null when their key is missing.
        if (values.containsKey("event_id")) {
            eventId = values.getAsString("event_id");
        }
    }

    @Override
    public void loadFromCursor(@NonNull final Cursor cursor) {
        // The IfPresent helpers skip columns the cursor lacks, so a narrower projection still
        // loads; missing numeric fields keep their prior values and missing string fields end up
        // null.
        final ContentValues values = new ContentValues();
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                values, "_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "name");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "mime_type");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "uri");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "cached_file");

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                values, "size");

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                values, "downloaded_size");

        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor,
                values, "state");

        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor,
                values, "flags");

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor,
                values, "account_id");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "event_id");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "remote_id");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "sync1");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "sync2");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "sync3");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "sync4");

        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor,
                values, "sync5");

        // Delegates to the same restore path used for parcels, which also sets the email flag bit.
        restoreFromValues(values);
    }

    @Override
    public int getType() {
        return MessageAttachment.TYPE_EMAIL_ATTACHMENT;
    }

    @Override
    public Uri getContentUri() {
        return MessageItems.CONTENT_URI;
    }

    @Override
    public Uri getDownloadUri() {
        return MessageItems.DOWNLOAD_URI;
    }

    @Override
    public Uri getViewUri() {
        return MessageItems.VIEW_URI;
    }


    /**
     * Returns null when no row has this id or the resolver gives no cursor; only the first row is
     * read.
     */
    public static EmailAttachment loadById(Context context, long attachmentId) {

        EmailAttachment emailAttachment = null;
        Uri uri = ContentUris.withAppendedId(MessageItems.CONTENT_URI, attachmentId);

        Cursor cursor = context.getContentResolver()
                .query(uri, EmailAttachment.PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    emailAttachment =  CREATOR.fromCursor(context, cursor);
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return emailAttachment;
    }

    /**
     * Encodes the selection as query parameters for the provider to read. For limit 5,
     * excludeFailed false and the mobile requirement on, it appends next_downloads=true, limit=5,
     * exclude_failed=false and must_be_mobile_ok=true to CONTENT_URI.
     */
    private static Uri buildNextDownloadsUri(int limit, boolean excludeFailed,
                                             boolean requireMobileDownloadOk) {
        return MessageItems.CONTENT_URI.buildUpon()
                .appendQueryParameter("next_downloads", String.valueOf(true))
                .appendQueryParameter("limit", Integer.toString(limit))
                .appendQueryParameter("exclude_failed", String.valueOf(excludeFailed))
                .appendQueryParameter("must_be_mobile_ok",
                        String.valueOf(requireMobileDownloadOk)).build();
    }

    private static List<EmailAttachment> queryList(final Context context, final Uri uri) {
        final List<EmailAttachment> list = new ArrayList<>();
        final Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null,
                "_id DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(CREATOR.fromCursor(context, c));
                }
            } finally {
                c.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return list;
    }

    /**
     * Returns up to {@code limit} 'next downloads' based on the built-in sort order, AND also
     * filters out any attachments that cannot be downloaded on a mobile network.
     */
    public static List<EmailAttachment> findNextDownloads(final Context context, final int limit,
                                                          final boolean excludeFailed) {
        return queryList(context, buildNextDownloadsUri(limit, excludeFailed, true));
    }

    /**
     * Returns up to {@code limit} 'next downloads' based on the built-in sort order, WITHOUT
     * filtering out any attachments.
     */
    public static List<EmailAttachment> findNextDownloadsAll(final Context context, final int limit,
                                                             final boolean excludeFailed) {
        return queryList(context, buildNextDownloadsUri(limit, excludeFailed, false));
    }

    public static List<EmailAttachment> findByFlags(final Context context, final int flags) {
        List<EmailAttachment> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MessageItems.CONTENT_URI, PROJECTION,
                "(flags & ?) != 0", new String[]{Integer.toString(flags)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(CREATOR.fromCursor(context, cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return list;
    }

    public static List<EmailAttachment> findByEventId(final Context context,
            final String eventId) {
        List<EmailAttachment> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MessageItems.CONTENT_URI,
                PROJECTION, "event_id=?",
                new String[]{eventId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(CREATOR.fromCursor(context, cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }
        return list;
    }

    /**
     * Parcelable looks this field up by the name CREATOR, and the finders reuse it to build
     * objects from cursor rows.
     */
    public static final EmailAttachmentCreator CREATOR =
            new EmailAttachmentCreator();

    /**
     * Implements the raw Creator; the typed readFromParcel and newArrayOf carry the real work so
     * callers get EmailAttachment without casting.
     */
    public static class EmailAttachmentCreator implements Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public EmailAttachment readFromParcel(Parcel parcel) {
            return new EmailAttachment(parcel);
        }

        public EmailAttachment[] newArrayOf(int size) {
            return new EmailAttachment[size];
        }

        public EmailAttachment fromCursor(@NonNull final Context context,
                                          @NonNull final Cursor cursor) {
            // The constructor argument becomes attachmentId; loadFromCursor then fills the
            // remaining fields from the same row.
            EmailAttachment email = new EmailAttachment(
                    ProfileManager.getProfileFromCursor(context, cursor).serialNumber);
            email.loadFromCursor(cursor);
            return email;
        }
    }
}
