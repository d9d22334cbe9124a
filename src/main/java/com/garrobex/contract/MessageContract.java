package com.garrobex.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.garrobex.message.utils.SyncUris;
import com.garrobex.provider.ProviderContracts;

/**
 * <p>
 * The <code>MessageContract</code> class
 * wraps common message columns defined and used by all objects.
 * </p>
 */
public class MessageContract {

    /**
     * Authority for change notifications, separate from the query AUTHORITY below.
     */
    public static final String NOTIFIER_AUTHORITY = "com.garrobex.message.notifier";

    /**
     * Taken from ProviderContracts, so message URIs follow that class's authority.
     */
    public static final String AUTHORITY = ProviderContracts.AUTHORITY;

    /**
     * Protected, so callers reach these names through FolderAttributes.
     */
    protected interface FolderAttributeColumns extends BaseColumns, ProviderContracts.CommonMessageColumns {

        /**
         * The same "name" string as FolderBaseColumns.NAME, so a join of the two tables must
         * qualify it.
         */
        public static final String NAME = "name";

        /**
         * Value of an attribute.
         */
        public static final String VALUE = "value";

        /**
         * Row id of the folder that owns the attribute.
         */
        public static final String FOLDER_ID_COLUMN = "folder_id";
    }

    /**
     * Name/value attributes per folder. Change observers register on NOTIFIER_URI, which is on the
     * notifier authority rather than on CONTENT_URI.
     */
    public static final class FolderAttributes implements FolderAttributeColumns {

        /**
         * The path to the content.
         */
        public static final String PATH = "folderattribute";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + MessageContract.AUTHORITY + "/" + PATH);

        /**
         * The notifier URI for this table.
         */
        public static final Uri NOTIFIER_URI = Uri.parse("content://com.garrobex.message.notifier/folderattribute");

        /**
         * This is a default projection of columns to return in
         * a Folder Attribute query if none is given.
         */
        public static final String[] PROJECTION = new String[]{
                _ID,
                "account_id",
                FOLDER_ID_COLUMN,
                NAME,
                VALUE
        };

        /**
         * Projection of the columns identifying a folder attribute.
         */
        public static final String[] PROJECTION_KEY = new String[]{
                "account_id",
                FOLDER_ID_COLUMN,
                NAME
        };

        /**
         * Constants only, never instantiated.
         */
        private FolderAttributes() {
        }

        /**
         * Names of folder attributes.
         */
        public static final class AttributeNames {
            /**
             * Attribute names stored in the name column. A single attribute is identified by
             * account_id, folder_id and name together, as in PROJECTION_KEY.
             */
            public static final String LAST_TIME_FILED = "LastTimeFiled";
            public static final String NUM_TIMES_FILED = "NumTimesFiled";

