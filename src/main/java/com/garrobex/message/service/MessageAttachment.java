/*
 * Abstract base holding the fields shared by attachments and converting them to and from
 * ContentValues, the same form writeToParcel puts into a Parcel ahead of an optional file
 * descriptor. Subclasses supply the type code, the content, download and view URIs, and cursor
 * loading. The static helpers map a type code to a loader or content URI, and getTypeFromFlags
 * recovers that code from bit 0x1000. Any code other than the email type takes the message
 * attachment path.
 */
package com.garrobex.message.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.garrobex.provider.ProviderContracts.Attachments;
import com.garrobex.provider.ProviderContracts.MessageItems;

/**
 * Class to manage attachments
 *
 */

public abstract class MessageAttachment implements Parcelable {

    public static final int TYPE_MESSAGE_ATTACHMENT = 1;
    public static final int TYPE_EMAIL_ATTACHMENT = 2;

    /**
     * Starts at -1 so a new object counts as unsaved until a stored _id is restored.
     */
    public long id = -1;
    public String mFileName;
    public String mimeType;
    public long size;
    public long downloadedSize;
    public long accountId;
    public int mState;
    public int mFlags;
    public String uri;

    public String remoteId;
    public String cachedFile;
    public String syncData1;
    public String syncData2;
    public String syncData3;
    public String syncData4;
    public String syncData5;

    public static final String ATTACHMENT_PROVIDER_URI =
            "content://com.garrobex.email.attachmentprovider";
    public static final String FILE_PATH_KEY = "filePath";

    public static final int NO_TYPE = -1;

    public int attachmentType;

    /**
     * Travels only through parcels; it is not in ContentValues, so it is never stored by the
     * provider or compared by equals.
     */
    protected ParcelFileDescriptor fileDescriptor;


    public void setFileDescriptor(final ParcelFileDescriptor pFileDescriptor) {
        fileDescriptor = pFileDescriptor;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    //parcelable

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Calls the overridable toContentValues, so subclass columns such as event_id are written
        // as well; forInsert false keeps _id in the parcel.
        ContentValues values = toContentValues(false);
        values.writeToParcel(parcel, flags);
        if (fileDescriptor != null) {
            // Marker read by the subclass Parcel constructor to decide whether a descriptor
            // follows.
            parcel.writeInt(1);
            fileDescriptor.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isUnsaved() {
        // Both the default -1 and 0 count as unsaved; any positive id means a stored row.
        return id < 1;
    }


    public ContentValues toContentValues(boolean forInsert) {
        ContentValues values = new ContentValues();

        // Omitted for inserts so the provider assigns the row id.
        if (!forInsert) {
            values.put("_id", id);
        }

        values.put("name", mFileName);
        values.put("mime_type", mimeType);
        values.put("size", size);
        values.put("downloaded_size", downloadedSize);
        values.put("account_id", accountId);
        values.put("state", mState);
        values.put("flags", mFlags);
        values.put("uri", uri);
        values.put("cached_file", cachedFile);
        values.put("remote_id", remoteId);
        values.put("sync1", syncData1);
        values.put("sync2", syncData2);
        values.put("sync3", syncData3);
        values.put("sync4", syncData4);
        values.put("sync5", syncData5);
        return values;
    }

    public void restoreFromValues(ContentValues values) {
        // String fields are assigned unconditionally, so a key missing from values resets that
        // field to null.
        mFileName = values.getAsString("name");
        mimeType = values.getAsString("mime_type");
        uri = values.getAsString("uri");
        cachedFile = values.getAsString("cached_file");
        remoteId = values.getAsString("remote_id");

        syncData1 = values.getAsString("sync1");
        syncData2 = values.getAsString("sync2");
        syncData3 = values.getAsString("sync3");
        syncData4 = values.getAsString("sync4");
        syncData5 = values.getAsString("sync5");

        // Numeric fields are guarded because the getters return boxed values and unboxing a
        // missing key would throw; when absent the field keeps its current value.
        if (values.containsKey("_id")) {
            id = values.getAsLong("_id");
        }

        if (values.containsKey("size")) {
            size = values.getAsLong("size");
        }

        if (values.containsKey("downloaded_size")) {
            downloadedSize = values.getAsLong("downloaded_size");
        }

        if (values.containsKey("account_id")) {
            accountId = values.getAsLong("account_id");
        }

        if (values.containsKey("state")) {
            mState = values.getAsInteger("state");
        }

        if (values.containsKey("flags")) {
            mFlags = values.getAsInteger("flags");
        }
    }

    public boolean hasCachedFile() {
        // Both null and an empty path count as no cached file.
        return cachedFile != null && cachedFile.length() > 0;
    }

    public boolean isFlagged(int flagMask) {
        // Checks whether any bit of the given mask is set.
        return (mFlags & flagMask) != 0;
    }

    public abstract int getType();

    public abstract Uri getDownloadUri();

    public abstract Uri getViewUri();

    public abstract Uri getContentUri();

    public abstract void loadFromCursor(Cursor cursor);

    public static MessageAttachment loadAttachment(final int type, final Context context,
                                                    final long attachmentId) {
        MessageAttachment attachment;

        switch (type) {
            // Every code other than the email type, including NO_TYPE, is loaded as a message
            // attachment; the email branch can return null when no row exists.
            default:
                attachment = MessageAttachmentValue.getById(context, attachmentId);
                break;
            case MessageAttachment.TYPE_EMAIL_ATTACHMENT:
                attachment = EmailAttachment.loadById(context, attachmentId);
                break;
        }

        return attachment;
    }

    public static int getTypeFromFlags(final int flags) {
        // The same bit EmailAttachment.restoreFromValues forces on, so flags 0x1001 give the email
        // type and 0x1 give the message type.
        if ((flags & 0x1000) != 0) {
            return MessageAttachment.TYPE_EMAIL_ATTACHMENT;
        } else {
            return MessageAttachment.TYPE_MESSAGE_ATTACHMENT;
        }
    }

    /**
     * Email attachments are read from MessageItems and every other type from Attachments,
     * which matches what each subclass returns from getContentUri.
     */
    public static Uri getContentUriForType(final int type) {
        Uri uri;
        switch (type) {
            default:
                uri = Attachments.CONTENT_URI;
                break;
            case MessageAttachment.TYPE_EMAIL_ATTACHMENT:
                uri = MessageItems.CONTENT_URI;
                break;
        }
        return uri;
    }
}
