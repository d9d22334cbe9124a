/*
 * Holds one note row and converts it between a Cursor, ContentValues and a versioned Parcel.
 * Instances come from NoteCreator, through fromCursor or createFromParcel/fromParcel, since both
 * constructors that read data are private. writeToParcel writes PARCEL_VERSION first and then the
 * fields in a fixed order. The Parcel constructor reads them back in blocks gated by that version,
 * so older parcels leave newer fields at their defaults. equals and hashCode use the same thirteen
 * fields.
 */
package com.garrobex.note;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.note.provider.NoteContract;
import com.garrobex.note.provider.NoteContract.NoteColumns;
import com.google.common.base.Preconditions;

/**
 * A simple class representing a Note object.  This object is intended to hold data from
 * a Cursor object and allow the developer access to properties within the object.
 *
 */
public class Note implements Parcelable {

    // A constant for an invalid ID
    private static final int INVALID_ID = -1;

    // Parcelable version to support versioning of the parcelable
    private static final int PARCEL_VERSION = 3;

    /**
     * NoteCreator implements the raw Creator type, so createFromParcel returns Object; fromCursor
     * and fromParcel return a typed Note.
     */
    public static final NoteCreator CREATOR = new NoteCreator();

    /**
     * -1 marks a note not yet stored; hasId tests it, and toContentValues leaves out _id and
     * creationDate while it holds.
     */
    public long id = INVALID_ID;
    /**
     * The string fields start empty, but a cursor or parcel read can set them to null; equals and
     * hashCode both allow for that.
     */
    public String syncServerId = "";
    public boolean dirty = false;
    public boolean deleted = false;
    public long accountKey = 0L;
    public long mailboxKey;
    public String subject = "";
    public String messageClass = "";
    public long lastModifiedDate;
    public long creationDate;
    public String body = "";
    public String tags = "";
    public int bodyType = NoteContract.BodyType.TEXT;

    public Note() {
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. Each column
     * is copied only if the projection has it, so a partial projection such as DEFAULT_PROJECTION
     * leaves id at -1 and the flags false.
     */
    private Note(Cursor cursor) {
        Preconditions.checkNotNull(cursor, "Cursor is null");
        if (cursor.getColumnIndex(NoteColumns._ID) != -1) {
            id = cursor.getLong(cursor.getColumnIndex(NoteColumns._ID));
        }
        if (cursor.getColumnIndex("syncServerId") != -1) {
            syncServerId = cursor.getString(cursor.getColumnIndex("syncServerId"));
        }
        if (cursor.getColumnIndex("dirty") != -1) {
            // The flag is stored as an integer, and any non-zero value reads as true.
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0;
        }
        if (cursor.getColumnIndex("deleted") != -1) {
            deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        }
        if (cursor.getColumnIndex("accountKey") != -1) {
            accountKey = cursor.getLong(cursor.getColumnIndex("accountKey"));
        }
        if (cursor.getColumnIndex("mailboxKey") != -1) {
            mailboxKey = cursor.getLong(cursor.getColumnIndex("mailboxKey"));
        }
        if (cursor.getColumnIndex(NoteColumns.SUBJECT) != -1) {
            subject = cursor.getString(cursor.getColumnIndex(NoteColumns.SUBJECT));
        }
        if (cursor.getColumnIndex(NoteColumns.MESSAGE_CLASS) != -1) {
            messageClass = cursor.getString(cursor.getColumnIndex(NoteColumns.MESSAGE_CLASS));
        }
        if (cursor.getColumnIndex(NoteColumns.LAST_MODIFIED_DATE) != -1) {
            lastModifiedDate = cursor.getLong(cursor.getColumnIndex(NoteColumns.LAST_MODIFIED_DATE));
        }
        if (cursor.getColumnIndex(NoteColumns.CREATION_DATE) != -1) {
            creationDate = cursor.getLong(cursor.getColumnIndex(NoteColumns.CREATION_DATE));
        }
        if (cursor.getColumnIndex(NoteColumns.BODY) != -1) {
            body = cursor.getString(cursor.getColumnIndex(NoteColumns.BODY));
        }
        if (cursor.getColumnIndex(NoteColumns.TAGS) != -1) {
            tags = cursor.getString(cursor.getColumnIndex(NoteColumns.TAGS));
        }
        if (cursor.getColumnIndex(NoteColumns.BODY_TYPE) != -1) {
            bodyType = cursor.getInt(cursor.getColumnIndex(NoteColumns.BODY_TYPE));
        }
    }

    /**
     * A null parcel makes checkNotNull throw NullPointerException before anything is read.
     */
    private Note(Parcel in) {
        Preconditions.checkNotNull(in, "Parcel is null");
        // Ensure we increase the version !
        int version = in.readInt();

        // Every version needs to read old data plus newly added data from the parcel
        if (version >= 1) {
            // The version 1 block must read in exactly the order writeToParcel writes it, or every
            // later field is misread.
            id = in.readLong();
            syncServerId = in.readString();
            dirty = in.readInt() != 0;
            deleted = in.readInt() != 0;
            accountKey = in.readLong();
            mailboxKey = in.readLong();
            subject = in.readString();
            messageClass = in.readString();
            lastModifiedDate = in.readLong();
            creationDate = in.readLong();
            body = in.readString();
        }

        // A version 1 parcel stops here, so tags keeps its default "" and bodyType stays TEXT (1).
        if (version >= 2) {
            tags = in.readString();
        }

        // With the current writer, version 3 reads every field; a version 2 parcel leaves bodyType
        // at TEXT.
        if (version >= 3) {
            bodyType = in.readInt();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Note)) {
            return false;
        }

        Note other = (Note) o;
        // The strings go through TextUtils.equals, which also treats two null values as equal.
        return other.id == id && TextUtils.equals(other.syncServerId, syncServerId)
                && other.dirty == dirty && other.deleted == deleted
                && other.accountKey == accountKey && other.mailboxKey == mailboxKey
                && TextUtils.equals(other.subject, subject)
                && TextUtils.equals(other.messageClass, messageClass)
                && other.lastModifiedDate == lastModifiedDate && other.creationDate == creationDate
                && TextUtils.equals(other.body, body) && TextUtils.equals(other.tags, tags)
                && other.bodyType == bodyType;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses a 31-multiplier over the same fields as equals; a null string adds 0, which keeps
        // it in step with TextUtils.equals treating two nulls as equal.
        result = 31 * result + Long.valueOf(id).hashCode();
        result = 31 * result + ((syncServerId == null) ? 0 : syncServerId.hashCode());
        result = 31 * result + Boolean.valueOf(dirty).hashCode();
        result = 31 * result + Boolean.valueOf(deleted).hashCode();
        result = 31 * result + Long.valueOf(accountKey).hashCode();
        result = 31 * result + Long.valueOf(mailboxKey).hashCode();
        result = 31 * result + ((subject == null) ? 0 : subject.hashCode());
        result = 31 * result + ((messageClass == null) ? 0 : messageClass.hashCode());
        result = 31 * result + Long.valueOf(lastModifiedDate).hashCode();
        result = 31 * result + Long.valueOf(creationDate).hashCode();
        result = 31 * result + ((body == null) ? 0 : body.hashCode());
        result = 31 * result + ((tags == null) ? 0 : tags.hashCode());
        // The int bodyType is widened to long before hashing, and equal ints still give equal
        // hashes.
        result = 31 * result + Long.valueOf(bodyType).hashCode();
        return result;
    }