            private AttributeNames() {
            }
        }
    }

    /**
     * Adds the parent folder's remote id to the remote columns inherited from ProviderContracts.
     */
    protected interface ParentFolderColumns extends ProviderContracts.EntityRemoteColumns {

        /**
         * The remote id of the parent folder.
         * <p>Type: Integer</p>
         */
        public static final String PARENT_REMOTE_ID = "parent_remote_id";
    }

    /**
     * Folder columns. TYPE takes FolderTypes values, and CAPABILITIES is a mask of FolderActions
     * bits, 1 through 2048.
     */
    protected interface FolderBaseColumns extends BaseColumns, ProviderContracts.CommonMessageColumns {

        /**
         * A description of the folder.
         */
        public static final String DESCRIPTION = "description";

        /**
         * The name of the folder, usually as displayed via a user interface component.
         * <P>Type: TEXT</P>
         */
        public static final String NAME = "name";

        /**
         * The type of folder.
         * This value must be set to constants from {@link FolderTypes}
         * <P>Type: INTEGER</P>
         */
        public static final String TYPE = "type";

        /**
         * The actions or capabilities that have been enabled on a folder.
         * This value must be set to a mask consisting of the constants specified
         * in {@link FolderActions}
         * <P>Type: INTEGER</P>
         */
        public static final String CAPABILITIES = "capabilities";

        /**
         * The time stamp of the folder.
         * <P>Type: INTEGER</P>
         */
        public static final String TIMESTAMP = "timestamp";

        /**
         * The state of the folder.
         * <P>Type: INTEGER</p>
         */
        public static final String STATE = "state";

        /**
         * The creation timestamp of the folder.
         * <p>Type: INTEGER</p>
         */
        public static final String CREATION_TIMESTAMP = "creation_timestamp";

        /**
         * The sync timestamp of the last sync of the folder.
         * <p>Type: INTEGER</p>
         */
        public static final String LAST_SYNC_TIMESTAMP = "last_sync_timestamp";

        /**
         * The enabled state of the folder.
         * <p>Type: INTEGER</p>
         */
        public static final String SYNC_ENABLED = "sync_enabled";

        /**
         * The timestamp indicating when the Folder was last invoked.
         * <p>Type: INTEGER</p>
         */
        public static final String SYNC_ON_DEMAND_INVOKED_TIMESTAMP = "sync_on_demand_invoked_timestamp";

        /**
         * Parent entity uri.
         * <p>Type: TEXT</p>
         */
        public static final String PARENT_ENTITY_URI = "parent_entity_uri";
    }

    /**
     * Gets its column names from all three interfaces it implements.
     */
    public static final class FolderTable implements FolderBaseColumns, ParentFolderColumns,
            ProviderContracts.FolderDefinitions {
        /**
         * Constants only, never instantiated.
         */
        private FolderTable() {
        }

        /**
         * Constants used to define the various types of folder.
         */
        public static final class FolderTypes {

            /**
             * No folder type specified.
             */
            public static final int NONE = -1;

            /**
             * A parent container. Not an actual folder.
             */
            public static final int TYPE_PARENT = 8;

            /**
             * The actual folder type is unknown.
             */
            public static final int UNKNOWN = 45;

            /**
             * A generic folder.
             */
            public static final int TYPE_GENERIC = 0;

            /**
             * The inbox folder type.
             */
            public static final int TYPE_INBOX = 1;

            /**
             * The outbox folder type is used for folders that contain
             * messages that are waiting to be sent.
             */
            public static final int TYPE_OUTBOX = 2;

            /**
             * The drafts folder type is used for messages
             * that have been written but not yet sent.
             */
            public static final int TYPE_DRAFTS = 3;

            /**
             * The sent folder type is used to store a record of messages that have been sent.
             */
            public static final int TYPE_SENT = 4;

            /**
             * The trash folder type is used for storing
             * unwanted or deleted messages.
             */
            public static final int TYPE_TRASH = 5;

            /**
             * The junk folder type is used for storing
             * unsolicited messages.
             */
            public static final int TYPE_JUNK = 6;

            /**
             * The archive folder type is used for storing
             * archived messages.
             */
            public static final int TYPE_ARCHIVE = 7;

            /**
             * The custom folder type is used for folders created by the user.
             */
            public static final int TYPE_CUSTOM = 9;

            /**
             * Reserved folder type.
             */
            private static final int TYPE_RESERVED_20 = 20;

            /**
             * The contacts folder type is used to store contact entities.
             */
            public static final int TYPE_CONTACTS = 21;

            /**
             * The notes folder type is used to store note entities.
             */
            public static final int TYPE_NOTES = 22;

            /**
             * The tasks folder type is used to store task entities.
             */
            public static final int TYPE_TASKS = 23;

            /**
             * The social folder type.
             */
            public static final int TYPE_SOCIAL = 30;

            /**
             * The search folder type is used to house messages returned
             * as part of a search.
             */
            public static final int TYPE_SEARCH = 40;

            /**
             * The search results folder type is used to house messages returned
             * as part of a search.
             */
            public static final int TYPE_SEARCH_RESULTS = 41;

            /**
             * Each TYPE_SYNC_n value equals its suffix. Type values are not contiguous: UNKNOWN is
             * 45 and sits inside this run, and 20 is reserved privately.
             */
            public static final int TYPE_SYNC_42 = 42;

            public static final int TYPE_SYNC_43 = 43;

            public static final int TYPE_SYNC_46 = 46;

            public static final int TYPE_SYNC_48 = 48;

            public static final int TYPE_SYNC_49 = 49;

            public static final int TYPE_SYNC_50 = 50;

            public static final int TYPE_SYNC_51 = 51;

            public static final int TYPE_SYNC_52 = 52;
        }

        /**
         * Constants used to define the various ways folders can be synced with external services.
         */
        public static final class FolderSyncModes {

            /**
             * Hex values 0 and 1.
             */
            public static final int NONE = 0x0;
            public static final int SYNC_MODE_ON_DEMAND = 0x1;
        }

        /**
         * The path to the content.
         */
        public static final String PATH = "folder";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + MessageContract.AUTHORITY + "/" + PATH);

        /**
         * The notifier URI for this table.
         */
        public static final Uri NOTIFIER_URI = Uri.parse("content://com.garrobex.message.notifier/folder");

        /**
         * The content URI built with the flag set.
         */
        public static final Uri FLAGGED_CONTENT_URI = SyncUris.appendSyncAdapterFlag(FolderTable.CONTENT_URI, true);

        /**
         * This is a default projection of columns to return in
         * a Folder query if none is given.
         */
        public static final String[] PROJECTION = new String[]{
                _ID,
                "entity_uri",
                "mime_type",
                "account_id",
                PARENT_ENTITY_URI,
                NAME,
                DESCRIPTION,
                TYPE,
                STATE,
                CAPABILITIES,
                "remote_id",
                PARENT_REMOTE_ID
        };
        /**
         * The first twelve columns match PROJECTION in the same order, so an index taken from
         * PROJECTION also works on this cursor. For example, PARENT_REMOTE_ID is at index 11 in
         * both. The sync, dirty, deleted and timestamp columns follow.
         */
        public static final String[] PROJECTION_FULL = new String[]{
                _ID,
                "entity_uri",
                "mime_type",
                "account_id",
                PARENT_ENTITY_URI,
                NAME,
                DESCRIPTION,
                TYPE,
                STATE,
                CAPABILITIES,
                "remote_id",
                PARENT_REMOTE_ID,
                "sync1",
                "sync2",
                "sync3",
                "sync4",
                "sync5",
                "dirty",
                "deleted",
                CREATION_TIMESTAMP,
                LAST_SYNC_TIMESTAMP,
                SYNC_ENABLED,
                SYNC_ON_DEMAND_INVOKED_TIMESTAMP
        };

        /**
         * Projection of the account id and name columns.
         */
        public static final String[] PROJECTION_ACCOUNT_NAME = new String[]{
                "account_id",
                NAME
        };

        /**
         * The value used to denote that a folder ID has not been set.
         */
        public static final int ID_NONE = -1;

        /**
         * The value used to denote that a remote ID or parent remote ID has not been set.
         */
        public static final int REMOTE_ID_NONE = -1;

        /**
         * Constants used to define the various actions or capabilities that can be applied to a folder.
         */
        public static final class FolderActions {

            /**
             * The ACTION_COPY action is used to set if a folder is targetable
             * by a copy operation.
             */
            public static final int ACTION_COPY = 1;

            /**
             * The ACTION_MARK_READ action is used to set if a folder is targetable
             * by a 'mark as read' operation.
             */
            public static final int ACTION_MARK_READ = 2;

            /**
             * The DELETE action is used to set if the folder supports deleting messages.
             */
            public static final int DELETE = 4;

            /**
             * The ACTION_FLAG action is used to set if a folder is targetable
             * by a flag operation.
             */
            public static final int ACTION_FLAG = 8;

            /**
             * The MOVE action is used to set if a folder is targetable
             * by a move operation.
             */
            public static final int MOVE = 16;

            /**
             * The ACTION_ARCHIVE action is used to set if a folder is targetable
             * by an archive operation.
             */
            public static final int ACTION_ARCHIVE = 32;

            /**
             * The ACTION_REPLY action is used to set if a folder supports the
             * use of reply actions.
             */
            public static final int ACTION_REPLY = 64;

            /**
             * The ACTION_FORWARD action is used to set if a folder supports the
             * use of forward actions.
             */
            public static final int ACTION_FORWARD = 128;

            /**
             * The ACTION_EMPTY action is used to set whether or not the
             * folder should be targeted by an empty operation.
             */
            public static final int ACTION_EMPTY = 256;

            /**
             * The ACTION_SEND action is used to set whether or not the
             * folder should be able to send messages.
             */
            public static final int ACTION_SEND = 512;

            /**
             * The ACTION_SYNC action is used to set whether or not the
             * folder should be able to perform a sync.
             */
            public static final int ACTION_SYNC = 1024;

            /**
             * The ACTION_REFRESH action is used to set whether or not the
             * folder should be able to perform a refresh.
             */
            public static final int ACTION_REFRESH = 2048;
        }
    }

}
