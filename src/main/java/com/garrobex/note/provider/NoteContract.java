package com.garrobex.note.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.garrobex.contract.CommonColumns;

/**
 * The Note Content Provider contract defines the URIs, Columns and Values supported
 * by the note provider. In addition some helper classes are included to
 * help with its use.
 *
 */
public final class NoteContract {

    /**
     * The authority for the Note content provider
     */
    public static final String AUTHORITY = "com.garrobex.note.provider";

    /**
     * The content URI for the top-level note project authority
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + NoteContract.AUTHORITY);

    /**
     * A path segment constant to find a particular note
     */
    public static final String PATH_NOTE = "note";

    /**
     * The content URI for a notes
     */
    public static final Uri NOTE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_NOTE);

    /**
     * The MIME type for a note.
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/"
            + "vnd.blackberry.note";

    /**
     * The MIME type for a subset of notes.
     */
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/"
            + "vnd.blackberry.note";

    /**
     * Helper type for setting and accessing note body.
     */
    public static final String BODY_PREFERENCE = "bodyPreference";

    /**
     * Html body type.
     */
    public static final String HTML = "html";

    /**
     * Text body type.
     */
    public static final String TEXT = "text";

    /**
     * Extra key for passing note values.
     */
    public static final String EXTRA_VALUES = "com.garrobex.note.extra.VALUES";

    /**
     * A projection of just the {@link BaseColumns}.
     */
    public static final String[] ID_PROJECTION = new String[]{
            BaseColumns._ID
    };

    /**
     * A projection of all columns in the table.
     */
    public static final String[] FULL_PROJECTION = new String[]{
            NoteColumns._ID,
            "syncServerId",
            "dirty",
            "deleted",
            "accountKey",
            "mailboxKey",
            NoteColumns.SUBJECT,
            NoteColumns.MESSAGE_CLASS,
            NoteColumns.LAST_MODIFIED_DATE,
            NoteColumns.CREATION_DATE,
            NoteColumns.BODY,
            NoteColumns.TAGS,
            NoteColumns.BODY_TYPE
    };

    /**
     * Note columns interface defines the columns within the Note provider
     * that represent a note.
     */
    public interface NoteColumns extends BaseColumns, CommonColumns.Columns {

        /**
         * Note body.
         */
        String BODY = "body";

        /**
         * Message class of the note.
         */
        String MESSAGE_CLASS = "messageClass";

        /**
         * Note's subject.
         */
        String SUBJECT = "subject";

        /**
         * Tag associated with the note.
         */
        String TAGS = "tags";

        /**
         * Last Modified Date of the note.
         */
        String LAST_MODIFIED_DATE = "lastModifiedDate";

        /**
         * The body type of the note i.e. HTML or Plain text
         */
        String BODY_TYPE = "bodyType";

        /**
         * Creation Date of the note
         */
        String  CREATION_DATE = "creationDate";

        /**
         * A projection for default columns.
         */
        String[] DEFAULT_PROJECTION = new String[]{
                SUBJECT,
                MESSAGE_CLASS,
                LAST_MODIFIED_DATE,
                BODY,
                BODY_TYPE,
                CREATION_DATE,
                TAGS
        };
    }

    /**
     * Bodytype class contains the non-column constants used by noteProvider
     */
    public static final class BodyType {

        /**
         * Plain text body
         */
        public static final int TEXT = 1;

        /**
         * HTML body
         */
        public static final int HTML = 2;
    }

    /**
     * Private, and the class is final, so the contract is used only through its static constants
     * and nested types. FULL_PROJECTION lists the columns in the same order as Note's fields and
     * its Parcel layout, so a change to one should be mirrored in the others.
     */
    private NoteContract() {
        // Cannot instantiate the outer class
    }
}