    public boolean hasId() {
        return id != INVALID_ID;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An unsaved note (id -1) sends neither _id nor creationDate, so for it only the remaining
        // columns are written.
        if (hasId()) {
            values.put(NoteColumns._ID, id);
            values.put(NoteColumns.CREATION_DATE, creationDate);
        }
        values.put("syncServerId", syncServerId);
        values.put("dirty", dirty);
        values.put("deleted", deleted);
        values.put("accountKey", accountKey);
        values.put("mailboxKey", mailboxKey);
        values.put(NoteColumns.SUBJECT, subject);
        values.put(NoteColumns.MESSAGE_CLASS, messageClass);
        values.put(NoteColumns.LAST_MODIFIED_DATE, lastModifiedDate);
        values.put(NoteColumns.BODY, body);
        values.put(NoteColumns.TAGS, tags);
        values.put(NoteColumns.BODY_TYPE, bodyType);
        return values;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Preconditions.checkNotNull(out, "Parcel is null");
        // The version goes first so that readers know which blocks follow; a new field must be
        // appended at the end together with a higher PARCEL_VERSION and a matching version check
        // in Note(Parcel).
        out.writeInt(PARCEL_VERSION);
        out.writeLong(id);
        out.writeString(syncServerId);
        out.writeInt(dirty ? 1 : 0);
        out.writeInt(deleted ? 1 : 0);
        out.writeLong(accountKey);
        out.writeLong(mailboxKey);
        out.writeString(subject);
        out.writeString(messageClass);
        out.writeLong(lastModifiedDate);
        out.writeLong(creationDate);
        out.writeString(body);

        // Append new variables here
        out.writeString(tags);
        // Written last, matching the version >= 3 block that reads it.
        out.writeInt(bodyType);
    }

    public static final class NoteCreator implements Creator {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Note[size];
        }

        /**
         * A null cursor makes the constructor's checkNotNull throw NullPointerException.
         */
        public static Note fromCursor(Cursor cursor) {
            return new Note(cursor);
        }

        public static Note fromParcel(Parcel parcel) {
            return new Note(parcel);
        }

        /**
         * Does the same as newArray, but returns Note[] instead of Object[].
         */
        public static Note[] createArray(int size) {
            return new Note[size];
        }
    }
}
